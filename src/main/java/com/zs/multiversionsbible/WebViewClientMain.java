/*
 * Loads clicked links in the same WebView without their query strings and, after each page
 * finishes, passes the current display settings to the page's JavaScript. The stored query part is
 * null until the first intercepted link, so androidOnLoad runs only for the start pages before any
 * link is followed, while changeSetting runs after every page.
 */
package com.zs.multiversionsbible;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewClientMain extends WebViewClient {	
	MainActivity mainActivity = null;
	protected String parameterPart = null;
	String showingVersions = null;
	String histories = null;
	
	public WebViewClientMain(MainActivity activity) {
		mainActivity = activity;
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		int pos = url.indexOf("?");
		// Set to "" even when there is no query, which turns off the androidOnLoad call for every
		// later page.
		parameterPart = "";
		if (pos > -1) {
			parameterPart = url.substring(pos, url.length());
			url = url.substring(0, pos);
		}
		
		view.loadUrl(url);
		
		return true;
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		url.indexOf("_All.htm");
		
		if (parameterPart==null && (url.indexOf("MultiVersionBible.htm")>-1 || url.indexOf("MultiVersionBibleShort.htm")>-1) ) {
			view.loadUrl("javascript:androidOnLoad('"+ MultiVersionsBibleApp.getInstance().getJsDisplayVersions()+ "','"+ 
				MultiVersionsBibleApp.getInstance().getDisplayStyle()+"','"+ 
				mainActivity.OldTestamentDisplay +"','"+ 
				mainActivity.NewTestamentDisplay + "');");
		}
		
		// The language flags go in as bare booleans and the style as a quoted string.
		view.loadUrl("javascript:changeSetting("+ MultiVersionsBibleApp.getInstance().isLangZh() +","+ 
				MultiVersionsBibleApp.getInstance().isLangEn() +",'"+ 
				MultiVersionsBibleApp.getInstance().getDisplayStyle() +"');");
	}
}
