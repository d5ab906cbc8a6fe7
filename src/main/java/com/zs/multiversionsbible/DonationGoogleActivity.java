/*
 * Shows a donate button. A click launches the billing flow for the donation product, then shows a
 * thank-you if the returned code equals BillingClient.OK and a failure notice otherwise.
 */
package com.zs.multiversionsbible;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.zs.multiversionsbiblestatic.R;

/**
 * Offers a donation through Google's billing and tells the reader whether it went through.
 */
public class DonationGoogleActivity extends Activity {

	static final String PRODUCT_DONATION = "donation";

	TextView txtDonation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_donation);
		txtDonation = (TextView) findViewById(R.id.txtDonation);
		findViewById(R.id.btnDonate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				donate();
			}
		});
	}

	void donate() {
		// Any response code other than OK shows the failure text.
		int response = new BillingClient(this).launchBillingFlow(this, PRODUCT_DONATION);
		txtDonation.setText(response == BillingClient.OK ? R.string.txtDonationThanks : R.string.txtDonationFailed);
	}
}
