package com.zs.multiversionsbible;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zs.multiversionsbible.model.BibleVersionItem;
import com.zs.multiversionsbible.model.VerseId;
import com.zs.multiversionsbible.utils.SqliteUtil;
import com.zs.multiversionsbiblestatic.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Finds the verses of the downloaded versions that hold the text typed; picking one returns its
 * verse id as chapterId.
 */
public class SearchActivity extends Activity {

	EditText txtSearch;
	ListView listView;
	/**
	 * Each row holds a verse's id, its version and its text, as VersesArrayAdapter shows them.
	 */
	ArrayList<ArrayList<String>> results = new ArrayList<ArrayList<String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		txtSearch = (EditText) findViewById(R.id.txtSearch);
		listView = (ListView) findViewById(R.id.searchResults);
		findViewById(R.id.btnSearch).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("chapterId", results.get(position).get(0));
				data.putExtra("navigateFrom", AppConsts.SCREEN_SEARCH);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	/**
	 * Searches every downloaded version; the rows come in verse order, and within a verse in the
	 * versions' sequence.
	 */
	void search() {
		results.clear();
		String text = txtSearch.getText().toString().trim();
		ArrayList<BibleVersionItem> versions = MultiVersionsBibleApp.getInstance().getNotNullBibleVersionList().getDownloadedVersions();
		if (text.equals("")) {
			Toast.makeText(this, R.string.txtSearchEmpty, Toast.LENGTH_SHORT).show();
		} else if (versions != null) {
			SQLiteDatabase db = SqliteUtil.openDb();
			for (BibleVersionItem version : versions) {
				Cursor cursor = db.rawQuery("select BookId, ChapterId, VerseId, Verse from db" + version.getCode()
						+ ".BibleVerses where Verse like ?", new String[] {"%" + text + "%"});
				while (cursor.moveToNext()) {
					VerseId verseId = new VerseId();
					verseId.setBookNo(cursor.getInt(0));
					verseId.setChapterNo(cursor.getInt(1));
					verseId.setVerseNo(cursor.getInt(2));
					ArrayList<String> row = new ArrayList<String>();
					row.add(verseId.getVerseId());
					row.add(version.getCode());
					row.add(cursor.getString(3));
					results.add(row);
				}
				cursor.close();
			}
			// a stable sort, so the versions keep their sequence within a verse
			Collections.sort(results, new Comparator<ArrayList<String>>() {
				@Override
				public int compare(ArrayList<String> lhs, ArrayList<String> rhs) {
					return lhs.get(0).compareTo(rhs.get(0));
				}
			});
		}
		listView.setAdapter(new VersesArrayAdapter(this, android.R.layout.simple_list_item_1, results));
	}
}
