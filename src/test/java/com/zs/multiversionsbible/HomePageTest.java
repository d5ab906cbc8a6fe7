/*
 * Calls BibleJavascriptInterface methods the way the home page's script does, through the instance
 * registered on MainActivity's WebView as "BibleJsInterface". The tests check the loaded book
 * structure, opening a chapter with and without downloaded versions, the request codes used for
 * History, Bookmark and Search, testament visibility surviving a restart, and book labels under
 * the language preferences and home page.
 */
package com.zs.multiversionsbible;

import static com.zs.multiversionsbible.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.zs.multiversionsbible.model.BibleStruc;
import com.zs.multiversionsbiblestatic.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Issue 3: the home page's books and buttons, through the bridge as the page calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

	static BibleJavascriptInterface bridge(MainActivity main) {
		return (BibleJavascriptInterface) shadowOf(main.webview).getJavascriptInterface("BibleJsInterface");
	}

	@Test
	public void booksListedAndPickedChapterOpens() throws Exception {
		MainActivity main = startMain().get();
		BibleStruc books = app().getBibleStruc();
		assertEquals(66, books.books.size());
		assertEquals("Genesis", books.books.get(0).BookName);
		assertEquals(50, books.books.get(0).ChaptersCount);
		assertEquals("Revelation", books.books.get(65).BookName);
		downloadTwo();
		// Discards the Versions screen started on first start, so next() returns the chapter
		// screen.
		shadowOf(main).getNextStartedActivity();
		bridge(main).goToChapter("01_002");
		assertEquals("01_002", next(main, ChapterActivity.class).get().chapterId);
	}

	@Test
	public void withoutVersionPickingAChapterAsksForADownload() {
		MainActivity main = startMain().get();
		shadowOf(main).getNextStartedActivity();
		bridge(main).goToChapter("01_002");
		assertEquals(string(R.string.txtNeedDownload), message(dialog()));
		// Without a version no chapter is started; the dialog's positive button opens the Versions
		// screen instead.
		assertNull(shadowOf(main).getNextStartedActivity());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		next(main, VersionsActivity.class);
	}

	@Test
	public void buttonsOpenHistoryBookmarksAndSearch() throws Exception {
		MainActivity main = startMain().get();
		downloadTwo();
		shadowOf(main).getNextStartedActivity();
		bridge(main).showHistory();
		// Each request is read right after its call, so the three intents cannot be mixed up.
		IntentForResult history = shadowOf(main).getNextStartedActivityForResult();
		bridge(main).showBookmark();
		IntentForResult bookmark = shadowOf(main).getNextStartedActivityForResult();
		bridge(main).showSearch();
		IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(HistoryActivity.class.getName(), history.intent.getComponent().getClassName());
		assertEquals(3, history.requestCode);
		assertEquals(BookmarkActivity.class.getName(), bookmark.intent.getComponent().getClassName());
		assertEquals(5, bookmark.requestCode);
		assertEquals(SearchActivity.class.getName(), search.intent.getComponent().getClassName());
		assertEquals(4, search.requestCode);
	}

	@Test
	public void hiddenNewTestamentIsKeptAcrossARestart() {
		ActivityController<MainActivity> controller = startMain();
		bridge(controller.get()).setNewTestamentDisplay("none");
		// The activity is destroyed and the app restarted, so the hidden Old or New Testament can
		// only come back from stored preferences, not from memory.
		controller.pause().stop().destroy();
		restartApp();
		MainActivity main = startMain().get();
		assertEquals("none", main.NewTestamentDisplay);
		assertEquals("inline-block", main.OldTestamentDisplay);
	}

	@Test
	public void bookLabelsFollowLanguagesAndHomePage() {
		app().getPref().edit().putString("homePage", "MultiVersionBibleShort.htm").commit();
		startMain();
		assertEquals("创 Gen", app().getBookLabel(1));
		assertEquals("创世记 Genesis", app().getBookFullLabel(1));
		// With Chinese off, the label is the English abbreviation only. With English off and
		// Chinese on, only the Chinese name remains.
		app().getPref().edit().putBoolean("isLangZh", false).commit();
		assertEquals("Gen", app().getBookLabel(1));
		app().getPref().edit().putBoolean("isLangEn", false).putBoolean("isLangZh", true).commit();
		assertEquals("启示录", app().getBookFullLabel(66));
		app().getPref().edit().putString("homePage", "MultiVersionBible.htm").commit();
		// The home-page preference takes effect only on a fresh start; with the full home page,
		// getBookLabel gives the full Chinese name.
		restartApp();
		startMain();
		assertEquals("创世记", app().getBookLabel(1));
	}
}
