/*
 * Lists Bible versions and lets the user download, reinstall, remove or reorder them, running each
 * action through a VersionActionAsyncTask that reports back through showProgress and dismiss. Row
 * buttons and spinners built by VersionsAdapter carry their row position as a tag, and onClick and
 * selectSeqItem use it to pick the entry in the app-wide version list. The field action mirrors
 * the running task's action and chooses the progress messages. The task is handed over across
 * configuration changes by onRetainNonConfigurationInstance and re-attached in onCreate. Sequence
 * changes are written to JSON in onPause.
 */
package com.zs.multiversionsbible;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zs.multiversionsbible.model.BibleVersionItem;
import com.zs.multiversionsbible.model.BibleVersionList;
import com.zs.multiversionsbible.utils.AppUtil;
import com.zs.multiversionsbible.utils.FileUtil;
import com.zs.multiversionsbible.utils.SqliteUtil;
import com.zs.multiversionsbiblestatic.R;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class VersionsActivity extends Activity implements android.widget.AdapterView.OnItemSelectedListener {
	Button btnSave;
	
	ListView listView;
	ProgressDialog progressDialog;	
	
	/**
     * the Log
     */
	private final Logger log = Logger.getLogger(getClass().getSimpleName());
	
	/**
	 * Progress thresholds for the ADDONE messages in showProgress: below 5 downloading, below 10
	 * copying, below 90 unzipping, otherwise setting up.
	 */
	final int[] progressSteps = new int[] {5,10,90,100};
	
	/**
	 * Set when a sequence number changes; onPause writes the list to disk only while this is true.
	 */
	public boolean isBibleVersionsModified = false;
	VersionsAdapter adapter = null;
	/**
	 * Current background task; dismiss sets it to null so the next action builds a new one.
	 */
	VersionActionAsyncTask versionsAsyncTask = null;
	/**
	 * Mirrors the task's action; showProgress picks its message from it and dismiss resets it to
	 * NONE.
	 */
	VersionAction action = VersionAction.NONE;
	/**
	 * Row position of the last tapped row button, read by download, delete and the actions they
	 * start.
	 */
	int currentPosition;
	
	public static enum VersionAction {
		NONE,
		GETALLINFO,ADDONE,REMOVEONE,CHECKUPDATES,SETUP;
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		log.info("onCreate");
		MultiVersionsBibleApp.getInstance().setTheme(this);
		
		super.onCreate(savedInstanceState);
		AppUtil.SetScreenOn(PreferenceManager.getDefaultSharedPreferences(this), this);
		setContentView(R.layout.activity_versions);
		
		//listen to the buttons
		this.addListenerOnButton();
		
		adapter = new VersionsAdapter(this);
		listView = (ListView)findViewById(R.id.versions_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setSelected(true);
		listView.setClickable(true);
		listView.setAdapter(adapter);
		
		SqliteUtil.closeDbs();
		
		// This is the "config stable" API
		versionsAsyncTask = (VersionActionAsyncTask) getLastNonConfigurationInstance();		
		// No retained task means a fresh start, so the full version info is fetched; otherwise a
		// task survived a configuration change and is re-attached to this new instance.
		if (versionsAsyncTask == null) {
			versionsAsyncTask = new VersionActionAsyncTask(this);
			action = VersionAction.GETALLINFO;
			versionsAsyncTask.execute(action);
		}
		else {
			versionsAsyncTask.setParentActivity(this);
			action = versionsAsyncTask.action;
			if (action != VersionAction.NONE) {
				// The dialog is restored only for progress 0 through 99, so a task that has not
				// started or has finished shows nothing.
				if (versionsAsyncTask.progress > -1 && versionsAsyncTask.progress < 100)
				{
					showProgress(versionsAsyncTask.progress);
				}
			}
			// The new adapter starts empty, so it is filled from the app-wide list here instead of
			// waiting for the task.
			if ((MultiVersionsBibleApp.getInstance().getNotNullBibleVersionList().getBibleVersions()) != null) {			
				adapter.updateEntries(null, MultiVersionsBibleApp.getInstance().getNotNullBibleVersionList().getBibleVersions());
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		//need save changes
		if (isBibleVersionsModified) {
			// The flag is cleared even if the write fails, so a failed save is not retried on the
			// next pause.
			try{
				//need to save the current version data
				FileUtil.writeToGson(MultiVersionsBibleApp.getInstance().getWorkingFolder() + "BibleVersionsList.json", MultiVersionsBibleApp.getInstance().getNotNullBibleVersionList(), BibleVersionList.class);
				
			} catch(IOException ioe) {
				AppUtil.handleException(ioe);
			}
			isBibleVersionsModified = false;
		}
		
		SqliteUtil.closeDbs();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Detaching keeps the task from calling the activity being destroyed; the next onCreate
		// re-attaches it.
		if (versionsAsyncTask != null) {
			versionsAsyncTask.setParentActivity(null);
		}
		return (versionsAsyncTask);
	}

	/**
	 * Clears the downloaded-version list, then checks only the rows currently laid out
	 * (getChildCount counts visible children), taking the check box as each row's first child;
	 * with none checked it shows an alert.
	 */
	public void save() {		
		boolean isSelected = false;
		MultiVersionsBibleApp.getInstance().getNotNullBibleVersionList().setDownloadedVersions(null);
		for (int i=0; i<listView.getChildCount(); i++) {
			RelativeLayout relative = (RelativeLayout)listView.getChildAt(i);
			CheckBox cb = (CheckBox) relative.getChildAt(0);
			if (cb.isChecked()) {
				isSelected = true;
			}
		}
		
		if (isSelected){
			new VersionActionAsyncTask(this);
		} else {
			AlertDialog alertDialog;
			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("Alert");
			alertDialog.setMessage("Please select at least one version");
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					dialog.cancel();
				}
			});
			alertDialog.show();
		}
	}

	public void addListenerOnButton() {
		Button btnUpdateVersions = (Button) findViewById(R.id.btnUpdateVersions);
		btnUpdateVersions.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckVersionsUpdate();
			}
		});
	}
	
	/**
	 * Each button's tag is the row position set in VersionsAdapter.getView; the stop button also
	 * runs download, which for a STOP version can only lead to SETUP.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgBtnNew:{
				currentPosition = (Integer) v.getTag();
				
				download();
			}
			break;
			case R.id.imgBtnDownload:{
				currentPosition = (Integer) v.getTag();
				
				download();
			}
			break;
			case R.id.imgBtnDelDownload:{
				currentPosition = (Integer) v.getTag();
				
				delete();
			}
			break;
			case R.id.imgBtnStop:{
				currentPosition = (Integer) v.getTag();
				
				download();
			}
			break;
		}
	}
	
	public void CheckVersionsUpdate() {		
		try{
			action = VersionAction.CHECKUPDATES;
			if (versionsAsyncTask == null) versionsAsyncTask = new VersionActionAsyncTask(this);
			versionsAsyncTask.execute(VersionAction.CHECKUPDATES);				
		} catch(Exception ioe) {
			AppUtil.handleException(ioe);
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
		// An item was selected. You can retrieve the selected item using
		// parent.getItemAtPosition(pos)
		
		selectSeqItem(parent, pos);
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Another interface callback
	}
	
	public void selectSeqItem(View v, int pos) {
		// The spinner tag is the zero-based row position, and the selected position pos maps to
		// sequence number pos+1. Changing the sequence marks the list as modified and asks the
		// chapter view to reload.
		if (MultiVersionsBibleApp.getInstance().getNotNullBibleVersionList().getBibleVersions().get(((Integer) v.getTag()).intValue()).getSequenceNo() != pos+1) {
			MultiVersionsBibleApp.getInstance().getNotNullBibleVersionList().getBibleVersions().get(((Integer) v.getTag()).intValue()).setSequenceNo(pos+1);
			MultiVersionsBibleApp.getInstance().isReloadChapterView = true;
			isBibleVersionsModified = true;
		}
	}

	/**
	 * Chooses the action from the publish status and the size of the local database file, with
	 * 4,000,000 bytes as the boundary (File.length gives 0 for a missing file). A STOP version is
	 * set up again only when its file is above the boundary, else nothing happens. Otherwise a
	 * file under the boundary is downloaded with ADDONE; a larger one asks first, where Yes
	 * downloads again and No runs only SETUP.
	 */
	public void download(){
		log.info("download");
		BibleVersionItem version = MultiVersionsBibleApp.getInstance().getNotNullBibleVersionList().getBibleVersions().get(currentPosition);
		File fileDb = AppUtil.getVersionDbFile(version);
		VersionAction newAction = null;
		
		//can't perform "delete" action if version publish status is "STOP", need to reinstall
		if (BibleVersionItem.PublishStatus.STOP == version.getPublishStatus()) {
			if (fileDb.length() > 4000000){
				newAction = VersionAction.SETUP;
			}
		} else {
			if (fileDb.length() < 4000000) {
				newAction = VersionAction.ADDONE;
			}
			else {
				AlertDialog alertDialog;
				alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle(R.string.txtConfirm);
				alertDialog.setMessage(getResources().getText(R.string.txtConfirmOverride));
				alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						performDownload();
					}
				});
				alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog, final int which) {
						performSetup();
					}
				});
				alertDialog.show();
			}
		}
		
		// newAction stays null for the confirm-dialog path, whose buttons start the task
		// themselves, and for a STOP version with a small file.
		if (newAction != null) {
			action = newAction;
			if (versionsAsyncTask == null) versionsAsyncTask = new VersionActionAsyncTask(this);
			versionsAsyncTask.execute(action);
		}
	}
	
	void performDownload()
	{
		if (versionsAsyncTask == null) versionsAsyncTask = new VersionActionAsyncTask(this);
		action = VersionAction.ADDONE;
		versionsAsyncTask.execute(action);
	}
	
	void performSetup()
	{
		if (versionsAsyncTask == null) versionsAsyncTask = new VersionActionAsyncTask(this);
		action = VersionAction.SETUP;
		versionsAsyncTask.execute(action);
	}
	
	/**
	 * Asks for confirmation, naming the version code, before performDelete starts REMOVEONE.
	 */
	void delete()
	{
		AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.txtConfirm);
		alertDialog.setMessage(getResources().getText(R.string.txtConfirmDel)+MultiVersionsBibleApp.getInstance().getNotNullBibleVersionList().getBibleVersions().get(currentPosition).getCode()+"?");
		alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				performDelete();
			}
		});
		alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}
	
	void performDelete()
	{
		if (versionsAsyncTask == null) versionsAsyncTask = new VersionActionAsyncTask(this);
		action = VersionAction.REMOVEONE;
		versionsAsyncTask.execute(VersionAction.REMOVEONE);
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean ret;

		// Back finishes with RESULT_OK and consumes the key; all other keys get the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
			finish();
			ret = true;
		}
		else {
			ret = super.onKeyDown(keyCode, event);
		}

		return (ret);
	}
	
	public void closeMe() {
		setResult(RESULT_OK);
		finish();
    }

	/**
	 * Creates the dialog on first use, then sets its message from action and progress and shows it
	 * if hidden. For ADDONE the progressSteps thresholds apply: progress 7 is not below 5 but is
	 * below 10, so the copying message shows, while 95 falls through to the setting-up message.
	 */
	public void showProgress(int progress){
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.txtSettingUp));
			progressDialog.setIndeterminate(false);
			progressDialog.setMax(100);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
		}
		
		if (action == VersionAction.ADDONE) {
			if (progress < progressSteps[0]) {
				progressDialog.setMessage(getResources().getString(R.string.txtDownloadingBible));
			} else if (progress < progressSteps[1]){
				progressDialog.setMessage(getResources().getString(R.string.txtCopyingBible));
			} else if (progress < progressSteps[2]){
				progressDialog.setMessage(getResources().getString(R.string.txtUnzipingBible));
			}else {
				progressDialog.setMessage(getResources().getString(R.string.txtSettingUp));
			}
		} else if (action == VersionAction.REMOVEONE){
			progressDialog.setMessage(getResources().getString(R.string.txtRemoving));
		} else {
			progressDialog.setMessage(getResources().getString(R.string.txtSettingUp));
		}
		
		if (!progressDialog.isShowing()){				
			progressDialog.show();
		}
		
		progressDialog.setProgress(progress);
	}

	/**
	 * Resets action, hides the dialog and drops the task reference so the next action starts a new
	 * task; any exception here is ignored.
	 */
	public void dismiss() {
		action=VersionAction.NONE;
		try{
			if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
			versionsAsyncTask = null;
		}catch(Exception e){
			
		}
	}

	/**
	 * Shows an information dialog with the need-download text and an OK button that closes it.
	 */
	public void showAlertDialog(int titleId, int messageId) {
		AlertDialog alertDialog;
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.txtInformation);
		alertDialog.setMessage(getResources().getString(R.string.txtNeedDownload));
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}
}
