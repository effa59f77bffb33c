package com.telsarix.msecurity2.pwdmgr;

import com.telsarix.mobilecommon.Util.EndeMgr.V3MEnDeManager;

public class V3MPasswordManager 
{
	private V3MEnDeManager m_EnDeMgr = null;

	public V3MPasswordManager() 
	{
		m_EnDeMgr = new V3MEnDeManager(3, null);
	}
	
	private boolean checkInvalidPwd(String aPwd) 
	{
		boolean result = false;
		String defineStr = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		
		// Check length
		if (aPwd == null || aPwd.length() < 4 || aPwd.length() > 10) {
			return result;
		}
		// check character
		for (int i=0; i<aPwd.length(); i++) {
			if (-1 == defineStr.indexOf(aPwd.charAt(i))) {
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
		if (true == checkInvalidPwd(aInputPwd)) {
			if (m_EnDeMgr.getAhnMd5FromString(aInputPwd).equals(aPwd)) {
				result = true;
			}
		}

		return result;
	} 

	public String changePwdHash(String aPwd) 
	{
		String resultHash = null;
		if (true == checkInvalidPwd(aPwd)) {
			resultHash = m_EnDeMgr.getAhnMd5FromString(aPwd);
		}
		
		return resultHash;
	}
}
