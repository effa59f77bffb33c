package com.telsarix.mobilecommon.UpdateMgmt.TelsaRixAuth;

import android.os.Build;
import android.util.Base64;

import com.telsarix.mobilecommon.Util.EndeMgr.V3MBase64;
import com.telsarix.mobilecommon.Util.EndeMgr.V3MEnDeManager;

import java.net.URLEncoder;

/**
 * Builds the authentication request URL. Plain fields are URL encoded one by one. Device ID,
 * license key and any extra data fields are collected separately, encrypted as a single block, and
 * sent as the "data" parameter. The encryption type and key are chosen per instance.
 */
public abstract class CommMakeQuery {	
	private final String TAG = "MobileCommon/MakeQuery";
	
	final String QUERY_QUESTION_MARK  = "?";
	final String QUERY_AMPERSAND 				= "&";	
	
	final String DEVICE_MODEL_FILELD   	= "model=";
	final String OS_VERSION_FIELD 			= "osver=";
	final String PRODUCT_CODE_FIELD   	= "prod=";
	final String PRODUCT_SUBCODE_FIELD  = "subprod=";
	final String PRODUCT_VERSION_FIELD  = "ver=";
	final String DEVICE_ID_FIELD   	= "did=";	
	final String DATA_FIELD = "data=";
	final String LIC_KEY_FIELD				= "licensekey=";
	final String DEVICE_OPERATOR_FIELD  = "oper=";	
	final String ENGINE_VERSION_FIELD   = "ev=";
	
	final String PRODUCT_LAST_SCAN_FIELD   = "lsd";
	final String PRODUCT_LAST_UPDATE_FIELD = "lud";
	
	final String PRODUCT_RTS_STATE_FIELD = "ar=";
	
	final String BUILD_NUMBER_FIELD = "bu=";	
	
	// 2 = SEED, 4 = AES
	private int mEncryptType = 2;
	private String mEncryptKey = null;
	
	/**
	 * 
	 * Constructor
	 * 
	 * @param aEncryptType encryption type of the data field (2 = SEED, 4 = AES)
	 * @param aEncryptKey key used for AES encryption
	 * 
	 */
	public CommMakeQuery(int aEncryptType, String aEncryptKey) {
		mEncryptType = aEncryptType;
		mEncryptKey = aEncryptKey;
	}	
	
	/**
	 * 
	 * Get Authentication server URL
	 * 
	 * @return Authentication serverURL String. 
	 * 
	 */
	abstract public String getAuthServerURL();
	
	/**
	 * 
	 * Get product code. 
	 * 
	 * ex) mobile  
	 * 
	 * @return Product Code String
	 * 
	 */
	abstract public String getProductCode();
	
	/**
	 * 
	 * Get product sub code. 
	 * 
	 * @return ProductSubcode String
	 * 
	 */
	abstract public String getProductSubCode();
	
	/**
	 * 
	 * Get product Version. 
	 * 
	 * ex) 3.0.0.34
	 * 
	 * @return ProductVersion String
	 * 
	 */
	abstract public String getProductVersion();
	
	/**
	 * 
	 * Get Model name of the device. 
	 * 
	 * ex) SHV-E110S  
	 * 
	 * @return Device Model String
	 * 
	 */
	abstract public String getDeviceModelName();
	
	/**
	 * 
	 * Get OS Version of the device. 
	 * 
	 * ex) 3.0.1  
	 * 
	 * @return Device Version String
	 * 
	 */
	abstract public String getDeviceOSVersion();
	
	/**
	 * 
	 * Get Network operator  
	 * 
	 * ex) OLLEH  
	 * 
	 * @return OPERATOR String
	 * 
	 */
	abstract public String getProductOperatorNumber();
	
	/**
	 * 
	 * Get product Engine Version  
	 * 
	 * ex) 0.0.0.0  
	 * 
	 * @return Engine Version String
	 * 
	 */
	abstract public String getProductEngineVersion();
	
	/**
	 * 
	 * Get product last scan date and time  
	 * 
	 * ex) 2011/09/28 12:59:50  
	 * 
	 * @return Last Scan String
	 * 
	 */
	abstract public String getProductLastScan();
	
	/**
	 * 
	 * Get product last engine update date and time   
	 * 
	 * ex) 2011/09/28 12:59:50  
	 * 
	 * @return Last Engine Update String
	 * 
	 */
	abstract public String getProductLastEngUpdate();
	
