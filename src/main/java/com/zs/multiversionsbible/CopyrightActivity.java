/*
 * Loads an HTML page from the app's assets into a WebView whose links stay inside it. Subclasses
 * choose the page by setting pageName before calling onCreate.
 */
package com.zs.multiversionsbible;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.zs.multiversionsbiblestatic.R;

/**
 * Shows the copyright page of the assets.
 */
public class CopyrightActivity extends Activity {

	protected String pageName = "Copyright.htm";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_copyright);
		WebView webview = (WebView) findViewById(R.id.webViewCopyright);
		webview.setWebViewClient(new WebViewClientBase(this));
		webview.loadUrl("file:///android_asset/" + pageName);
	}
}
