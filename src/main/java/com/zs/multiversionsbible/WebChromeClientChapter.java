package com.zs.multiversionsbible;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import org.apache.log4j.Logger;

/**
 * Lets the chapter page's scripts show their dialogs, and logs what they write to the console.
 */
public class WebChromeClientChapter extends WebChromeClient {
	private final Logger log = Logger.getLogger(getClass().getSimpleName());

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		log.debug(consoleMessage.message() + " (" + consoleMessage.sourceId() + ":" + consoleMessage.lineNumber() + ")");
		return true;
	}
}