	/**
	 * 
	 * Get product Realtime Scan Setting State  
	 * 
	 * ex) 1  
	 * 
	 * @return Realtime Scan state String
	 * 
	 */
	abstract public String getRTSState();
	
	/**
	 * 
	 * Get product build number  
	 * 
	 * ex) 123  
	 * 
	 * @return Build number String
	 * 
	 */
	abstract public String getProductBuildNumber();
	
	/**
	 * 
	 * Add product related query
	 * 
	 * @return variable length query String
	 * 
	 */	
	abstract public String addProductQuery();
	
	/**
	 * 
	 * Get Device ID value 
	 * 
	 * ex) 1234567890
	 * 
	 * @return Device ID number String
	 * 
	 */
	abstract public String getDeviceID();
	
	/**
	 * 
	 * Get product unique license number
	 * 
	 * ex) 12312-12312-12312
	 * 
	 * @return License number String
	 * 
	 */
	abstract public String getProductLicenseKey();
	
	/**
	 * 
	 * Add related data query
	 * 
	 * @return variable length query String
	 * 
	 */
	abstract public String addProductDataQuery();
	
	/**
	 * 
	 * Create Query string for Network and Server Transmission
	 * 
	 * @return Query string for Server Transmission 
	 * 
	 */
	public String getRequestAuthQuery() {
		StringBuilder openFieldQuery = new StringBuilder();
		StringBuilder dataFieldQuery = new StringBuilder();
		String ret = null;
		
		
		// create open field query
		ret = getAuthServerURL();
		// When the URL is null, no '?' is written, and the result starts directly with the first
		// field.
		if ( ret != null ) {
			openFieldQuery.append(ret);
			openFieldQuery.append(QUERY_QUESTION_MARK);
		}
		
		ret = getProductCode();
		if ( ret != null ) {
			openFieldQuery.append(PRODUCT_CODE_FIELD);
			openFieldQuery.append(getURLEncoder(ret));
			openFieldQuery.append(QUERY_AMPERSAND);
		}
		ret = getProductSubCode();
		if (ret != null ) {
			openFieldQuery.append(PRODUCT_SUBCODE_FIELD);
			openFieldQuery.append(getURLEncoder(ret));
			openFieldQuery.append(QUERY_AMPERSAND);
		}
		ret = getProductVersion();
		if (ret != null ) {
			openFieldQuery.append(PRODUCT_VERSION_FIELD);
			openFieldQuery.append(getURLEncoder(ret));
			openFieldQuery.append(QUERY_AMPERSAND);
		}
		ret = getDeviceModelName();
		if (ret != null ) {
			openFieldQuery.append(DEVICE_MODEL_FILELD);
			openFieldQuery.append(getURLEncoder(ret));
			openFieldQuery.append(QUERY_AMPERSAND);
		}
		ret = getDeviceOSVersion();
		if (ret != null ) {
			openFieldQuery.append(OS_VERSION_FIELD);
			openFieldQuery.append(getURLEncoder(ret));
			openFieldQuery.append(QUERY_AMPERSAND);
		}
		ret = getProductOperatorNumber();
		if (ret != null ) {
			openFieldQuery.append(DEVICE_OPERATOR_FIELD);
			openFieldQuery.append(getURLEncoder(ret));
			openFieldQuery.append(QUERY_AMPERSAND);
		}
		ret = getProductEngineVersion();
		if (ret != null) {
			openFieldQuery.append(ENGINE_VERSION_FIELD);
			openFieldQuery.append(getURLEncoder(ret));
			openFieldQuery.append(QUERY_AMPERSAND);
		}
		ret = getProductLastScan();
		if (ret != null) {
			// Unlike the other field names, this constant has no trailing '='. The encoded value
			// therefore follows "lsd" directly, for example "lsd2011%2F09%2F28+12%3A59%3A50&".
			openFieldQuery.append(PRODUCT_LAST_SCAN_FIELD);
			openFieldQuery.append(getURLEncoder(ret));
			openFieldQuery.append(QUERY_AMPERSAND);
		}
		ret = getProductLastEngUpdate();
		if (ret != null) {
			openFieldQuery.append(PRODUCT_LAST_UPDATE_FIELD);
			openFieldQuery.append(getURLEncoder(ret));
			openFieldQuery.append(QUERY_AMPERSAND);
		}
		ret = getRTSState();
		if (ret != null) {
			openFieldQuery.append(PRODUCT_RTS_STATE_FIELD);
			openFieldQuery.append(getURLEncoder(ret));
			openFieldQuery.append(QUERY_AMPERSAND);
		}
		ret = getProductBuildNumber();
		if(ret !=null){
			openFieldQuery.append(BUILD_NUMBER_FIELD);
			openFieldQuery.append(getURLEncoder(ret));
			openFieldQuery.append(QUERY_AMPERSAND);		
		}
		// Whatever this returns is appended verbatim, with no encoding and no separator added. It
		// should end with '&' so that "data=" starts a new parameter.
		ret = addProductQuery();
		if ( ret != null ) {
			openFieldQuery.append(ret);
		}
		
		// create data field query

		openFieldQuery.append(DATA_FIELD);
		
		ret = getDeviceID();
		if ( ret != null ) {
			dataFieldQuery.append(DEVICE_ID_FIELD);
			dataFieldQuery.append(ret);
			dataFieldQuery.append(QUERY_AMPERSAND);								
		}
		
		ret = getProductLicenseKey();
		if ( ret != null ) {
			dataFieldQuery.append(LIC_KEY_FIELD);
			dataFieldQuery.append(ret);
			dataFieldQuery.append(QUERY_AMPERSAND);								
		}		
		
		// Appended as is before the whole data string is encoded. Any separators it needs must
		// already be inside the returned string.
		ret = addProductDataQuery();
		if ( ret != null ) {
			dataFieldQuery.append(ret);
		}
			
		// The data query is URL encoded before encryption, so the server must decrypt first and
		// URL decode second. The encrypted result is encoded again inside encryptDataQuery. Device
		// ID and license key are appended raw above because this single pass covers them.
		ret = encryptDataQuery(getURLEncoder(dataFieldQuery.toString()));
		if ( ret != null ) {
			openFieldQuery.append(ret);
		}
		
		return openFieldQuery.toString();
	}
	
