package com.zs.multiversionsbible;

import android.webkit.JavascriptInterface;

/**
 * Object given to the chapter page as ChapterJsInterface; the page calls it off the UI thread.
 */
public class ChapterJavascriptInterface {
	ChapterActivity activity;

	public ChapterJavascriptInterface(ChapterActivity activity) {
		this.activity = activity;
	}

	/**
	 * @param message the codes of the versions to show, joined by commas
	 */
	@JavascriptInterface
	public void versionOnClick(String message) {
		MultiVersionsBibleApp.getInstance().setDisplayVersions(message);
	}

	/**
	 * @param verseId the verse's id with its version, e.g. "01_002_003_KJV"
	 * @param txtVerseNumberClick the verse's text
	 */
	@JavascriptInterface
	public void verseOnClick(final String verseId, final String txtVerseNumberClick) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.verseOnClick(verseId, txtVerseNumberClick);
			}
		});
	}
}
