/*
 * Object exposed to the style demo page as ChapterJsInterface; both callable methods have empty
 * bodies, so page calls to them do nothing.
 */
package com.zs.multiversionsbible;

import android.database.Observable;
import android.webkit.JavascriptInterface;


public class StyleJavascriptInterface  extends Observable {
	StyleActivity activity;
	
	public StyleJavascriptInterface(StyleActivity activity) {
		this.activity = activity;
	}

    @JavascriptInterface
    public void versionOnClick(String message) {
    }
    
    @JavascriptInterface
    public void verseOnClick(String verseId, String txtVerseNumberClick) {
    }

}
