/*
 * Stand-in for the in-app billing service (not rebuilt here): an Activity that asks for the
 * inventory once it is created and can't buy anything; a purchase ends in ErrorMessage.
 */
package com.telsarix.msecurity2.inappbilling;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;

public abstract class IabActivity extends Activity {
	public static final String BILLING_UNAVAILABLE = "Billing service unavailable";

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		Iab.queryInventoryAsync(this, new IabListener() {
			public void ErrorMessage(String message) { IabActivity.this.ErrorMessage(message); }

			public void OnIventory(ArrayList<Purchase> allPurchase) { IabActivity.this.OnIventory(allPurchase); }

			public void OnIventory(Purchase aPurchase) { IabActivity.this.OnIventory(aPurchase); }
		});
	}

	protected void purchaseProduct(String aProductId) {
		ErrorMessage(BILLING_UNAVAILABLE);
	}

	protected abstract void OnPurchase(Purchase aPurchase);

	protected abstract void OnIventory(ArrayList<Purchase> allPurchase);

	protected abstract void OnIventory(Purchase aPurchase);

	protected abstract void ErrorMessage(String msg);
}
