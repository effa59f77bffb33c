/*
 * Stand-in for the in-app billing service (not rebuilt here): a purchase as the billing
 * service would hand it back.
 */
package com.telsarix.msecurity2.inappbilling;

public class Purchase {
	private final String mSku;
	private final String mToken;
	private final String mOrderId;

	public Purchase(String aSku, String aToken, String aOrderId) {
		mSku = aSku;
		mToken = aToken;
		mOrderId = aOrderId;
	}

	public String getSku() { return mSku; }

	public String getToken() { return mToken; }

	public String getOrderId() { return mOrderId; }

	@Override
	public String toString() {
		return "Purchase{sku=" + mSku + ", orderId=" + mOrderId + "}";
	}
}
