/*
 * Runs the main screen: one WebView shows a home page HTML file from the working folder, with a
 * JavaScript bridge and a WebViewClientMain that call back into this activity. On a fresh start,
 * onCreate checks or replaces the working folder, copies package files when the stored package
 * code is stale, loads the home page and sends language settings to the page through JavaScript.
 * Menu items and page callbacks open other activities with request codes 1 to 7, and
 * onActivityResult uses those codes to reload, reapply settings or open a chapter. State shared
 * across screens lives in the MultiVersionsBibleApp singleton, and the testament display strings
 * are saved to preferences on stop.
 */
package com.zs.multiversionsbible;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zs.multiversionsbible.utils.AppUtil;
import com.zs.multiversionsbible.utils.FileUtil;
import com.zs.multiversionsbible.utils.SqliteUtil;
import com.zs.multiversionsbiblestatic.R;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Main Activity Screen. Start when users open contain webview to display: 1.
 * BookPage for list books and chapter. 2. ChapterPage for display chapter
 */
public class MainActivity extends BaseActivity {

	/**
	 * Named after the runtime class's simple name.
	 */
	private final Logger log = Logger.getLogger(getClass().getSimpleName());

	/**
	 * Default navigateFrom value used by goToChapter(String).
	 */
	private final int screenId = AppConsts.SCREEN_MAIN;

	/**
	 * Holds the relative page
	 */
	ViewFlipper viewFlipper;
	/**
	 * Taken from the app singleton, while initPackage passes PreferenceManager's default
	 * preferences to checkDownloads.
	 */
	SharedPreferences pref;
	WebView webview;
	WebViewClientMain webViewClientMain;

	/**
	 * Hide or display old testament
	 */
	public String OldTestamentDisplay = "inline-block";

	/**
	 * Hide or display new testament
	 */
	public String NewTestamentDisplay = "inline-block";

	/**
	 * Overwritten from the "homePage" preference; any value other than this default turns on
	 * abbreviated book names.
	 */
	public String homePage = "MultiVersionBible.htm";

	/**
	 * Read only by handleError, which clears it after reporting.
	 */
	private Exception excep = null;

	/**
	 * Stays null until the home page has loaded from the working folder, and the catch block in
	 * onCreate uses null to fall back to the bundled asset page.
	 */
	public String pageLoadFrom = null;

