/*
 * Stand-in for the in-app billing service (not rebuilt here): answers of an inventory query.
 */
package com.telsarix.msecurity2.inappbilling;

import java.util.ArrayList;

public interface IabListener {
	void ErrorMessage(String message);

	void OnIventory(ArrayList<Purchase> allPurchase);

	void OnIventory(Purchase aPurchase);
}
