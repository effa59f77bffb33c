/*
 * Overrides MakeQuery's getters to provide device details, the server address from the ams.dsr
 * file in the files directory, and registration data from a RegData. addProductQuery and
 * addProductDataQuery encode the formal state and the user or purchase fields, while several
 * product status getters return null.
 */
package com.telsarix.msecurity2.update;

import android.content.Context;

import com.telsarix.mobilecommon.UpdateMgmt.TelsaRixAuth.MakeQuery;
import com.telsarix.mobilecommon.Util.DevicesInfo;
import com.telsarix.mobilecommon.Util.Internal.ProductInfo;

public class RegMakeQuery extends MakeQuery {
	private final String PRODUCE_CODE = "0x8b";	// ENT Client Code

	private final String HTTP_DST_SERVER = "AMS_DST_SERVER";
	private final String COUNTRY_CODE = "81";
	private final String AMS_DSR_FILE = "ams.dsr";
	private final String SLASH = "/";

	private final String FORMAL = "formal=";
	private final String PHONE = "phone=";
	private final String CHNNAME = "chnname=";
	private final String NAME = "name=";
	private final String EMAIL = "email=";
	private final String INAPPID = "inappid=";
	private final String INAPPTOKEN = "inapptoken=";
	private final String INAPPORDER = "inapporder=";
	private final String HTTP_QUERY_AND = "&";
	
	private Context mContext = null;
	private RegData mRegData = null;

	public RegMakeQuery(Context aCtx, RegData aRegData) 
	{
		mContext = aCtx;
		mRegData = aRegData;
	}

	@Override
	public String getAuthServerURL() 
	{
		String result = null;
		// The server address is looked up in ams.dsr under AMS_DST_SERVER with country code 81.
		// ams.dsr is the file that InitializingData keeps out of its cleanup.
		String privatePath = mContext.getFilesDir().getAbsolutePath() + SLASH + AMS_DSR_FILE;
		
		if (privatePath != null ) {
			result = ProductInfo.getAuthServerURL(privatePath, HTTP_DST_SERVER, COUNTRY_CODE, null);
		}

		return result;
	}

	@Override
	public String getDeviceModelName() { return DevicesInfo.getModelName(true); }

	@Override
	public String getDeviceOSVersion() { return DevicesInfo.getAndroidOSVersion(); }

	@Override
	public String getDeviceID() { return getDeviceIDValue(); }

	@Override
	public String getProductVersion() { return null; }

	@Override
	public String getProductCode() { return PRODUCE_CODE; }

	@Override
	public String getProductSubCode() { return null; }

	@Override
	public String getProductLicenseKey() 
	{
		return (mRegData == null ? null : mRegData.getLicenseKey());
	}

	@Override
	public String getProductOperatorNumber() 
	{ 
		return DevicesInfo.getDeviceOperator(mContext);
	}

	@Override
	public String getProductBuildNumber() { return null; }

	@Override
	public String getProductEngineVersion() { return null; }

	@Override
	public String getProductLastEngUpdate() { return null; }

	@Override
	public String getProductLastScan() { return null; }

	@Override
	public String getRTSState() { return null; }
	
	@Override
	public String addProductQuery() { 
		// Produces, for example, "formal=2&" for an in-app purchase, and null when no RegData was
		// given.
		return (mRegData == null ? null : FORMAL + mRegData.getFormalState() + HTTP_QUERY_AND); 
	}

	@Override
	public String addProductDataQuery() 
	{ 
		String addDataQuery = null;
		if (mRegData == null) {
			addDataQuery = null;
		} else {
			// Only the license and in-app purchase states add fields, and trial, cancel or any
			// other state leaves the result null. Null fields are concatenated as the text "null".
			// For example, id "a", token "b" and order "c" give
			// "inappid=a&inapptoken=b&inapporder=c&".
			switch(mRegData.getFormalState()) {
			case RegValue.AUTH_STATE_LICENSE:
				addDataQuery = PHONE+mRegData.getPhoneNumber()+HTTP_QUERY_AND+CHNNAME+mRegData.getUserKana()+HTTP_QUERY_AND+NAME+mRegData.getUserName()+HTTP_QUERY_AND+EMAIL+mRegData.getUserEmail()+HTTP_QUERY_AND;
				break;
			case RegValue.AUTH_STATE_INAPPPURCHASE:
				addDataQuery = INAPPID+mRegData.getInAppId()+HTTP_QUERY_AND+INAPPTOKEN+mRegData.getInAppToken()+HTTP_QUERY_AND+INAPPORDER+mRegData.getInAppOrder()+HTTP_QUERY_AND;
				break;
			}
		}
		
		return addDataQuery;
	}

	/**
	 * Falls back from the IMEI to the Wi-Fi MAC address and then to a fixed literal, so the result
	 * is never null.
	 */
	private String getDeviceIDValue() 
	{
		String id = DevicesInfo.getDeviceIdImei(mContext);
		
		if (id == null) {
			id = DevicesInfo.getWifiMacAddress(mContext);

			if (id == null) {
				id = "201082312012190";
			}
		}

		return id;
	}
}
