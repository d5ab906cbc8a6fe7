package com.zs.multiversionsbible;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zs.multiversionsbible.model.VerseId;

import java.util.ArrayList;

/**
 * Rows of verses, each a list of the verse's id, its version and its text, shown as
 * "Genesis 1:3 KJV: text" in a layout that is a TextView.
 */
public class VersesArrayAdapter extends ArrayAdapter<ArrayList<String>> {

	public VersesArrayAdapter(Context context, int resource, ArrayList<ArrayList<String>> verses) {
		super(context, resource, verses);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		ArrayList<String> verse = getItem(position);
		VerseId verseId = new VerseId();
		verseId.setVerseId(verse.get(0));
		view.setText(MultiVersionsBibleApp.getInstance().getBookLabel(verseId.getBookNo()) + " " + verseId.getChapterNo()
				+ ":" + verseId.getVerseNo() + " " + verse.get(1) + ": " + verse.get(2));
		return view;
	}
}