	/**
	 * Init normal android activity method. Init preference,completed package
	 * file. Init WebView if need. Load book page.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			AppUtil.putErrorLogDate(getClass().getSimpleName());
			pref = MultiVersionsBibleApp.getInstance().getPref();
			homePage = pref.getString("homePage", "MultiVersionBible.htm");
			
			// A new activity instance starts with webview null, so this branch builds the layout.
			if (webview == null) {
				AppUtil.SetScreenOn(pref, this);
				setContentView(R.layout.activity_main);

				
				// Must follow setContentView, because initWebView looks the view up with
				// findViewById.
				initWebView();
				// Read on every new instance, so that onStop does not write the defaults over the
				// reader's choice when the activity is recreated from a saved state.
				OldTestamentDisplay = pref.getString("OldTestamentDisplay", "inline-block");
				NewTestamentDisplay = pref.getString("NewTestamentDisplay", "inline-block");
				if (savedInstanceState != null) {

					// Brings back the page history saved by onSaveInstanceState, skipping the
					// folder checks and the home page load.
					webview.restoreState(savedInstanceState);

				}
				else {
					
					// Folder checks and package copying run only when the singleton marks a launch
					// from the app; the flag is cleared at the end of onCreate.
					if ( MultiVersionsBibleApp.getInstance().isFromApp() ) {
						boolean isNew = isNewFolder();
						init(isNew);
					}
					
					// Throws if verifyPackageByFile fails, which leaves pageLoadFrom null.
					loadHomePage();

					pageLoadFrom = "WorkingFolder";

					// For example, homePage "MultiVersionBible.htm" gives false, and any other
					// page gives true.
					MultiVersionsBibleApp.getInstance().setAbbreviatedBookName(
							!homePage.equals("MultiVersionBible.htm"));

					setUserSettings();

				}
			}

			// The key is read exactly as spelled; when no versions are installed, the download
			// screen opens even after a restored state.
			if (pref.getInt("installedVsersionsCount", 0) < 1) {

				log.debug("installedVsersionsCount" + pref.getInt("installedVsersionsCount", 0));
				displayVersionDownloadScreen();
			}

			// Once this is cleared, onStop writes the testament settings.
			MultiVersionsBibleApp.getInstance().setFromApp(false);
		} catch (Exception ex) {
			boolean isHandledException = false;
			// Out-of-space IO errors show a dialog instead of going to the error report.
			if (ex instanceof IOException
					&& (String.valueOf(ex.getMessage()).contains("ENOSPC") || String.valueOf(ex.getMessage()).contains("No space left on device"))) {
				showNoSpace();
				isHandledException = true;
			}

			// If the working-folder page never loaded, the copy of the same page bundled in the
			// APK assets is shown.
			if (pageLoadFrom == null) {
				webview.loadUrl("file:///android_asset/" + homePage);
			}
			if (!isHandledException)
				AppUtil.handleException(ex);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// commit writes synchronously, so the values are stored before the activity goes further
		// into the background.
		if(!MultiVersionsBibleApp.getInstance().isFromApp()){
			//save user settings before exist
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("OldTestamentDisplay", OldTestamentDisplay);
			editor.putString("NewTestamentDisplay", NewTestamentDisplay);
			editor.commit();
			
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	
	}
	/**
	 * Display no space error message
	 */
	private void showNoSpace() {
		// A non-cancelable information dialog that has only an OK button, which closes it.
		AlertDialog.Builder messageBox = new AlertDialog.Builder(this);
		messageBox.setTitle(R.string.txtInformation);
		messageBox.setMessage(getResources().getString(R.string.txtNoSpace));
		messageBox.setCancelable(false);
		messageBox.setNeutralButton("OK", null);
		messageBox.show();
	}

