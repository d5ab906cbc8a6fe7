package com.zs.multiversionsbible;

import android.webkit.JavascriptInterface;

/**
 * Object given to the home page as BibleJsInterface. The page calls it off the UI thread, so the
 * calls that open screens are handed on to it.
 */
public class BibleJavascriptInterface {
	MainActivity activity;

	public BibleJavascriptInterface(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * @param chapterId the chapter picked, in VerseId's form, e.g. "01_002"
	 */
	@JavascriptInterface
	public void goToChapter(final String chapterId) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.goToChapter(chapterId);
			}
		});
	}

	@JavascriptInterface
	public void showHistory() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.showHistory();
			}
		});
	}

	@JavascriptInterface
	public void showBookmark() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.showBookmark();
			}
		});
	}

	@JavascriptInterface
	public void showSearch() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.showSearch();
			}
		});
	}

	@JavascriptInterface
	public void goBackBible() {
		activity.goBackBible();
	}

	/**
	 * @param display the CSS display of the Old Testament's books, "none" while it is hidden
	 */
	@JavascriptInterface
	public void setOldTestamentDisplay(String display) {
		activity.OldTestamentDisplay = display;
	}

	@JavascriptInterface
	public void setNewTestamentDisplay(String display) {
		activity.NewTestamentDisplay = display;
	}
}
