/*
 * Holds the twelve values parsed from an auth response. Every field starts as null. Each setter
 * stores a trimmed copy and ignores null, so a null argument keeps whatever was stored before.
 * Each getter returns the stored string as is.
 */
package com.telsarix.mobilecommon.UpdateMgmt.TelsaRixAuth;

public class TelsaRixAuthResultValue {
	private String mResultCode 		= null;
	private String mServerDate 		= null;
	private String mExpireDate 		= null;
	
	private String mUpdateURL			= null;
	private String mUpdateURL2			= null;
	private String mProfileVer			= null;
	private String mProfileURL			= null;
	private String mWhiteListVer		= null;
	private String mWhiteListURL		= null;
	
	private String mPatchVer			= null;
	private String mPatchURL			= null;
	private String mMasterURL			= null;
	
	/**
	 * The same pattern is used by every setter: trim strips leading and trailing whitespace, so "
	 * 0 \r" is stored as "0".
	 */
	public void setResultCode(String aResultCode) {
		if(aResultCode != null) {
			this.mResultCode = aResultCode.trim();
		}
	}
	public void setServerDate(String aServerDate) {
		if(aServerDate != null) {
			this.mServerDate = aServerDate.trim();
		}
	}
	public void setExpireDate(String aExpireDate) {
		if(aExpireDate != null) {
			this.mExpireDate = aExpireDate.trim();
		}
	}
	public void setUpdateURL(String aUpdateURL) {
		if(aUpdateURL != null) {
			this.mUpdateURL = aUpdateURL.trim();
		}
	}
	public void setUpdateURL2(String aUpdateURL2) {
		if(aUpdateURL2 != null) {
			this.mUpdateURL2 = aUpdateURL2.trim();
		}
	}
	public void setProfileVersion(String aProfileVer) {
		if(aProfileVer != null) {
			this.mProfileVer = aProfileVer.trim();
		}
	}
	public void setProfileURL(String aProfileURL) {
		if(aProfileURL != null) {
			this.mProfileURL = aProfileURL.trim();
		}
	}
	public void setWhiteListVersion(String aWhiteListVer) {
		if(aWhiteListVer != null) {
			this.mWhiteListVer = aWhiteListVer.trim();
		}
	}
	public void setWhiteListURL(String aWhiteListURL) {
		if(aWhiteListURL != null) {
			this.mWhiteListURL = aWhiteListURL.trim();
		}
	}
	
	public void setPatchVer(String aPatchVer) {
		if(aPatchVer != null) {
			this.mPatchVer = aPatchVer.trim();
		}
	}
	public void setPatchURL(String aPatchURL) {
		if(aPatchURL != null) {
			this.mPatchURL = aPatchURL.trim();
		}
	}
	public void setMasterURL(String aMasterURL) {
		if(aMasterURL != null) {
			this.mMasterURL = aMasterURL.trim();
		}
	}
	
	/**
	 * Returns the value stored by setResultCode, or null if it was never given a non-null value.
	 */
	public String getTelsaRixAuthResultCode() {
		return mResultCode;
	}
	
	public String getServerDate() {
		return mServerDate; 
	}
	
	public String getExpireDate() {
		return mExpireDate;
	}
	
	public String getUpdateURL() {
		return mUpdateURL;
	}
	
	public String getUpdateURL2() {
		return mUpdateURL2;
	}
	
	/**
	 * Returns what setProfileVersion stored.
	 */
	public String getProfileVerion() {
		return mProfileVer;
	}
	public String getProfileURL() {
		return mProfileURL;
	}
	
	/**
	 * Returns what setWhiteListVersion stored.
	 */
	public String getWhiteListVerion() {
		return mWhiteListVer;
	}
	public String getWhiteListURL() {
		return mWhiteListURL;
	}
	
	public String getPatchVer() {
		return mPatchVer;
	}
	public String getPatchURL() {
		return mPatchURL;
	}
	public String getMasterURL() {
		return mMasterURL;
	}
}
