package com.zs.multiversionsbible;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.zs.multiversionsbible.utils.FileUtil;
import com.zs.multiversionsbiblestatic.R;

import java.io.File;

public class LogActivity extends Activity {
	
	static final String fileName = "app.log";
	WebView webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_copyright);
		try {
			// A failed copy is swallowed so that the page still loads whatever file is already
			// present.
			FileUtil.copyNoExistFile(this.getBaseContext(), fileName, fileName);
		} catch (Exception ex) {
			//ignore
		}
	
		webview = (WebView) findViewById(R.id.webViewCopyright);
		
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(getFilesDir().getPath()).append(File.separator);
		webview.loadUrl("file:///" + stringBuffer.toString() + fileName);
	}


}
