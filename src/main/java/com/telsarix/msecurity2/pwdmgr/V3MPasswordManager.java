/*
 * Validates password text against length bounds and an allowed-character set, then hashes it with
 * getAhnMd5FromString so a stored hash can be produced or matched.
 */
package com.telsarix.msecurity2.pwdmgr;

import com.telsarix.mobilecommon.Util.EndeMgr.V3MEnDeManager;
import com.telsarix.msecurity2.main.V3MCommon;

public class V3MPasswordManager 
{
	private V3MEnDeManager m_EnDeMgr = null;

	public V3MPasswordManager() 
	{
		m_EnDeMgr = new V3MEnDeManager(V3MEnDeManager.ENDEMGR_AESHASH, null);
	}
	
	/**
	 * Returns false for null, for a length outside PWDMGR_MIN_LENGTH..PWDMGR_MAX_LENGTH inclusive,
	 * or for any character that PWDMGR_STRING_DEFINE does not contain.
	 */
	private boolean checkValidPwd(String aPwd) 
	{
		boolean result = false;
		String defineStr = V3MCommon.PWDMGR_STRING_DEFINE;
		
		// Check length
		if (aPwd == null || aPwd.length() < V3MCommon.PWDMGR_MIN_LENGTH || aPwd.length() > V3MCommon.PWDMGR_MAX_LENGTH) {
			return result;
		}
		// check character
		for (int i=0; i<aPwd.length(); i++) {
			if (V3MCommon.PWDMGR_NOFOUND_VALUE == defineStr.indexOf(aPwd.charAt(i))) {
				return result;
			}
		}
		
		return true;
	}
	
	public boolean comparePwd(String aPwd, String aInputPwd) 
	{
		boolean result = false;
		
		if (aPwd == null || aInputPwd == null) {
			return result;
		}
		
		// check valid input pass
		if (true == checkValidPwd(aInputPwd)) {
			// aPwd is the stored hash, and only a valid input is hashed and compared with it.
			if (m_EnDeMgr.getAhnMd5FromString(aInputPwd).equals(aPwd)) {
				result = true;
			}
		}

		return result;
	} 

	public String changePwdHash(String aPwd) 
	{
		String resultHash = null;
		if (true == checkValidPwd(aPwd)) {
			// Stays null for an invalid password, so callers must check before storing.
			resultHash = m_EnDeMgr.getAhnMd5FromString(aPwd);
		}
		
		return resultHash;
	}
}