	/**
	 * Check if the work folder is accessable if not reset work folder
	 * 
	 * @return false if prefWorkDir is accessable, true if it is not accessable.
	 *         Also return true in first run when prefWorkDir is empty
	 */
	@SuppressLint("NewApi")
	private boolean isNewFolder() {
		// Returns true when workDir is empty (first run), unreadable, or throws on the access
		// check. In that case it tries internal storage, external storage, external cache and
		// internal cache in that order, and stops at the first non-null folder. It then creates
		// that folder and deletes any stale BibleVersionsList.json. workDir is always written
		// back, but storageType is written only when a search ran.
		String folderName = pref.getString("workDir", "");
		boolean isNewFolder = false;
		// Records the stored folder in AppUtil's custom data before it is checked.
		AppUtil.putCustomData("prefWorkDir", folderName);
		AppUtil.StorageType storageType = AppUtil.StorageType.UNDEFINE;
		// check workdir element
		if (folderName.equals("")) {
			// first application run
			isNewFolder = true;
		} else {
			// check if old working folder is still readable
			try {
				if (!FileUtil.isFolderAccessible(folderName)) {
					isNewFolder = true;
				}
			} catch (Exception ex) {
				isNewFolder = true;
			}
		}

		// no working folder exist
		if (isNewFolder) {

			// Stays true until a storage type returns a non-null folder.
			boolean continueFind = true;

			// Internal
			if (continueFind) {
				try {
					storageType = AppUtil.StorageType.INTERNAL_STORAGE;
					folderName = FileUtil.getStorageFolder(this, storageType).getStrResult();
					if (folderName == null) {
						continueFind = true;
					} else {
						continueFind = false;
					}
				} catch (BibleException ex) {
					ex.printStackTrace();
				}
			}

			// External
			if (continueFind) {
				try {
					storageType = AppUtil.StorageType.EXTERNAL_STORAGE;
					folderName = FileUtil.getStorageFolder(this, storageType).getStrResult();
					if (folderName == null) {
						continueFind = true;
					} else {
						continueFind = false;
					}
				} catch (BibleException ex) {
					ex.printStackTrace();
				}

			}
			// External Cache
			if (continueFind) {
				try {
					storageType = AppUtil.StorageType.EXTERNAL_CACHE;
					folderName = FileUtil.getStorageFolder(this, storageType).getStrResult();
					if (folderName == null) {
						continueFind = true;
					} else {
						continueFind = false;
					}
				} catch (BibleException ex) {
					ex.printStackTrace();
				}

			}

			// Internal Cache
			if (continueFind) {
				try {
					storageType = AppUtil.StorageType.CACHE_DIR;
					folderName = FileUtil.getStorageFolder(this, storageType).getStrResult();
				} catch (BibleException ex) {
					// Failing even on the cache directory is treated as out of space, and
					// folderName keeps the value from the last attempt.
					showNoSpace();
				}
			}

			File folder = new File(folderName);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			// Remove the version list file when there is a new folder
			try {
				// The name is joined without a separator, so the folder string is used as if it
				// ends with one, the same way getWorkingFolder is used in initPackage.
				File fileTest = new File(folderName + "BibleVersionsList.json");
				if (fileTest.exists()) {
					fileTest.delete();
				}
			} catch (Exception ex1) {
			}

		}

		// Written even when the old folder was still fine, which stores the same value again.
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("workDir", folderName);
		if (storageType != AppUtil.StorageType.UNDEFINE) {
			editor.putString("storageType", storageType.toString());
		}
		editor.commit();
		return isNewFolder;
	}

	/**
	 * Init work folder and package file
	 * 
	 * @param findNew
	 *            force to findNew
	 * @throws Exception
	 */
	private void init(boolean findNew) throws Exception {
		// Loads the version list, then copies the package, then reads the bible structure, so the
		// structure is read after the package files are in place.
		MultiVersionsBibleApp.getInstance().getNotNullBibleVersionList();
		initPackage(pref, findNew);
		MultiVersionsBibleApp.getInstance().getBibleStruc();
	}

	/**
	 * This method copy package file from the apk to the work folder
	 * 
	 * @param force
	 *            force to get new package file
	 * @return true if copy package completed
	 * @throws Exception
	 */
	boolean initPackage(SharedPreferences pref, boolean force) throws Exception {
		// Copies when the stored checkedPackageCode is below 67 or when forced. For example, a
		// stored value of 30 copies UserData.db and the package, while a stored value of 50 with
		// storageType CACHE_DIR shows the cache warning. Afterwards the current versionCode is
		// stored.
		// Get the package info
		PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

		// Need to copy the new package file to workingFolder
		int checkedPackageCode = pref.getInt("checkedPackageCode", 0);
		if ((checkedPackageCode < 67 || force)) {

			// User data file will copy to the working folder for app older
			// apk.
			if (checkedPackageCode < 32) {

				// Happens only for stored codes below 32 (0 on first run), so a forced rebuild on
				// a newer install does not replace the user's data file.
				FileUtil.copyFileFromAssets(MultiVersionsBibleApp.getInstance().getBaseContext(),
						"UserData.db",
						MultiVersionsBibleApp.getInstance().getWorkingFolder() + "UserData.db");

			}

			FileUtil.copyPackage();
			
			// Checking downloades file
			AppUtil.checkDownloads(PreferenceManager.getDefaultSharedPreferences(this),
					MultiVersionsBibleApp.getInstance().getNotNullBibleVersionList());

		}
		
		// "USER_DEFINED" is the default when no storageType has been saved, so that case never
		// matches CACHE_DIR.
		if((checkedPackageCode < 51) && pref.getString("storageType", "USER_DEFINED").equals(AppUtil.StorageType.CACHE_DIR.toString())){
			// The OK button of showDialog also opens the version download screen.
			showDialog(R.string.txtInformation, this.getResources().getString(R.string.txtCacheWarning));
		}
		
		// Mark the package checked
		SharedPreferences.Editor editor = pref.edit();
		// Reached only if nothing above threw, so a failed copy is retried on the next start.
		editor.putInt("checkedPackageCode", packageInfo.versionCode);
		editor.commit();

		return true;
	}

