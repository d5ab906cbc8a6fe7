package com.zs.multiversionsbible;

import android.os.Bundle;

/**
 * Shows the help page of the assets.
 */
public class HelpActivity extends CopyrightActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		pageName = "Help.htm";
		super.onCreate(savedInstanceState);
	}
}
