package com.zs.multiversionsbible;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zs.multiversionsbible.model.BibleStruc;
import com.zs.multiversionsbible.model.BibleVersionItem;
import com.zs.multiversionsbible.model.BibleVersionList;
import com.zs.multiversionsbible.model.BookStruc;
import com.zs.multiversionsbible.utils.AppUtil;
import com.zs.multiversionsbible.utils.FileUtil;
import com.zs.multiversionsbiblestatic.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Scanner;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * The application: holds what the screens share, the working folder, the version list, the book
 * structure and the reader's display settings.
 */
public class MultiVersionsBibleApp extends Application {

	private static MultiVersionsBibleApp instance;

	private final Logger log = Logger.getLogger(getClass().getSimpleName());

	/**
	 * Open databases by file name, kept by SqliteUtil.
	 */
	public Hashtable<String, SQLiteDatabase> openedDbs = new Hashtable<String, SQLiteDatabase>();

	public int errorCount = 0;

	/**
	 * Set when a change asks the chapter screen to drop its cached pages.
	 */
	public boolean isReloadChapterView = false;

	/**
	 * True from the app's start until the main screen has checked the working folder.
	 */
	private boolean fromApp = true;

	private boolean reloadMainView = false;

	private boolean abbreviatedBookName = false;

	private BibleVersionList bibleVersionListLocal;

	private BibleStruc bibleStruc;

	public static MultiVersionsBibleApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		try {
			Logger root = Logger.getRootLogger();
			root.removeAllAppenders();
			root.addAppender(new FileAppender(new PatternLayout("%d %-5p [%c] %m%n"),
					new File(getFilesDir(), LogActivity.fileName).getPath()));
		} catch (IOException e) {
			e.printStackTrace();
		}
		log.info("App start");
	}

	public SharedPreferences getPref() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	/**
	 * The folder stored under workDir, ending with a separator; null before one is chosen.
	 */
	public String getWorkingFolder() {
		String folder = getPref().getString("workDir", "");
		if (folder.equals("")) {
			return null;
		}
		return folder.endsWith(File.separator) ? folder : folder + File.separator;
	}

	public void setWorkingFolder(String folder) {
		getPref().edit().putString("workDir", folder.endsWith(File.separator) ? folder : folder + File.separator).commit();
	}

	public AppUtil.StorageType getStorageType() {
		return AppUtil.StorageType.valueOf(getPref().getString("storageType", AppUtil.StorageType.UNDEFINE.toString()));
	}

	/**
	 * The version list of the working folder, loaded on first use; null while it can't be read.
	 */
	public BibleVersionList getBibleVersionListLocal() {
		if (bibleVersionListLocal == null) {
			bibleVersionListLocal = AppUtil.loadLocalBibleVersionList(this);
		}
		return bibleVersionListLocal;
	}

	public void setBibleVersionListLocal(BibleVersionList bibleVersionList) {
		bibleVersionListLocal = bibleVersionList;
	}

	/**
	 * The local version list, or an empty one while there is none; its versions are never null.
	 */
	public BibleVersionList getNotNullBibleVersionList() {
		BibleVersionList list = getBibleVersionListLocal();
		if (list == null) {
			list = new BibleVersionList();
		}
		if (list.getBibleVersions() == null) {
			list.setBibleVersions(new ArrayList<BibleVersionItem>());
		}
		return list;
	}

	/**
	 * The 66 books, read once from BibleStruc.js in the working folder; the file holds them as a
	 * JavaScript object so that the home pages can use it too.
	 */
	public BibleStruc getBibleStruc() {
		if (bibleStruc == null) {
			try {
				File file = FileUtil.getCheckFile(this, "BibleStruc.js", "BibleStruc.js");
				Scanner scanner = new Scanner(file, "UTF-8");
				String js = scanner.useDelimiter("\\A").next();
				scanner.close();
				bibleStruc = new Gson().fromJson(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1), BibleStruc.class);
			} catch (Exception e) {
				AppUtil.handleException(e);
			}
		}
		return bibleStruc;
	}

	/**
	 * The book's names of the given kind ("" for full, "Short" for abbreviated) in the languages
	 * that the settings turn on, or its BookName when both are off.
	 */
	private String bookLabel(int bookNo, String kind) {
		BookStruc book = getBibleStruc().books.get(bookNo - 1);
		String label = "";
		if (isLangZh()) {
			label = book.BookDisplayNames.get("zh" + kind);
		}
		if (isLangEn()) {
			label = (label + " " + book.BookDisplayNames.get("en" + kind)).trim();
		}
		return label.equals("") ? book.BookName : label;
	}

	public String getBookFullLabel(int bookNo) {
		return bookLabel(bookNo, "");
	}

	public String getAbbreviatedBookLabel(int bookNo) {
		return bookLabel(bookNo, "Short");
	}

	/**
	 * Abbreviated while the short home page is in use.
	 */
	public String getBookLabel(int bookNo) {
		return abbreviatedBookName ? getAbbreviatedBookLabel(bookNo) : getBookFullLabel(bookNo);
	}

	public void setAbbreviatedBookName(boolean abbreviatedBookName) {
		this.abbreviatedBookName = abbreviatedBookName;
	}

	public boolean isLangZh() {
		return getPref().getBoolean("isLangZh", true);
	}

	public boolean isLangEn() {
		return getPref().getBoolean("isLangEn", true);
	}

	public String getDisplayStyle() {
		return getPref().getString("displayStyle", "Default");
	}

	/**
	 * The Dark display style gets the dark theme, the others the light one.
	 */
	public void setTheme(Activity activity) {
		activity.setTheme("Dark".equals(getDisplayStyle()) ? android.R.style.Theme_Holo : android.R.style.Theme_Holo_Light);
	}

	/**
	 * Codes of the versions that the chapter page shows, joined by commas; empty shows them all.
	 */
	public String getJsDisplayVersions() {
		return getPref().getString("displayVersions", "");
	}

	public void setDisplayVersions(String displayVersions) {
		getPref().edit().putString("displayVersions", displayVersions).commit();
	}

	public void removeDisplayVersion(String code) {
		ArrayList<String> codes = new ArrayList<String>();
		for (String displayed : getJsDisplayVersions().split(",")) {
			if (!displayed.equals(code) && !displayed.equals("")) {
				codes.add(displayed);
			}
		}
		setDisplayVersions(TextUtils.join(",", codes));
	}

	/**
	 * Chapters are kept as HTML files in the working folder unless the setting turns it off.
	 */
	public boolean isCreatingHtmlFile() {
		return getPref().getBoolean("isCreatingHtmlFile", true);
	}

	public boolean isFromApp() {
		return fromApp;
	}

	public void setFromApp(boolean fromApp) {
		this.fromApp = fromApp;
	}

	public boolean isReloadMainView() {
		return reloadMainView;
	}

	public void setReloadMainView(boolean reloadMainView) {
		this.reloadMainView = reloadMainView;
	}

	/**
	 * The version server's root addresses, tried in turn; a setting in res/values/settings.xml.
	 */
	public String[] getVersionListRootUrls() {
		return getResources().getStringArray(R.array.versionListRootUrls);
	}

	/**
	 * The version list's file on each root address, in the same order.
	 */
	public String[] getVersionListJsonFiles() {
		return getResources().getStringArray(R.array.versionListJsonFiles);
	}
}