	/**
	 * Ask the user whether to send the error report, or show the no space message
	 */
	void showCheckDialog(Exception ex) {

		// Out-of-space messages produce only a toast; otherwise Yes calls handleError, which works
		// on the excep field.
		if (String.valueOf(ex.getMessage()).contains("ENOSPC") || String.valueOf(ex.getMessage()).contains("No space left on device")) {
			Toast.makeText(getBaseContext(), getResources().getString(R.string.txtNoSpace), Toast.LENGTH_LONG).show();
		} else {
			excep = ex;
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(R.string.txtConfirm);
			alertDialog.setMessage(getResources().getText(R.string.txtSentReport));
			alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handleError();
				}
			});

			alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();

				}
			});

			alertDialog.show();
		}

	}

	protected void handleError() {
		// Clearing the field after reporting means a second call reports nothing.
		if (excep != null) {
			AppUtil.handleException(excep);
			excep = null;
		}
	}

	/**
	 * Initial WebView
	 */
	private void initWebView() {
		// JavaScript is enabled before the bridge is added, and page scripts reach the bridge
		// under the name "BibleJsInterface". Request code 2 calls this again on the same view,
		// which replaces the client and the interface.
		webview = (WebView) findViewById(R.id.webView1);

		// Enable javascript
		webview.getSettings().setJavaScriptEnabled(true);

		webViewClientMain = new WebViewClientMain(this);
		webview.setWebViewClient(webViewClientMain);

		// Bind javascript
		BibleJavascriptInterface bibleJsInterface = new BibleJavascriptInterface(this);
		webview.addJavascriptInterface(bibleJsInterface, "BibleJsInterface");

	}

	/**
	 * Displays <b>HistoryActivity</b>.
	 */
	public void showHistory() {
		// Request codes 3, 4 and 5 come back through onActivityResult, which opens a returned
		// chapterId.
		if (checkDownloaded()) {
			Intent intent = new Intent(this, HistoryActivity.class);
			intent.putExtra("navigateFrom", "book");
			startActivityForResult(intent, 3);
		}
	}

	/**
	 * Displays <b>BookMarkActivity</b>.
	 */
	public void showBookmark() {
		if (checkDownloaded()) {
			Intent intent = new Intent(this, BookmarkActivity.class);
			intent.putExtra("navigateFrom", "book");
			startActivityForResult(intent, 5);
		}
	}

	/**
	 * Display <b>SearchActivity</b>.
	 */
	public void showSearch() {
		if (checkDownloaded()) {
			Intent intent = new Intent(this, SearchActivity.class);
			// Passes the int screen constant, where history and bookmark pass the string "book".
			intent.putExtra("navigateFrom", AppConsts.SCREEN_MAIN);
			startActivityForResult(intent, 4);

		}
	}

	/**
	 * Displays <b>VersionsActivity</b> for downloading outherways.
	 */
	private void displayVersionDownloadScreen() {

		// Started without a request code, so its result is not handled here.
		Intent intent = new Intent(this, VersionsActivity.class);
		startActivity(intent);

	}

	/**
	 * Applay menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	/**
	 * Implement different menu operation
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Request codes 1, 2 and 6 start the screens whose results onActivityResult handles; every
		// item, including unknown ones, returns true.
		switch (item.getItemId()) {
		case R.id.menu_settings: {
			log.info("Start settings");
			Intent intent = new Intent(this, UserSettingActivity.class);
			startActivityForResult(intent, 1);
			break;
		}

		case R.id.menu_style: {
			log.info("Start style");
			Intent intent = new Intent(this, StyleActivity.class);
			startActivityForResult(intent, 6);
			break;
		}

		case R.id.menu_versions: {
			log.info("Start version");
			Intent intent = new Intent(this, VersionsActivity.class);
			startActivityForResult(intent, 2);
			break;
		}
		case R.id.menu_copyright: {
			log.info("Start copyright");
			Intent intent = new Intent(this, CopyrightActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.menu_maintance: {
			log.info("Start maintain");
			this.maintain();
			break;
		}		
		case R.id.menu_log: {
			this.showLog();
			break;
		}	
		case R.id.menu_help: {
			log.info("Start help");
			Intent intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.menu_donation: {
			this.donate();
			break;
		}
		}

		return true;
	}

	/**
	 * Process the redirecting request
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes: 2 rebuilds the WebView and reloads; 3 to 5 open a chapter on RESULT_OK; 1
		// reapplies settings and reloads the home page; 6 reloads. Code 7 from the chapter screen
		// has no case here.
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 2: {
			initWebView();
			reload();
			break;
		}

		case 3:
		case 4:
		case 5: {

			if (resultCode == RESULT_OK) {

				String chapterId = AppUtil.getIntentStr(data, "chapterId", null);
				// Defaults to 0 when the returned intent lacks navigateFrom.
				int navigateFrom = AppUtil.getIntentInt(data, "navigateFrom", 0);

				if (chapterId != null) {
					goToChapter(chapterId, navigateFrom);
				}
			}
			break;
		}

		case 1: {
			setUserSettings();

			try {
				loadHomePage();
				// The flag is set so that the next reload() call clears the cache and reloads.
				MultiVersionsBibleApp.getInstance().setReloadMainView(true);
			} catch (Exception ex) {
				AppUtil.handleException(ex);
			}
			break;
		}

		case 6: {
			reload();
			break;
		}
		}
	}

	/**
	 * Reload main page when the setting screen is closed
	 */
	private void reload() {
		// Does nothing unless the singleton's flag is set, and resets the flag afterwards, so
		// repeated calls reload only once.
		if (MultiVersionsBibleApp.getInstance().isReloadMainView()) {
			webview.clearHistory();
			webview.clearCache(true);
			webview.reload();
			MultiVersionsBibleApp.getInstance().setReloadMainView(false);
		}
	}

	/**
	 * Set user setting of the main page of display
	 */
	private void setUserSettings() {

		// Fetches the display style from the singleton before the page is reloaded.
		MultiVersionsBibleApp.getInstance().getDisplayStyle();

		// reload the main page
		webview.clearHistory();
		webview.clearCache(true);
		webview.reload();
		// Builds a JavaScript call; for example, Chinese on and English off gives
		// "javascript:changeSetting(true,false,100);".
		String methodName = "javascript:changeSetting(";

		methodName += MultiVersionsBibleApp.getInstance().isLangZh() + "," + MultiVersionsBibleApp.getInstance().isLangEn() + "," + 100 + ");";
		
		webview.loadUrl(methodName);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the WebView's state is written; onCreate restores it.
		webview.saveState(outState);
	}

	/**
	 * goto list book page
	 */
	public void goBackBible() {
		// Posting to the UI thread lets callers on other threads switch the flipper to child 0.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				((ViewFlipper) findViewById(R.id.viewFlipper)).setDisplayedChild(0);

			}
		});
	}

	/**
	 * goto the chapter page
	 * 
	 * @param chapterId
	 *            the selected chapter id.
	 */
	public void goToChapter(String chapterId) {
		// Uses the main screen id as the origin.
		goToChapter(chapterId, screenId);
	}

	/**
	 * goto the chapter page
	 * 
	 * @param chapterId
	 *            selected chapter id
	 */
	public void goToChapter(String chapterId, int navigateFrom) {
		log.info("Start goToChapter");
		
		// Uses request code 7; the chapter screen opens only when a version has been downloaded.
		if (checkDownloaded()) {
			log.info("goToChapter");
			Intent intent = new Intent(this, ChapterActivity.class);
			intent.putExtra("chapterId", chapterId);
			intent.putExtra("navigateFrom", navigateFrom);
			startActivityForResult(intent, 7);
		}
	}

	/**
	 * Check if any bible version is downloaded. If none is, ask the user to
	 * download one.
	 */
	private boolean checkDownloaded() {

		// A download is needed when the local list is missing, its downloaded set is null, or that
		// set is empty.
		boolean needDownload = MultiVersionsBibleApp.getInstance().getBibleVersionListLocal() == null
				|| MultiVersionsBibleApp.getInstance().getBibleVersionListLocal().getDownloadedVersions() == null
				|| MultiVersionsBibleApp.getInstance().getBibleVersionListLocal().getDownloadedVersions().size() == 0;

		if (needDownload) {
			boolean listIsNull = MultiVersionsBibleApp.getInstance().getBibleVersionListLocal() == null;
			boolean versionsIsNull = !listIsNull
					&& MultiVersionsBibleApp.getInstance().getBibleVersionListLocal().getDownloadedVersions() == null;
			// For example, a missing list logs "checkDownloaded need downloadtruefalse0".
			log.info("checkDownloaded need download" + listIsNull + versionsIsNull
					+ (listIsNull || versionsIsNull ? "0"
							: String.valueOf(MultiVersionsBibleApp.getInstance().getBibleVersionListLocal().getDownloadedVersions().size())));
			// The method returns false at once; the OK button later opens the download screen.
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(R.string.txtInformation);
			alertDialog.setMessage(this.getResources().getString(R.string.txtNeedDownload));
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					displayVersionDownloadScreen();

				}
			});

			alertDialog.show();
		}
		return !needDownload;

	}

	/**
	 * Display the title and message provided dialog
	 */
	private void showDialog(int title, String msg) {
		// The OK button always opens the version download screen as well, whatever the message
		// says.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				displayVersionDownloadScreen();
			}
		});

		alertDialog.show();
	}

	public void maintain() {
		// Asks for confirmation before the rebuild in performMaintenance.
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.txtConfirm);
		alertDialog.setMessage(getResources().getText(R.string.txtConfirmRebuild));
		alertDialog.setButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				performMaintenance();
			}
		});

		alertDialog.setButton2("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		alertDialog.show();
	}

	/**
	 * Closes the databases before the folder check and the forced package copy. It then sets the
	 * reload flag so that reload() clears the cache; any exception is printed and shown through
	 * showCheckDialog.
	 */
	public void performMaintenance() {
		SqliteUtil.closeDbs();
		isNewFolder();

		try {
			init(true);
			MultiVersionsBibleApp.getInstance().setReloadMainView(true);
			this.reload();
		} catch (Exception e1) {
			e1.printStackTrace();
			showCheckDialog(e1);
		}

	}

	void loadHomePage() throws Exception {
		// get location
		FileUtil.verifyPackageByFile(homePage);
		// The page is loaded from the working folder, not from the APK assets.
		webview.loadUrl("file:///" + MultiVersionsBibleApp.getInstance().getWorkingFolder() + homePage);
	}
	
	void donate(){
		
		// Started without a request code.
		Intent intent = new Intent(this, DonationGoogleActivity.class);
		startActivity(intent);
		
	}
	
	void showLog(){
		// Opens LogActivity, which shows app.log.
		Intent intent = new Intent(this, LogActivity.class);
		startActivity(intent);
	}

}
