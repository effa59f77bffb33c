/*
 * Connects to a query URL through HttpConnectionMgr, reads the response as an INI document with
 * IniParser, and copies nine values from the AUTH_RESULT_TELSARIX section and three from the
 * AUTH_RESULT_AHNPATCH section into a new TelsaRixAuthResultValue. startTelsaRixAuth runs connect
 * then parse. startTelsaRixAuthGetInputStream stops after connecting and hands back the unread
 * stream. Each request builds its own HttpConnectionMgr and IniParser, so calls share no
 * connection or parser state.
 */
package com.telsarix.mobilecommon.UpdateMgmt.TelsaRixAuth;

import com.telsarix.mobilecommon.Util.HttpConnectionMgr;
import com.telsarix.mobilecommon.Util.Parser.IniParser;

import java.io.IOException;
import java.io.InputStream;

/**
 * Fetches an INI-style auth response over HTTP and maps the "Telsarix" and "AhnPatch" sections into
 * a result object.
 */
public class TelsaRixAuthMgr {
	private final String TAG = "MobileCommon/TelsaRixAuthMgr";
	private TelsaRixAuthResultValue mWebAuthResultValue = null;
	
	/**
	 * 인증 URL에 요청하여 응답을 인증 결과값으로 파싱함.
	 * @return 인증 결과값, 실패 시 null.
	 */
	public TelsaRixAuthResultValue startTelsaRixAuth(String aQueryURL) {
		TelsaRixAuthResultValue rval = null;
		
		// A null URL skips the request entirely, so the method returns null without touching the
		// network.
		if (aQueryURL != null) {
			InputStream responseStream = requestHttpRequestAuth(aQueryURL);
			
			// When the connection fails, requestHttpRequestAuth gives null, and parsing is skipped
			// so null is returned.
			if (responseStream != null) {
				rval = getTelsaRixAuthResult(responseStream);
			}
		}

		return rval;
	}

	/**
	 * 인증 URL에 요청하여 응답 스트림을 그대로 반환함.
	 * @return 응답 스트림, 실패 시 null.
	 */
	public InputStream startTelsaRixAuthGetInputStream(String aQueryURL) {
		InputStream rval = null;
		
		// The stream is returned unread and never closed here, so reading and closing it falls to
		// the caller.
		if (aQueryURL != null) {
			InputStream responseStream = requestHttpRequestAuth(aQueryURL);
			
			if (responseStream != null) {
				rval = responseStream;
			}
		}
		
		return rval;
	}

	public TelsaRixAuthResultValue getWebAuthResultValue() {
		return mWebAuthResultValue;
	}

	/**
	 * Returns null only when load throws IOException. Otherwise it always returns a result object,
	 * even if keys are absent.
	 */
	private TelsaRixAuthResultValue getTelsaRixAuthResult(InputStream aInputStream) {
		
		IniParser parser = new IniParser();
		TelsaRixAuthResultValue authResultValue = null;
		
		try {
			parser.load(aInputStream);
		} catch (IOException e) {
			return null;
		}
		
		// These empty strings are all overwritten by the getProperty calls below before any of
		// them is used.
		String AhnResultCode = "";
		String AhnServerDate = "";
		String AhnExpireDate = "";
		String AhnUpdateURL = "";
		String AhnUpdateURL2 = "";
		String AhnProfileVersion = "";
		String AhnProfileURL = "";
		String AhnWhiteListVersion = "";
		String AhnWhiteListURL = "";
		
		String PatchVersion = "";
		String PatchUrl = "";
		String MURL = "";
		
		// Section name comes first, then key. Any value that comes back null leaves the matching
		// field null, because the setters skip null.
		AhnResultCode = parser.getProperty(AuthValue.AUTH_RESULT_TELSARIX, AuthValue.AUTH_RESULT_CODE);
		AhnServerDate = parser.getProperty(AuthValue.AUTH_RESULT_TELSARIX, AuthValue.AUTH_SERVER_DATE);
		AhnExpireDate = parser.getProperty(AuthValue.AUTH_RESULT_TELSARIX, AuthValue.AUTH_EXPIREED_DATE);
		AhnUpdateURL = parser.getProperty(AuthValue.AUTH_RESULT_TELSARIX, AuthValue.AUTH_UPDATE_URL);
		AhnUpdateURL2 = parser.getProperty(AuthValue.AUTH_RESULT_TELSARIX, AuthValue.AUTH_UPDATE_URL2);
		AhnProfileVersion = parser.getProperty(AuthValue.AUTH_RESULT_TELSARIX, AuthValue.AUTH_PROFILE_VER);
		AhnProfileURL = parser.getProperty(AuthValue.AUTH_RESULT_TELSARIX, AuthValue.AUTH_PROFILE_URL);
		AhnWhiteListVersion = parser.getProperty(AuthValue.AUTH_RESULT_TELSARIX, AuthValue.AUTH_WHITELIST_VER);
		AhnWhiteListURL = parser.getProperty(AuthValue.AUTH_RESULT_TELSARIX, AuthValue.AUTH_WHITELIST_URL);
		
		PatchVersion = parser.getProperty(AuthValue.AUTH_RESULT_AHNPATCH, AuthValue.AUTH_PATCH_VER);
		PatchUrl = parser.getProperty(AuthValue.AUTH_RESULT_AHNPATCH, AuthValue.AUTH_PATCH_URL);
		MURL = parser.getProperty(AuthValue.AUTH_RESULT_AHNPATCH, AuthValue.AUTH_MASTER_URL);
		
		// Each setter trims its value before storing it, so surrounding whitespace in the INI
		// values does not reach callers.
		authResultValue = new TelsaRixAuthResultValue();
		authResultValue.setResultCode(AhnResultCode);
		authResultValue.setServerDate(AhnServerDate);
		authResultValue.setExpireDate(AhnExpireDate);
		authResultValue.setUpdateURL(AhnUpdateURL);
		authResultValue.setUpdateURL2(AhnUpdateURL2);
		authResultValue.setProfileVersion(AhnProfileVersion);
		authResultValue.setProfileURL(AhnProfileURL);
		authResultValue.setWhiteListVersion(AhnWhiteListVersion);
		authResultValue.setWhiteListURL(AhnWhiteListURL);
		authResultValue.setPatchVer(PatchVersion);
		authResultValue.setPatchURL(PatchUrl);
		authResultValue.setMasterURL(MURL);

		return authResultValue;
	}
	/**
	 * URL에 연결하여 응답 스트림을 받아옴.
	 * @return 응답 스트림, 연결 실패 시 null.
	 */
	private InputStream requestHttpRequestAuth(String aQueryURL) {
		
		// A new manager per request, so concurrent calls do not share one connection.
		HttpConnectionMgr mgr = new HttpConnectionMgr();		
		InputStream is = null;
		int rval = -1;
		
		rval = mgr.setUrlAndConnection(aQueryURL);

		// Only a negative code is treated as failure. Whatever getInputStreamFromInternet returns
		// after that is passed up unchecked, and startTelsaRixAuth tests it for null.
		if (rval < 0) {
			return null;
		}

		is = mgr.getInputStreamFromInternet();
		
		return is;
	}
}
