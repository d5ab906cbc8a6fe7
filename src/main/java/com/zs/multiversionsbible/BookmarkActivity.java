package com.zs.multiversionsbible;

import android.os.Bundle;

/**
 * Lists the bookmarks, newest first; picking one returns it as chapterId.
 */
public class BookmarkActivity extends HistoryActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		tableName = "Bookmark";
		screenId = AppConsts.SCREEN_BOOKMARK;
		super.onCreate(savedInstanceState);
	}
}
