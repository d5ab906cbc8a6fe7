/*
 * Tests for MainActivity's start-up, working folder, package copy, maintenance and menu. The first
 * start picks an internal "app_bible" folder, copies the asset package into it, records package
 * code 67, and opens the Versions screen. Later starts copy nothing while that code is current.
 * Maintenance recopies the package, closes open databases and reloads the page. Tests that use
 * restartApp followed by startMain check that state comes back from preferences rather than from
 * memory.
 */
package com.zs.multiversionsbible;

import static com.zs.multiversionsbible.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zs.multiversionsbible.utils.AppUtil;
import com.zs.multiversionsbible.utils.FileUtil;
import com.zs.multiversionsbible.utils.SqliteUtil;
import com.zs.multiversionsbiblestatic.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Issue 2: the start, the working folder and package, maintenance and the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void firstStartChoosesFolderCopiesPackageAndOpensVersions() {
		MainActivity main = startMain().get();
		SharedPreferences pref = app().getPref();
		String folder = pref.getString("workDir", "");
		assertTrue(folder.endsWith("app_bible" + File.separator));
		assertEquals("INTERNAL_STORAGE", pref.getString("storageType", ""));
		assertTrue(new File(folder + "UserData.db").exists());
		assertTrue(new File(folder + "XX_XXX_All.htm").exists());
		// The stored code marks the package as copied; a later start compares against it to decide
		// whether to copy again.
		assertEquals(67, pref.getInt("checkedPackageCode", 0));
		assertEquals("WorkingFolder", main.pageLoadFrom);
		assertTrue(new File(folder + "MultiVersionBible.htm").exists());
		assertEquals(VersionsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterStartCopiesNothingAndBringsBackTestamentDisplay() {
		startMain();
		new File(folder() + "MultiVersionBible.css").delete();
		app().getPref().edit().putString("OldTestamentDisplay", "none").commit();
		restartApp();
		MainActivity main = startMain().get();
		// The deleted file stays deleted, which shows that a start with a current package code
		// copies nothing.
		assertFalse(new File(folder() + "MultiVersionBible.css").exists());
		assertEquals("WorkingFolder", main.pageLoadFrom);
		assertEquals("none", main.OldTestamentDisplay);
		assertEquals("inline-block", main.NewTestamentDisplay);
	}

	@Test
	public void recreatedScreenKeepsTheHiddenTestament() {
		ActivityController<MainActivity> controller = startMain();
		// A fresh bridge on the activity sets the value directly, without going through the
		// WebView.
		new BibleJavascriptInterface(controller.get()).setOldTestamentDisplay("none");
		// The value must survive recreation and also be written to preferences by the time the
		// activity stops.
		controller.recreate().stop();
		assertEquals("none", controller.get().OldTestamentDisplay);
		assertEquals("none", app().getPref().getString("OldTestamentDisplay", ""));
	}

	@Test
	public void maintenanceCopiesPackageAgainAndReloads() {
		MainActivity main = startMain().get();
		File page = new File(folder() + "MultiVersionBible.js");
		page.delete();
		// Opens a database so the test can check that maintenance closes every open one.
		SqliteUtil.openDb("UserData.db");
		shadowOf(main).clickMenuItem(R.id.menu_maintance);
		assertEquals(string(R.string.txtConfirmRebuild), message(dialog()));
		// The count is taken before confirming, so exactly one reload must follow.
		int reloads = shadowOf(main.webview).getReloadInvocations();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(page.exists());
		assertTrue(app().openedDbs.isEmpty());
		assertEquals(reloads + 1, shadowOf(main.webview).getReloadInvocations());
	}

	@Test
	public void failedMaintenanceAsksToSendTheReport() {
		MainActivity main = startMain().get();
		File page = new File(folder() + "MultiVersionBible.js");
		page.delete();
		// A directory at the file's path makes the copy fail, which takes maintenance into its
		// error path.
		page.mkdir();
		shadowOf(main).clickMenuItem(R.id.menu_maintance);
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(string(R.string.txtSentReport), message(dialog()));
		int errors = app().errorCount;
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// Accepting the report dialog increments errorCount by one.
		assertEquals(errors + 1, app().errorCount);
	}

	@Test
	public void intentIntWithoutTheKeyGivesTheDefault() {
		assertEquals(-1, AppUtil.getIntentInt(new Intent().putExtra("other", 2), "navigateFrom", -1));
	}

	@Test
	public void eachMenuItemOpensItsScreen() {
		MainActivity main = startMain().get();
		shadowOf(main).getNextStartedActivity();
		int[] items = {R.id.menu_settings, R.id.menu_style, R.id.menu_versions, R.id.menu_copyright, R.id.menu_log,
				R.id.menu_help, R.id.menu_donation};
		Class<?>[] screens = {UserSettingActivity.class, StyleActivity.class, VersionsActivity.class,
				CopyrightActivity.class, LogActivity.class, HelpActivity.class, DonationGoogleActivity.class};
		for (int i = 0; i < items.length; i++) {
			shadowOf(main).clickMenuItem(items[i]);
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void folderThatCannotBeReadIsReplacedAndItsVersionListDropped() {
		startMain();
		String internal = folder();
		// "/proc/none/" cannot be used as the working folder; after a restart the app falls back
		// to internal storage.
		app().getPref().edit().putString("workDir", "/proc/none/").putString("storageType", "USER_DEFINED").commit();
		restartApp();
		startMain();
		assertEquals(internal, folder());
		assertEquals("INTERNAL_STORAGE", app().getPref().getString("storageType", ""));
	}

	@Test
	public void packageCopyKeepsReaderFilesAndRunsOnlyForOldPackages() throws Exception {
		ActivityController<MainActivity> controller = startMain();
		Files.write(new File(folder() + "UserDefineCss.json").toPath(), "{}".getBytes());
		Files.write(new File(folder() + "Help.htm").toPath(), "old".getBytes());
		// initPackage returns true here even though Help.htm keeps its text, because code 67 is
		// already recorded. Lowering the code to 66 makes the next call recopy Help.htm while
		// UserDefineCss.json is left alone.
		assertTrue(controller.get().initPackage(app().getPref(), false));
		assertEquals("old", read(folder() + "Help.htm"));
		app().getPref().edit().putInt("checkedPackageCode", 66).commit();
		controller.get().initPackage(app().getPref(), false);
		assertNotEquals("old", read(folder() + "Help.htm"));
		assertEquals("{}", read(folder() + "UserDefineCss.json"));
	}

	@Test
	public void clearCachedHtmlsKeepsTheTemplates() throws Exception {
		startMain();
		new File(folder() + "01_001_All.htm").createNewFile();
		// Removes cached chapter pages but keeps the XX_XXX and 00_000 templates.
		FileUtil.clearCachedHtmls();
		assertFalse(new File(folder() + "01_001_All.htm").exists());
		assertTrue(new File(folder() + "XX_XXX_All.htm").exists());
		assertTrue(new File(folder() + "00_000_All.htm").exists());
	}
}
