/*
 * Stand-in for the in-app billing service (not rebuilt here): the product that the
 * registration screen sells.
 */
package com.telsarix.msecurity2.inappbilling;

public enum IabProductId {
	SKU_AHNLAB_V3MOBILE2_JP_3Y("v3mobile2_jp_3y");

	private final String mProductId;

	IabProductId(String aProductId) {
		mProductId = aProductId;
	}

	public String getProductId() {
		return mProductId;
	}
}
