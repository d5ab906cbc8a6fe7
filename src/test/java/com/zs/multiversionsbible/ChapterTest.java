/*
 * Robolectric tests for the chapter screen. Before each test, start() launches MainActivity and
 * calls downloadTwo, so the KJV and ASV versions are present. Each test then opens a chapter
 * through the chapter helper and checks the generated HTML, the WebView loads, the navigation
 * buttons, the verse popup, and the rows written to UserData.db. The rows helper reads those
 * tables, and popup reads views from the latest PopupWindow, so popup must be called after the
 * click that shows the window.
 */
package com.zs.multiversionsbible;

import static com.zs.multiversionsbible.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.zs.multiversionsbible.utils.SqliteUtil;
import com.zs.multiversionsbiblestatic.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Issue 5: the chapter screen with KJV and ASV downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterTest {

	/**
	 * Set anew by start() for each test, so no test sees the screens or intents of another.
	 */
	MainActivity main;

	@Before
	public void start() throws Exception {
		main = startMain().get();
		// Must run after startMain; without downloaded versions the chapter screen asks for a
		// download instead, as withNoVersionTheChapterAsksForADownload shows.
		downloadTwo();
	}

	/** The rows of a table of UserData.db, as "book:chapter:verse". */
	static ArrayList<String> rows(String table) {
		ArrayList<String> rows = new ArrayList<String>();
		// No order by clause, so the list follows SQLite's row order; the tests compare whole
		// lists only when they hold one row. A whole-chapter entry comes out with verse 0, for
		// example "1:1:0" after opening Genesis 1.
		Cursor cursor = SqliteUtil.openDb("UserData.db").rawQuery("select BookNo, ChapterNo, VerseNo from " + table, null);
		while (cursor.moveToNext()) {
			rows.add(cursor.getInt(0) + ":" + cursor.getInt(1) + ":" + cursor.getInt(2));
		}
		cursor.close();
		return rows;
	}

	static View popup(int id) {
		// Only the most recent popup is searched; a view id that popup lacks gives null and a
		// NullPointerException on click.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView().findViewById(id);
	}

	@Test
	public void genesisOneShowsEachVerseOnceInEveryVersionInSequence() throws Exception {
		ChapterActivity chapter = chapter(main, "01_001");
		String page = page(chapter);
		// Occurrences are counted as parts minus one. String.split drops trailing empty parts, so
		// the count holds only while the token is never the last text of the page.
		assertEquals(5, page.split("class=\"VerseLabel\"").length - 1);
		assertEquals(1, page.split("id=\"verse_01_001_003_KJV\"").length - 1);
		// Versions appear in their sequence within a verse, KJV before ASV.
		assertTrue(page.indexOf("verse_01_001_003_KJV") < page.indexOf("verse_01_001_003_ASV"));
		assertEquals("创 Gen 1", ((TextView) chapter.findViewById(R.id.bookLabel)).getText().toString());
		assertEquals("1 创世记 Genesis 1", chapter.getTitle().toString());
		assertTrue(rows("ReadHistory").contains("1:1:0"));
	}

	@Test
	public void chapterIsKeptAsFileOrMadeInMemory() throws Exception {
		ChapterActivity chapter = chapter(main, "01_001");
		// A chapter is first written to the working folder as "<chapterId>_All.htm" and loaded as
		// a file URL.
		assertEquals("file:///" + folder() + "01_001_All.htm", shadowOf(webView(chapter)).getLastLoadedUrl());
		// With file creation off, the next chapter is loaded as data, with 00_000_All.htm as its
		// base URL, and no 01_002 file is left behind.
		app().getPref().edit().putBoolean("isCreatingHtmlFile", false).commit();
		chapter = chapter(main, "01_002");
		assertFalse(new File(folder() + "01_002_All.htm").exists());
		assertEquals("file:///" + folder() + "00_000_All.htm", shadowOf(webView(chapter)).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(new File(folder() + "00_000_All.htm").exists());
		assertTrue(page(chapter).contains("Thus the heavens and the earth were finished"));
	}

	@Test
	public void nextAndPreviousCrossBooksAndStopAtTheEnds() {
		// Next from the last chapter of Genesis moves to Exodus 1, and Previous comes back.
		// Previous at 01_001 and Next at 66_022 leave the chapter unchanged.
		ChapterActivity chapter = chapter(main, "01_050");
		chapter.findViewById(R.id.btnNext).performClick();
		assertEquals("02_001", chapter.objVerseId.getChapterId());
		chapter.findViewById(R.id.btnPrevious).performClick();
		assertEquals("01_050", chapter.objVerseId.getChapterId());
		chapter = chapter(main, "01_001");
		chapter.findViewById(R.id.btnPrevious).performClick();
		assertEquals("01_001", chapter.objVerseId.getChapterId());
		chapter = chapter(main, "66_022");
		chapter.findViewById(R.id.btnNext).performClick();
		assertEquals("66_022", chapter.objVerseId.getChapterId());
	}

	@Test
	public void chapterPickerListsTheChaptersAndOpensThePickedOne() {
		ChapterActivity chapter = chapter(main, "01_001");
		chapter.findViewById(R.id.bookLabel).performClick();
		TableLayout table = (TableLayout) popup(R.id.tblChapters);
		int cells = 0;
		for (int i = 0; i < table.getChildCount(); i++) {
			for (int j = 0; j < ((TableRow) table.getChildAt(i)).getChildCount(); j++) {
				// The table pads its last row with empty cells, so only cells with text are
				// counted; 50 is the chapter count of Genesis.
				cells += ((TextView) ((TableRow) table.getChildAt(i)).getChildAt(j)).getText().length() > 0 ? 1 : 0;
			}
		}
		assertEquals(50, cells);
		table.findViewById(20002).performClick();
		assertEquals("01_002", chapter.objVerseId.getChapterId());
	}

	@Test
	public void refreshMakesThePageAgain() throws Exception {
		ChapterActivity chapter = chapter(main, "01_001");
		// 3000 zero bytes replace the cached page, so the assertion passes only if Refresh
		// rebuilds the page rather than reloading the file.
		Files.write(new File(folder() + "01_001_All.htm").toPath(), new byte[3000]);
		chapter.findViewById(R.id.imgBtnRefresh).performClick();
		assertTrue(page(chapter).contains("In the beginning God created the heaven and the earth."));
	}

	@Test
	public void shortChapterFileIsMadeAgainWhole() throws Exception {
		// A file this short is rebuilt as a whole page; the single DOCTYPE shows the new page is
		// not appended to the old text.
		Files.write(new File(folder() + "01_001_All.htm").toPath(), "short".getBytes());
		String page = page(chapter(main, "01_001"));
		assertTrue(page.startsWith("<!DOCTYPE html>"));
		assertEquals(1, page.split("<!DOCTYPE html>").length - 1);
	}

	@Test
	public void tappedVerseIsBookmarkedCopiedAndShared() {
		ChapterActivity chapter = chapter(main, "01_001");
		// This is the object the page's script calls. Each popup button below is preceded by its
		// own verseOnClick, so popup() reads a freshly shown window.
		ChapterJavascriptInterface bridge = (ChapterJavascriptInterface) shadowOf(webView(chapter)).getJavascriptInterface("ChapterJsInterface");
		bridge.verseOnClick("01_001_003_KJV", "Genesis 1:3 KJV: And God said, Let there be light: and there was light.");
		popup(R.id.btnAddBookmark).performClick();
		// The bookmark keeps book, chapter and verse from "01_001_003_KJV" and drops the version.
		assertEquals("[1:1:3]", rows("Bookmark").toString());
		bridge.verseOnClick("01_001_003_KJV", "Genesis 1:3 KJV: Let there be light");
		popup(R.id.btnCopy).performClick();
		ClipboardManager clipboard = (ClipboardManager) chapter.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Genesis 1:3 KJV: Let there be light", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		bridge.verseOnClick("01_001_003_KJV", "Genesis 1:3 KJV: Let there be light");
		popup(R.id.btnShare).performClick();
		Intent chooser = shadowOf(chapter).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Genesis 1:3 KJV: Let there be light", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void openedWithAVerseThePageGoesToIt() {
		ChapterActivity chapter = chapter(main, "01_002_003");
		// The page-finished callback is invoked by hand; only then does a chapter opened at a
		// verse scroll, through goToVerse with a version-less id ending in "_".
		shadowOf(webView(chapter)).getWebViewClient().onPageFinished(webView(chapter), "file:///page");
		assertEquals("javascript:goToVerse('#verse_01_002_003_')", shadowOf(webView(chapter)).getLastLoadedUrl());
	}

	@Test
	public void withNoVersionTheChapterAsksForADownload() {
		app().getNotNullBibleVersionList().getBibleVersions().get(0).setDownloaded(false);
		app().getNotNullBibleVersionList().getBibleVersions().get(1).setDownloaded(false);
		// All three are cleared so that the screen finds no downloaded version at all.
		app().getNotNullBibleVersionList().setDownloadedVersions(null);
		Intent intent = new Intent(app(), ChapterActivity.class).putExtra("chapterId", "01_001");
		Robolectric.buildActivity(ChapterActivity.class, intent).setup();
		assertEquals(string(R.string.txtNeedDownload), message(dialog()));
	}

	@Test
	public void templateIsFilledAtItsLinesWithVersesGroupedByVerse() throws Exception {
		// Line endings are normalised so the literals below, which use "\n", match on any
		// platform.
		String page = page(chapter(main, "01_001")).replace(System.getProperty("line.separator"), "\n");
		assertTrue(page.contains("<h3 id=\"bookName\">创世记 Genesis</h3><span id=\"nextChapter\"></span></div>"
				+ "<div id=\"versionSetting\"></div><div id=\"verseLinks\">\n<a class=\"VerseLink\""));
		assertTrue(page.contains("')\">5</a>\n</div><div id=\"verses\"><a id=\"top\"></a><a class=\"VerseLabel\""));
		assertTrue(page.contains("one day.</span></div>\n</div><script>"));
		// Expected order: verse 1 in KJV, verse 1 in ASV, the verse 2 label, then verse 2 in KJV.
		// Each verse label starts a group that holds every version.
		int[] order = {page.indexOf("verse_01_001_001_KJV\""), page.indexOf("verse_01_001_001_ASV\""),
				page.indexOf(">2</a>\n<div"), page.indexOf("verse_01_001_002_KJV\"")};
		for (int i = 1; i < order.length; i++) {
			assertTrue(order[i - 1] < order[i]);
		}
	}

	@Test
	public void historyKeepsThe200NewestDates() {
		SQLiteDatabase db = SqliteUtil.openDb("UserData.db");
		// 210 rows for book 19, chapters 1 to 210, whose ModifiedDate strings rise with i, so
		// chapter 1 is the oldest.
		for (int i = 0; i < 210; i++) {
			db.execSQL("insert into ReadHistory (BookNo, ChapterNo, VerseNo, ModifiedDate) values (?, ?, 0, ?)",
					new Object[] {19, i + 1, String.format("200101%06d", i)});
		}
		chapter(main, "01_001");
		ArrayList<String> rows = rows("ReadHistory");
		// 201 rows remain: chapters 1 to 10 (i = 0 to 9) are trimmed, the 200 newer inserted rows
		// stay, and Genesis 1 is added on top.
		assertEquals(201, rows.size());
		assertFalse(rows.contains("19:10:0"));
		assertTrue(rows.contains("19:11:0"));
		assertTrue(rows.contains("1:1:0"));
	}

	@Test
	public void noChapterEntryBesideAVerseEntry() {
		chapter(main, "01_002_003");
		chapter(main, "01_002");
		// Because the verse entry 1:2:3 already exists, opening chapter 01_002 adds no 1:2:0 row.
		assertEquals("[1:2:3]", rows("ReadHistory").toString());
	}
}
