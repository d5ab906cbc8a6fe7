/*
 * Stand-in for Google Play's billing service, which is not rebuilt here: it takes no payment and
 * answers every purchase as not paid.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

public class BillingClient {
	public static final int OK = 0;
	public static final int ITEM_UNAVAILABLE = 4;

	/**
	 * Stays false; only a test may set it, by code among the tests.
	 */
	private static boolean paid = false;

	public BillingClient(Context context) {
	}

	/**
	 * Asks to buy the product; OK when it is paid.
	 */
	public int launchBillingFlow(Activity activity, String productId) {
		return paid ? OK : ITEM_UNAVAILABLE;
	}
}
