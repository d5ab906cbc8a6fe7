/*
 * Tests for the history, bookmark and search list screens, started from MainActivity or
 * ChapterActivity. The pick helper clicks a list row, checks that the list screen finishes, and
 * hands its result back to the opener by hand, because Robolectric does not deliver activity
 * results itself. The search helper opens Search from the main screen and runs a query. The tests
 * then check the list contents and the chapter or verse that the pick opens.
 */
package com.zs.multiversionsbible;

import static com.zs.multiversionsbible.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.zs.multiversionsbiblestatic.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 6: the history, bookmark and search screens, opened from the main and chapter screens.
 */
@RunWith(RobolectricTestRunner.class)
public class HistorySearchTest {

	MainActivity main;

	@Before
	public void start() throws Exception {
		main = startMain().get();
		downloadTwo();
		// The first start opens the Versions screen; this intent is discarded so that later
		// getNextStartedActivity calls return the screen the test itself opens.
		shadowOf(main).getNextStartedActivity();
	}

	/** Picks the row of the list screen and hands its result back to the screen that opened it. */
	static void pick(Activity from, Activity list, ListView listView, int position) {
		listView.performItemClick(null, position, position);
		assertTrue(list.isFinishing());
		// The list's own intent is passed back as the request, so the opener matches the result to
		// the request code it used when it started the list.
		shadowOf(from).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/** Opens Search from the main screen and searches the text. */
	SearchActivity search(String text) {
		main.showSearch();
		SearchActivity search = next(main, SearchActivity.class).get();
		((EditText) search.findViewById(R.id.txtSearch)).setText(text);
		search.findViewById(R.id.btnSearch).performClick();
		return search;
	}

	@Test
	public void historyListsNewestFirstAndOpensThePickedChapter() {
		chapter(main, "01_001");
		chapter(main, "01_002");
		main.showHistory();
		HistoryActivity history = next(main, HistoryActivity.class).get();
		// Newest first: 01_002 was opened last.
		assertEquals("创世记 Genesis 2", history.getListAdapter().getItem(0));
		assertEquals("创世记 Genesis 1", history.getListAdapter().getItem(1));
		pick(main, history, history.getListView(), 1);
		Intent chapter = shadowOf(main).getNextStartedActivity();
		// A chapter-level history entry reopens with verse "000" appended to the chapter id.
		assertEquals("01_001_000", chapter.getStringExtra("chapterId"));
		assertEquals(AppConsts.SCREEN_HISTORY, chapter.getIntExtra("navigateFrom", 0));
	}

	@Test
	public void bookmarkPickedFromTheChapterOpensItsVerse() {
		ChapterActivity chapter = chapter(main, "01_001");
		chapter.verseOnClick("01_001_004_ASV", "Genesis 1:4");
		chapter.btnAddBookMarkOnClick(null);
		// The chapter is moved to 01_002 before the bookmark is picked, so returning to 01_001_004
		// proves the pick navigated.
		chapter.setVerseObject("01_002");
		chapter.findViewById(R.id.imgBtnBookmark).performClick();
		BookmarkActivity bookmarks = next(chapter, BookmarkActivity.class).get();
		assertEquals("创世记 Genesis 1:4", bookmarks.getListAdapter().getItem(0));
		pick(chapter, bookmarks, bookmarks.getListView(), 0);
		assertEquals("01_001_004", chapter.objVerseId.getVerseId());
	}

	@Test
	public void searchFindsBothVersionsAndOpensThePickedVerse() {
		SearchActivity search = search("light Day");
		assertEquals(2, search.results.size());
		assertEquals("[01_001_005, KJV]", search.results.get(0).subList(0, 2).toString());
		assertEquals("[01_001_005, ASV]", search.results.get(1).subList(0, 2).toString());
		pick(main, search, search.listView, 1);
		ChapterActivity chapter = next(main, ChapterActivity.class).get();
		assertEquals("01_001_005", chapter.objVerseId.getVerseId());
		assertEquals(AppConsts.SCREEN_SEARCH, chapter.navigateFrom);
		// A query of blanks shows the empty-search toast and leaves the result list with no rows.
		search = search("  ");
		assertEquals(string(R.string.txtSearchEmpty), ShadowToast.getTextOfLatestToast());
		assertEquals(0, search.listView.getAdapter().getCount());
	}

	@Test
	public void searchRowsComeInVerseOrderThenVersionSequence() {
		SearchActivity search = search("seventh day");
		// Rows are ordered by verse first, then by version sequence within each verse.
		String[] ids = {"01_002_002 KJV", "01_002_002 ASV", "01_002_003 KJV", "01_002_003 ASV"};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i], search.results.get(i).get(0) + " " + search.results.get(i).get(1));
		}
	}

	@Test
	public void backingOutOfSearchClosesTheChapterThatSearchOpened() {
		SearchActivity search = search("Benjamin");
		pick(main, search, search.listView, 0);
		ChapterActivity chapter = next(main, ChapterActivity.class).get();
		assertEquals("02_001_003", chapter.objVerseId.getVerseId());
		chapter.findViewById(R.id.imgBtnSearch).performClick();
		IntentForResult again = shadowOf(chapter).getNextStartedActivityForResult();
		// A chapter opened from Search starts Search again for a result; a cancelled result
		// finishes the chapter, so backing out skips it.
		shadowOf(chapter).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
		assertTrue(chapter.isFinishing());
	}
}
