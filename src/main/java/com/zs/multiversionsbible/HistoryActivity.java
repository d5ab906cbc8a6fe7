/*
 * Lists a UserData.db table's rows, newest first, keeping each row's verse id beside its label. A
 * click returns that id as chapterId and screenId as navigateFrom under RESULT_OK, then closes the
 * screen. Subclasses pick the table and screen id by setting tableName and screenId before
 * onCreate runs.
 */
package com.zs.multiversionsbible;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zs.multiversionsbible.model.VerseId;
import com.zs.multiversionsbible.utils.SqliteUtil;

import java.util.ArrayList;

/**
 * Lists the chapters read, newest first; picking one returns it as chapterId.
 */
public class HistoryActivity extends ListActivity {

	/**
	 * The table of UserData.db listed, and the screen id returned as navigateFrom.
	 */
	protected String tableName = "ReadHistory";
	protected int screenId = AppConsts.SCREEN_HISTORY;

	/**
	 * Kept at the same index as the adapter's labels, so a clicked position maps straight to its
	 * verse.
	 */
	ArrayList<VerseId> verseIds = new ArrayList<VerseId>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ArrayList<String> labels = new ArrayList<String>();
		// rowid orders the rows written within the same second
		Cursor cursor = SqliteUtil.openDb("UserData.db").rawQuery(
				"select BookNo, ChapterNo, VerseNo from " + tableName + " order by ModifiedDate desc, rowid desc", null);
		while (cursor.moveToNext()) {
			VerseId verseId = new VerseId();
			verseId.setBookNo(cursor.getInt(0));
			verseId.setChapterNo(cursor.getInt(1));
			verseId.setVerseNo(cursor.getInt(2));
			verseIds.add(verseId);
			// A verse number of 0 is left out of the label: book 1, chapter 2, verse 0 gives the
			// book's label plus " 2", while verse 3 gives " 2:3".
			labels.add(MultiVersionsBibleApp.getInstance().getBookLabel(verseId.getBookNo()) + " " + verseId.getChapterNo()
					+ (verseId.getVerseNo() > 0 ? ":" + verseId.getVerseNo() : ""));
		}
		cursor.close();
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent data = new Intent();
		data.putExtra("chapterId", verseIds.get(position).getVerseId());
		data.putExtra("navigateFrom", screenId);
		setResult(RESULT_OK, data);
		finish();
	}
}
