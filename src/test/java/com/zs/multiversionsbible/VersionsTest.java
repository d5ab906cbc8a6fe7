/*
 * Drives the Versions screen against a VersionServer on PORT through listing, checking for
 * updates, download, removal, setting up a file already present, reordering and refusing bad zips.
 * MainActivity starts before each test. Rows of VersionsActivity are tapped through TestApp
 * helpers, which wait for the screen's background task before the checks run. Results are read
 * from the in-memory list, the saved BibleVersionsList.json, the installed count pref and chapter
 * pages. Tests that need the server stop it in finally, so the next test can bind the same port.
 */
package com.zs.multiversionsbible;

import static com.zs.multiversionsbible.TestApp.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.zs.multiversionsbible.model.BibleVersionItem;
import com.zs.multiversionsbible.model.BibleVersionList;
import com.zs.multiversionsbible.utils.FileUtil;
import com.zs.multiversionsbiblestatic.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import versionserver.VersionServer;

/**
 * Issue 4: the Versions screen against the version server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionsTest {

	/**
	 * Chapter checks open ChapterActivity from this screen through goToChapter.
	 */
	MainActivity main;

	@Before
	public void start() {
		main = startMain().get();
	}

	/**
	 * In the list the tests use, position 0 is KJV, 1 is ASV and 2 is CNV.
	 */
	BibleVersionItem version(int position) {
		return app().getNotNullBibleVersionList().getBibleVersions().get(position);
	}

	/**
	 * The list as written to disk, so a check can tell a saved change from one only held in
	 * memory.
	 */
	BibleVersionList savedList() throws Exception {
		return FileUtil.readFromGson(folder() + "BibleVersionsList.json", BibleVersionList.class);
	}

	/** Changes the first KJV value of the working folder's version list. */
	void editList(String from, String to) throws Exception {
		String list = read(folder() + "BibleVersionsList.json").replaceFirst(from, to);
		Files.write(new File(folder() + "BibleVersionsList.json").toPath(), list.getBytes());
		// Dropping the held list, as a new process would, makes the next screen load the edited
		// file instead of the old values.
		app().setBibleVersionListLocal(null);
	}

	@Test
	public void listShowsEachVersionWithItsState() throws Exception {
		VersionsActivity activity = versions().get();
		// KJV is not downloaded, so its row shows download and hides remove, while CNV at row 2
		// shows the stop button instead of download.
		assertEquals(3, activity.adapter.getCount());
		View kjv = row(activity, 0);
		assertFalse(((CheckBox) kjv.findViewById(R.id.checkBox1)).isChecked());
		assertEquals(View.VISIBLE, kjv.findViewById(R.id.imgBtnDownload).getVisibility());
		assertEquals(View.GONE, kjv.findViewById(R.id.imgBtnDelDownload).getVisibility());
		View cnv = row(activity, 2);
		assertEquals(View.VISIBLE, cnv.findViewById(R.id.imgBtnStop).getVisibility());
		assertEquals(View.GONE, cnv.findViewById(R.id.imgBtnDownload).getVisibility());
	}

	@Test
	public void checkForUpdatesTakesServerVersionsAndKeepsLocalState() throws Exception {
		downloadTwo();
		// The held ASV order is changed before the update, so the check below shows that the
		// update keeps local order over the server's.
		version(1).setSequenceNo(3);
		VersionServer server = startServer();
		try {
			VersionsActivity activity = versions().get();
			activity.findViewById(R.id.btnUpdateVersions).performClick();
			waitTask(activity);
			// The server lists 1.1 while the installed copy stays 1.0, which is why row 0 shows
			// the new-version mark.
			assertEquals("1.1", version(0).getPublishVersion());
			assertEquals("1.0", version(0).getLocalVersion());
			assertTrue(version(0).isDownloaded());
			assertEquals(3, version(1).getSequenceNo());
			assertEquals(View.VISIBLE, row(activity, 0).findViewById(R.id.imgBtnNew).getVisibility());
		} finally {
			server.stop();
		}
	}

	@Test
	public void downloadUnpacksChecksAndInstallsTheVersion() throws Exception {
		downloadTwo();
		// 8192 is KJV's size in the list, so a file of that length shows the unzipped db was kept.
		assertEquals(8192, new File(folder() + "MultiVersionsBible_KJV.db").length());
		assertTrue(savedList().getBibleVersions().get(0).isDownloaded());
		assertEquals(2, app().getPref().getInt("installedVsersionsCount", 0));
		assertTrue(read(folder() + "varables.js").contains("var bibleVersions=new Array(\"KJV\",\"ASV\");"));
		// The chapter holds both versions, told apart by KJV's "heaven" and ASV's "heavens".
		String page = page(chapter(main, "01_001"));
		assertTrue(page.contains("In the beginning God created the heaven and the earth."));
		assertTrue(page.contains("In the beginning God created the heavens and the earth."));
	}

	@Test
	public void downloadWithoutServerAsksAboutNetworkAndChangesNothing() throws Exception {
		VersionsActivity activity = versions().get();
		// No server runs in this test, so the download fails and must leave memory, disk and the
		// saved list as they were.
		tap(activity, 0, R.id.imgBtnDownload);
		assertEquals(string(R.string.txtNetworkError), message(dialog()));
		assertFalse(version(0).isDownloaded());
		assertFalse(new File(folder() + "MultiVersionsBible_KJV.db").exists());
		assertFalse(savedList().getBibleVersions().get(0).isDownloaded());
	}

	@Test
	public void removeAfterYesDropsTheVersionFromChapters() throws Exception {
		downloadTwo();
		VersionsActivity activity = versions().get();
		row(activity, 0).findViewById(R.id.imgBtnDelDownload).performClick();
		assertEquals(string(R.string.txtConfirmDel) + "KJV?", message(dialog()));
		// Yes starts a background removal, hence the wait before the checks.
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitTask(activity);
		assertFalse(version(0).isDownloaded());
		assertFalse(savedList().getBibleVersions().get(0).isDownloaded());
		String page = page(chapter(main, "01_001"));
		// Verse ids end in the version code, so a missing KJV id beside a present ASV one shows
		// only KJV was dropped.
		assertFalse(page.contains("verse_01_001_001_KJV"));
		assertTrue(page.contains("verse_01_001_001_ASV"));
	}

	@Test
	public void setupMarksAVersionInPlaceInstalled() throws Exception {
		// A CNV file of this length, made before the screen opens, lets the stop button set the
		// version up in place without a download.
		RandomAccessFile db = new RandomAccessFile(folder() + "MultiVersionsBible_CNV.db", "rw");
		db.setLength(4194304);
		db.close();
		VersionsActivity activity = versions().get();
		tap(activity, 2, R.id.imgBtnStop);
		assertTrue(version(2).isDownloaded());
		assertEquals("1.0", version(2).getLocalVersion());
		assertEquals(1, app().getPref().getInt("installedVsersionsCount", 0));
	}

	@Test
	public void noToOverrideSetsUpTheVersionInPlace() throws Exception {
		// KJV's listed size is made to match a file already in the folder, so the download asks
		// whether to override it.
		editList("8192", "4000001");
		new RandomAccessFile(folder() + "MultiVersionsBible_KJV.db", "rw").setLength(4000001);
		VersionsActivity activity = versions().get();
		row(activity, 0).findViewById(R.id.imgBtnDownload).performClick();
		assertEquals(string(R.string.txtConfirmOverride), message(dialog()));
		// No keeps the existing file and installs it, as its unchanged length of 4000001 shows.
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitTask(activity);
		assertTrue(version(0).isDownloaded());
		assertEquals(4000001, new File(folder() + "MultiVersionsBible_KJV.db").length());
	}

	@Test
	public void reorderIsSavedOnPauseAndOrdersTheChapter() throws Exception {
		downloadTwo();
		ActivityController<VersionsActivity> controller = versions();
		Spinner kjvSequence = (Spinner) row(controller.get(), 0).findViewById(R.id.spinnerSequence);
		// The listener is called directly with position 2, which the saved list records as
		// sequence 3.
		kjvSequence.getOnItemSelectedListener().onItemSelected(kjvSequence, null, 2, 2);
		// The order is saved on pause, so without this call savedList would still hold the old
		// sequence.
		controller.pause();
		assertEquals(3, savedList().getBibleVersions().get(0).getSequenceNo());
		String page = page(chapter(main, "01_001"));
		assertTrue(page.indexOf("verse_01_001_001_ASV") < page.indexOf("verse_01_001_001_KJV"));
	}

	@Test
	public void downloadOfTheWrongSizeIsNotInstalled() throws Exception {
		VersionServer server = startServer();
		try {
			// the list names a size that the served file does not have
			editList("8192", "100");
			VersionsActivity activity = versions().get();
			// The served KJV file is 8192 bytes, not the listed 100, so it is not installed and
			// the count stays 0.
			tap(activity, 0, R.id.imgBtnDownload);
			assertFalse(version(0).isDownloaded());
			assertEquals(0, app().getPref().getInt("installedVsersionsCount", 0));
		} finally {
			server.stop();
		}
	}

	@Test
	public void unzipRefusesAnEntryOutsideTheFolder() throws Exception {
		VersionsActivity activity = versions().get();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		// Written as named, this entry would land in the working folder's parent.
		zip.putNextEntry(new ZipEntry("../outside.db"));
		zip.write(new byte[10]);
		zip.close();
		try {
			// unzip must throw IOException, since fail() treats reaching the next line as a
			// failure, and the catch checks that no file appeared outside the folder.
			new VersionActionAsyncTask(activity).unzip(new ByteArrayInputStream(bytes.toByteArray()), folder(), 10);
			fail();
		} catch (IOException e) {
			assertFalse(new File(new File(folder()).getParent(), "outside.db").exists());
		}
	}
}
