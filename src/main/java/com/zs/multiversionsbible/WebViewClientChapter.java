/*
 * Keeps chapter page navigation inside the WebView and, after each page loads, calls the page's
 * JavaScript with the display versions, book label, view height and scale, then scrolls to the
 * chapter's verse anchor when the target verse is after the first.
 */
package com.zs.multiversionsbible;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewClientChapter extends WebViewClient {	
	ChapterActivity chapterActivity = null;

	public WebViewClientChapter(ChapterActivity activity) {
		chapterActivity = activity;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// drop the query part before loading
		int pos = url.indexOf("?");
		// A link such as chapter.htm?x=1 loads chapter.htm; returning true stops the WebView's own
		// handling of the original URL.
		if (pos > -1) {
			url = url.substring(0, pos);
		}
		
		view.loadUrl(url);
		return true;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		String loadUrl = "javascript:androidChapterLoad('"+ MultiVersionsBibleApp.getInstance().getJsDisplayVersions()+ "', '"+
				MultiVersionsBibleApp.getInstance().getBookFullLabel(chapterActivity.objVerseId.getBookNo())+ "', "+ 
				view.getHeight() + ","+ view.getScale()+");";
		view.loadUrl(loadUrl);
		if (chapterActivity.objVerseId.getVerseNo() > 1) {
			loadUrl = "javascript:goToVerse('#verse_"+ chapterActivity.chapterId +"_')";
			view.loadUrl(loadUrl);
		}
	}
}
