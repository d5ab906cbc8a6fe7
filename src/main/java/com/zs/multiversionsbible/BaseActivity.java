package com.zs.multiversionsbible;

import android.app.Activity;
import android.os.Bundle;

import com.zs.multiversionsbible.utils.AppUtil;

/**
 * Base of the reading screens; keeps the id of the screen that opened this one.
 */
public class BaseActivity extends Activity {

	/**
	 * The screen that opened this one, from the intent's "navigateFrom", 0 when not given.
	 */
	protected int navigateFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		navigateFrom = AppUtil.getIntentInt(getIntent(), "navigateFrom", 0);
	}
}
