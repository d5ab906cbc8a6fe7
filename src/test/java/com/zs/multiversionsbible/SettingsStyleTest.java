/*
 * Tests for the settings screen and the style editor, both opened from MainActivity's menu.
 * Preference changes are driven by calling each preference's change listener directly, and the
 * boolean it returns tells whether the change was accepted. The style helper opens the editor and
 * selects CSS class 0, so property rows exist in table1. The tests check that the working folder
 * moves with the storage type, that a display style is copied, that edits reach the page as
 * changeStyle calls, and that saving writes both the CSS and the JSON.
 */
package com.zs.multiversionsbible;

import static com.zs.multiversionsbible.TestApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.zs.multiversionsbible.model.UserDefineCssList;
import com.zs.multiversionsbible.utils.FileUtil;
import com.zs.multiversionsbiblestatic.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Issue 7: the settings and the style editor, opened from MainActivity's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsStyleTest {

	MainActivity main;

	@Before
	public void start() {
		main = startMain().get();
		// Discards the Versions screen opened on first start.
		shadowOf(main).getNextStartedActivity();
	}

	UserSettingActivity settings() {
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		return next(main, UserSettingActivity.class).get();
	}

	StyleActivity style() {
		shadowOf(main).clickMenuItem(R.id.menu_style);
		StyleActivity style = next(main, StyleActivity.class).get();
		Spinner classes = (Spinner) style.findViewById(R.id.spinner0);
		// Calls the class spinner's listener by hand, so the property rows for class 0 are built
		// before row() reads table1.
		classes.getOnItemSelectedListener().onItemSelected(classes, null, 0, 0);
		return style;
	}

	/** Changes the preference as the settings screen does, through its listener. */
	static boolean change(Preference preference, Object value) {
		return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value);
	}

	static TableRow row(StyleActivity style, int index) {
		return (TableRow) ((TableLayout) style.findViewById(R.id.table1)).getChildAt(index);
	}

	static String asset(String name) throws Exception {
		return new Scanner(app().getAssets().open(name), "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void settingsShowVersionAndMoveTheFolderToTheStorageTypeChosen() throws Exception {
		String old = folder();
		UserSettingActivity settings = settings();
		assertEquals("(67) 2.6.7", settings.findPreference("packageVersion").getSummary());
		// Switching to CACHE_DIR moves the folder, including UserData.db, and deletes the old one.
		// Choosing the same type again is refused and leaves the data in place.
		assertTrue(change(settings.findPreference("storageType"), "CACHE_DIR"));
		String cache = settings.getCacheDir().getPath() + File.separator;
		assertEquals(cache, folder());
		assertEquals(cache, app().getPref().getString("workDir", ""));
		assertTrue(new File(cache + "UserData.db").exists());
		assertFalse(new File(old).exists());
		assertFalse(change(settings.findPreference("storageType"), "CACHE_DIR"));
		assertTrue(new File(cache + "UserData.db").exists());
		Preference workDir = settings.findPreference("workDir");
		// A folder that cannot be used is refused with a warning dialog, and the working folder
		// stays unchanged.
		assertFalse(change(workDir, "/proc/none"));
		assertEquals(string(R.string.txtWorkDirWarning), message(dialog()));
		assertEquals(cache, folder());
		assertTrue(new File(cache + "UserData.db").exists());
	}

	@Test
	public void displayStyleIsCopiedAndTheMainPageReloads() throws Exception {
		Files.write(new File(folder() + "styleUserDefined.css").toPath(), "p{}".getBytes());
		UserSettingActivity settings = settings();
		assertTrue(change(settings.findPreference("displayStyle"), "Dark"));
		assertEquals(asset("styleDark.css"), read(folder() + "styleSelected.css"));
		// Choosing a display style copies its asset over styleSelected.css and deletes any
		// user-defined CSS.
		assertFalse(new File(folder() + "styleUserDefined.css").exists());
		int reloads = shadowOf(main.webview).getReloadInvocations();
		// Even a cancelled result from Settings makes MainActivity reload its page once.
		shadowOf(main).receiveResult(settings.getIntent(), Activity.RESULT_CANCELED, null);
		assertEquals(reloads + 1, shadowOf(main.webview).getReloadInvocations());
		assertTrue(app().isReloadMainView());
	}

	@Test
	public void styleEditorChangesAClassAndSavesIt() throws Exception {
		StyleActivity style = style();
		SeekBar size = (SeekBar) row(style, 0).getChildAt(1);
		// Row 0 is the font-size seek bar; the value is applied on onStopTrackingTouch, which is
		// called by hand.
		size.setProgress(24);
		shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
		Spinner weight = (Spinner) row(style, 1).getChildAt(1);
		// Index 1 of the weight spinner is the "bold" value saved below.
		weight.getOnItemSelectedListener().onItemSelected(weight, weight.getAdapter().getView(1, null, weight), 1, 1);
		row(style, 2).getChildAt(1).performClick();
		ViewGroup swatches = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) swatches.getChildAt(1)).getChildAt(0).performClick();
		assertEquals("javascript:changeStyle('.Verse_0','color','#ff0000')",
				shadowOf((android.webkit.WebView) style.findViewById(R.id.webViewStyle)).getLastLoadedUrl());
		style.findViewById(R.id.btnSubmit).performClick();
		// Submit writes each property of the class into one CSS rule, in row order.
		assertTrue(read(folder() + "styleUserDefined.css").startsWith(
				".Verse_0{font-size:24px;font-weight:bold;color:#ff0000;background-color:#FFFFFF;}"));
		UserDefineCssList saved = FileUtil.readFromGson(folder() + "UserDefineCss.json", UserDefineCssList.class);
		assertEquals("bold", saved.getCssClasses().get(0).getProperties().get(1).getValue());
		// Reopening the editor reads the saved JSON back, so the value is still 24px.
		assertEquals("24px", style().cssList.getCssClasses().get(0).getProperties().get(0).getValue());
	}

	@Test
	public void editorRowsAfterAPropertyWithoutEditorChangeTheirOwnProperty() throws Exception {
		// line-height comes first and has no editor row, so row 0 must still edit font-size, and
		// line-height must keep "1".
		Files.write(new File(folder() + "UserDefineCss.json").toPath(), ("{\"cssClasses\":[{\"label\":\"V\",\"name\":\".Verse_0\",\"properties\":"
				+ "[{\"name\":\"line-height\",\"value\":\"1\"},{\"name\":\"font-size\",\"value\":\"18px\"}]}]}").getBytes());
		StyleActivity style = style();
		SeekBar size = (SeekBar) row(style, 0).getChildAt(1);
		size.setProgress(24);
		shadowOf(size).getOnSeekBarChangeListener().onStopTrackingTouch(size);
		assertEquals("javascript:changeStyle('.Verse_0','font-size','24px')",
				shadowOf((android.webkit.WebView) style.findViewById(R.id.webViewStyle)).getLastLoadedUrl());
		assertEquals("1", style.cssList.getCssClasses().get(0).getProperties().get(0).getValue());
	}

	@Test
	public void restoreDefaultDeletesBothFiles() throws Exception {
		StyleActivity style = style();
		// The change is made in memory and saved, so both files exist before Restore Default
		// deletes them; reopening falls back to the default 18px.
		style.cssList.getCssClasses().get(0).getProperties().get(0).setValue("30px");
		style.findViewById(R.id.btnSubmit).performClick();
		shadowOf(style).clickMenuItem(R.id.restoreDefault);
		assertFalse(new File(folder() + "styleUserDefined.css").exists());
		assertFalse(new File(folder() + "UserDefineCss.json").exists());
		assertEquals("18px", style().cssList.getCssClasses().get(0).getProperties().get(0).getValue());
	}

	@Test
	public void sizeValuesAreParsedWithOrWithoutPx() {
		StyleActivity style = style();
		// A trailing "px" is optional; text that cannot be parsed, or null, gives the default.
		assertEquals(24, style.getPropertyIntValue("24px", 18));
		assertEquals(30, style.getPropertyIntValue("30", 18));
		assertEquals(18, style.getPropertyIntValue("large", 18));
		assertEquals(18, style.getPropertyIntValue(null, 18));
	}
}
