package com.zs.multiversionsbible;

public class WebViewUtil {

	// Returns the value of the named parameter in the url, or "" if it is absent
	public static String getUrlParam(String url, String paramName) {
		String findFor = paramName + "=";
		String paramValue = "";
		int pos = url.indexOf(findFor);
		
		if (pos > -1) {
			paramValue = url.substring(pos + findFor.length());
			int posEnd = paramValue.indexOf("&");
			if (posEnd < 0) posEnd = paramValue.length();
			paramValue = paramValue.substring(0, posEnd);
		}
		
		return paramValue;
	}
	
}
