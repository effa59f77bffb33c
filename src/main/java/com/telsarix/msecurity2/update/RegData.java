/*
 * Holds the user's registration inputs for one authentication request. RegMakeQuery reads the
 * license key and, depending on the formal state, either the contact fields or the in-app purchase
 * fields.
 */
package com.telsarix.msecurity2.update;

public class RegData {
	private String mLicenseKey = null;
	private String mUserName = null;
	/**
	 * Sent as the chnname query value.
	 */
	private String mUserKana = null;
	private String mUserEmail = null;	
	private String mPhoneNumber = null;
	/**
	 * The three in-app fields are sent only when the formal state is AUTH_STATE_INAPPPURCHASE.
	 */
	private String mInAppId = null;
	private String mInAppToken = null;
	private String mInAppOrder = null;
	/**
	 * Defaults to 0, which equals RegValue.AUTH_STATE_LICENSE, so the contact fields are sent
	 * unless another state is set.
	 */
	private int mFormalState = 0;
	
	public void setLicenseKey(String aLicenseKey) {
		mLicenseKey = aLicenseKey;
	}

	public void setUserName(String aUserName) {
		mUserName = aUserName;
	}

	public void setUserKana(String aUserKana) {
		mUserKana = aUserKana;
	}

	public void setUserEmail(String aUserEmail) {
		mUserEmail = aUserEmail;
	}

	public void setPhoneNumber(String aPhoneNumber) {
		mPhoneNumber = aPhoneNumber;
	}
	
	public void setInAppId(String aInAppId) {
		mInAppId = aInAppId;
	}
	
	public void setInAppToken(String aInAppToken) {
		mInAppToken = aInAppToken;
	}
	
	public void setInAppOrder(String aInAppOrder) {
		mInAppOrder = aInAppOrder;
	}
	
	public void setFormalState(int aFormalState) {
		mFormalState = aFormalState;
	}
	
	public String getLicenseKey() {
		return mLicenseKey;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getUserKana() {
		return mUserKana;
	}
	
	public String getUserEmail() {
		return mUserEmail;
	}	
	
	public String getPhoneNumber() {
		return mPhoneNumber;
	}
	
	public String getInAppId() {
		return mInAppId;
	}
	
	public String getInAppToken() {
		return mInAppToken;
	}
	
	public String getInAppOrder() {
		return mInAppOrder;
	}
	
	public int getFormalState() {
		return mFormalState;
	}
}
