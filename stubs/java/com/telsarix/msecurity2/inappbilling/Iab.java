/*
 * Stand-in for the in-app billing service (not rebuilt here). It answers unpaid: the inventory
 * is always empty, so there is nothing to consume.
 */
package com.telsarix.msecurity2.inappbilling;

import android.content.Context;

import java.util.ArrayList;

public class Iab {
	public static void queryInventoryAsync(Context aContext, IabListener aListener) {
		aListener.OnIventory(new ArrayList<Purchase>());
	}

	public static void consumeAsync(Purchase aPurchase, Context aContext) {
	}
}
