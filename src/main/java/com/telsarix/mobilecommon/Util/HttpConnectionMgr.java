/*
 * Wraps one HttpURLConnection for a GET download. setUrlAndConnection builds and configures the
 * connection, and getInputStreamFromInternet then connects and hands back the response body. The
 * calls must run in that order because the second uses the connection field the first sets.
 * Failure is signalled by return value (-1 or null) rather than by an exception.
 */
package com.telsarix.mobilecommon.Util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConnectionMgr 
{
	static final String HTTP_REQ_METHOD 			= "GET";
	/**
	 * Used as both the connect timeout and the read timeout.
	 */
	static final int HTTP_CONN_TIMEOUT_MSEC = 20000;
	static final int HTTP_CONN_MAX_RETRY 		= 3;

	static final String HTTP_AUTH_TOKEN  				    = "DQAAA...BLAHBLAHBLAHYOURTOKENHERE"; // 쿠키 필드값
	static final String HTTP_REQ_PROPERTY_FIELD         = "User-agent";
	static final String HTTP_REQ_PROPERTY_VALUE		    = "TelsaRixDownloadManager";
	static final String HTTP_REQ_PROPERTY_COOKIE        = "Cookie";
	static final String HTTP_COOKIE						= "ANDROID=DQAAA...BLAHBLAHBLAHYOURTOKENHERE";

	private HttpURLConnection				mConnection;
	private URL							    mUrl;
	private InputStream 		mInputStream = null;	

	/**
	 * Returns 0 once the request is configured, and -1 if the URL is malformed or the connection
	 * cannot be opened. No request is sent here.
	 */
	public int setUrlAndConnection(String aUrl){
		int result = -1;

		try{
			mUrl = null;
			mUrl = new URL(aUrl);

			mConnection = null;
			mConnection = (HttpURLConnection)mUrl.openConnection();

			mConnection.setRequestMethod(HTTP_REQ_METHOD);
			mConnection.setRequestProperty(HTTP_REQ_PROPERTY_FIELD, HTTP_REQ_PROPERTY_VALUE);
			mConnection.setRequestProperty(HTTP_REQ_PROPERTY_COOKIE, HTTP_COOKIE);

			mConnection.setConnectTimeout(HTTP_CONN_TIMEOUT_MSEC);
			mConnection.setReadTimeout(HTTP_CONN_TIMEOUT_MSEC);

			result = 0;
		}catch(Exception e){
		}

		return result;
	}

	public InputStream getInputStreamFromInternet(){
		int responseCode = 0;
		InputStream retInputStream = null;

		if(mInputStream != null){
			mInputStream = null;
		}

		try{		
			mConnection.connect();
			responseCode = mConnection.getResponseCode();

			// Only status codes 200 through 299 yield the body stream. For example, a 304 or 404
			// returns null, as does any exception from connecting.
			if( (HttpURLConnection.HTTP_OK <= responseCode) && (responseCode < HttpURLConnection.HTTP_MULT_CHOICE) ){
				//200 <= responseCode && responseCode < 300가 아니면 에러 처리를 한다.
				mInputStream = mConnection.getInputStream();
			}else{
				//response code error
				return retInputStream;
			}
		}
		catch(Exception e){
			return retInputStream;	   
		}
		retInputStream = mInputStream;

		return retInputStream;
	}
}
