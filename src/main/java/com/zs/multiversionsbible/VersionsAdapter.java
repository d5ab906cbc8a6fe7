/*
 * Supplies the rows of the versions list from a list of BibleVersionItem, one row per entry in
 * list order. getView sets each row's check box, shows a set of action buttons chosen from the
 * publish status and download state, and fills a sequence spinner. The buttons and spinner are
 * tagged with the row position and report to VersionsActivity, which must be the context passed
 * in. updateEntries replaces the whole list and redraws it, or, when exceptions are passed, keeps
 * the old list and handles the first confirm-type exception.
 */
package com.zs.multiversionsbible;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zs.multiversionsbible.model.BibleVersionItem;
import com.zs.multiversionsbible.utils.AppUtil;
import com.zs.multiversionsbiblestatic.R;

import java.util.ArrayList;
import java.util.List;

public class VersionsAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Left by the last updateEntries call with errors: the last exception when none needs
     * confirming, or null once a confirmation dialog is shown.
     */
    public Exception expToBeSent;
    
    protected int itemPosition;
    public VersionsAdapter(Context context) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //  The data source

    protected ArrayList<BibleVersionItem> mEntries = new ArrayList<BibleVersionItem>();
    @Override
    public int getCount() {
        return mEntries.size();
    }

    @Override
    public Object getItem(int position) {
        return mEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, matching the tags that link the row's buttons back to
        // entries.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get view for row item
        LinearLayout itemView;
        // Recycled rows are reused, so every view below is reset on each call rather than only
        // when inflated.
        if (convertView == null) {
            itemView = (LinearLayout) mLayoutInflater.inflate(R.layout.version_item, parent, false);
        } else {
            itemView = (LinearLayout) convertView;
        }
        
        CheckBox downloadedCheckBox = (CheckBox)itemView.findViewById(R.id.checkBox1);
        downloadedCheckBox.setChecked(mEntries.get(position).isDownloaded());
        
		ImageButton imgBtnDownload = (ImageButton)itemView.findViewById(R.id.imgBtnDownload);
		// The tags give VersionsActivity.onClick the row position to act on.
		imgBtnDownload.setTag(Integer.valueOf(position));
		ImageButton imgBtnDel = (ImageButton)itemView.findViewById(R.id.imgBtnDelDownload);
		imgBtnDel.setTag(Integer.valueOf(position));
		ImageButton imgBtnNew = (ImageButton)itemView.findViewById(R.id.imgBtnNew);
		imgBtnNew.setTag(Integer.valueOf(position));
		ImageButton imgBtnStop = (ImageButton)itemView.findViewById(R.id.imgBtnStop);
		imgBtnStop.setTag(Integer.valueOf(position));
        
		String text;
		
		// A STOP version shows only the stop button; otherwise downloaded rows show delete, plus
		// the new button when the local version is known and differs from the published one, and
		// other rows show only download.
		if (BibleVersionItem.PublishStatus.STOP == mEntries.get(position).getPublishStatus()) {
			text = mEntries.get(position).getCode() + " - "+ mEntries.get(position).getName() + " (Waiting for permission, cannot download)";
			imgBtnStop.setVisibility(View.VISIBLE);
			imgBtnDel.setVisibility(View.GONE);
	        imgBtnDownload.setVisibility(View.GONE);
	        imgBtnNew.setVisibility(View.GONE);
		} else {		
			text = mEntries.get(position).getCode() + " - "+ mEntries.get(position).getName() + " v"+mEntries.get(position).getPublishVersion();
			imgBtnStop.setVisibility(View.GONE);
			if (mEntries.get(position).isDownloaded()) {
				imgBtnDownload.setVisibility(View.GONE);
				imgBtnDel.setVisibility(View.VISIBLE);
				if (mEntries.get(position).getLocalVersion() != null 
						&& !mEntries.get(position).getPublishVersion().equals(mEntries.get(position).getLocalVersion()))
				{
					imgBtnNew.setVisibility(View.VISIBLE);
				}
				else{
					imgBtnNew.setVisibility(View.GONE);
				}
			} else {
				imgBtnDel.setVisibility(View.GONE);
				imgBtnDownload.setVisibility(View.VISIBLE);
				imgBtnNew.setVisibility(View.GONE);
			}
		}
        
        TextView nameText = (TextView)itemView.findViewById(R.id.itemName);		
        
        Spinner spinnerSequence = (Spinner)itemView.findViewById(R.id.spinnerSequence);        
		
		// Options run from "1" to the entry count, so each row can take any place in the order.
		final List<String> optionList = new ArrayList<String>();
		for (int i=0; i<mEntries.size(); i++) optionList.add(String.valueOf(i+1));		
		
		final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_spinner_item, optionList);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSequence.setAdapter(dataAdapter);
		
		int seq = mEntries.get(position).getSequenceNo();
        
		// An out-of-range sequence falls back to the last place: with 5 entries a sequence of 0
		// selects index 4, shown as "5".
		if (seq < 1 || seq > mEntries.size()) { 
			seq = mEntries.size();
		}
		spinnerSequence.setSelection(seq-1);
		// The tag lets selectSeqItem map the spinner back to its entry; the cast below fails
		// unless the context is a VersionsActivity.
		spinnerSequence.setTag(Integer.valueOf(position));
		spinnerSequence.setOnItemSelectedListener((VersionsActivity)mContext);        

        nameText.setText(text);
        
        return itemView;
    }
    
//  This is the handler for the async call back
    public void updateEntries(List<Exception> exceptions, ArrayList<BibleVersionItem> entries) {
		// With errors the current entries are kept. The loop stops at the first
		// BibleConfirmException and shows a dialog whose Yes passes it to AppUtil.handleException
		// and whose No does nothing.
		if (exceptions != null && exceptions.size() > 0) { //error occurred
            //on the first confirm exception, ask before handling it
			for (int x=0; x<exceptions.size(); x++) {
				expToBeSent = exceptions.get(x);				
				if (exceptions.get(x) instanceof BibleConfirmException) {
					final Exception confirmed = exceptions.get(x);
					expToBeSent = null;
					AlertDialog alertDialog;
					alertDialog = new AlertDialog.Builder(mContext).create();
					alertDialog.setTitle(R.string.txtConfirm);
					alertDialog.setMessage(exceptions.get(x).getMessage());
					alertDialog.setButton("No", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							
						}
					});
					alertDialog.setButton2("Yes", new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog, final int which) {
							AppUtil.handleException(confirmed);
						}
					});
					alertDialog.show();
					break;
				}
			}

		} else {
			// Null or empty exceptions replace the list outright; the list object is used as
			// given.
			this.mEntries = entries;
			this.notifyDataSetChanged();
		}
	}
}