	/**
	 * Produces the value placed after "data=": the bytes from the chosen cipher are Base64
	 * encoded, then URL encoded. This is needed because raw Base64 output can hold '+', '/', '='
	 * and line breaks, which would otherwise break the query string. Returns null if an exception
	 * is thrown during encoding.
	 */
	private String encryptDataQuery(String aDataQuery) {
		byte[] ecryptStr = null;

		// The type is fixed by the constructor and selects the cipher. Type 2 ignores mEncryptKey;
		// type 4 uses it. Any other value leaves ecryptStr null.
		switch (mEncryptType) {
			case 2 :
				V3MEnDeManager encryptSeedMgr = new V3MEnDeManager(2, null);
				ecryptStr = encryptSeedMgr.getAhnSeedEncryptFromString(aDataQuery);
				break;

			case 4 :
				V3MEnDeManager encryptAES128Mgr = new V3MEnDeManager(4, mEncryptKey);
				ecryptStr = encryptAES128Mgr.getAhnAesEncryptFromByteAndStringKey(aDataQuery.getBytes());					
				break;

			default :
				// unknown type: nothing is encrypted and no data value is produced
				break;
		}
		
		String ret = null;
		try {
			// Below API level 8 the platform Base64 class is unavailable, so V3MBase64 is used
			// with flag 0 instead. Both branches then apply the same URL encoding.
			if(Build.VERSION.SDK_INT >= 8) {
				ret = Base64.encodeToString(ecryptStr, Base64.DEFAULT );
				ret = URLEncoder.encode(ret, "utf-8");
			} else {
				ret = V3MBase64.encodeToString(ecryptStr, 0);
				ret = URLEncoder.encode(ret, "utf-8");
			}
		} catch (Exception e) {

		}
		
		return ret;
	}
	
	/**
	 * Encodes a value as UTF-8 form data, so a space becomes '+' and '/' becomes "%2F". Returns
	 * null if encoding throws. Since StringBuilder.append writes null as "null", that text would
	 * then appear in the query.
	 */
	private String getURLEncoder(String aSrcStr) {
		String ret = null;
		try {
			ret = URLEncoder.encode(aSrcStr, "utf-8");
		} catch(Exception e) {
			
		}
		return ret;
	}
}
