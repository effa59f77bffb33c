/*
 * Stand-in for the in-app billing service (not rebuilt here). It answers unpaid: the inventory
 * is empty and a purchase can't be made. Only a test's own call to setInventory puts a purchase
 * in it.
 */
package com.telsarix.msecurity2.inappbilling;

import android.content.Context;

import java.util.ArrayList;

public class Iab {
	private static final ArrayList<Purchase> sInventory = new ArrayList<Purchase>();

	/** For tests only: the purchases that the next inventory queries answer. */
	public static synchronized void setInventory(ArrayList<Purchase> aPurchases) {
		sInventory.clear();
		sInventory.addAll(aPurchases);
	}

	public static void queryInventoryAsync(Context aContext, IabListener aListener) {
		ArrayList<Purchase> owned;
		synchronized (Iab.class) {
			owned = new ArrayList<Purchase>(sInventory);
		}
		aListener.OnIventory(owned);
		for (Purchase purchase : owned) {
			aListener.OnIventory(purchase);
		}
	}

	public static synchronized void consumeAsync(Purchase aPurchase, Context aContext) {
		sInventory.remove(aPurchase);
	}
}
