/*
 * Supplies the product and device fields that the MakeQuery base class asks for when
 * SmartUpdateMgr builds its auth request. Only the auth server URL, model name, OS version, device
 * ID, product code and the engver query fragment carry values; every other field returns null. The
 * server URL is read from the ams.dsr file in the app's private files directory, looked up by key
 * and country code.
 */
package com.telsarix.msecurity2.update;

import android.content.Context;

import com.telsarix.mobilecommon.UpdateMgmt.TelsaRixAuth.MakeQuery;
import com.telsarix.mobilecommon.Util.DevicesInfo;
import com.telsarix.mobilecommon.Util.Internal.ProductInfo;

public class UpdateMakeQuery extends MakeQuery{

	final String PRODUCE_CODE = "0x8b";
	final String HTTP_AUTH_SERVER = "AMS_AUTH_SERVER";
	final String COUNTRY_CODE = "81";
	final String AMS_DSR_FILE = "ams.dsr";
	final String SLASH = "/";
	
	private final String HTTP_QUERY_ENGINE_VER = "engver=3&";
	
	private Context mContext = null;
	
    public UpdateMakeQuery(Context aCtx) {
		mContext = aCtx;
	}

	@Override
    public String getAuthServerURL() {
    	String result = null;
    	
    	String privatePath = mContext.getFilesDir().getAbsolutePath() + SLASH + AMS_DSR_FILE;
    	if (privatePath != null) {
        	result = ProductInfo.getAuthServerURL(privatePath, HTTP_AUTH_SERVER, COUNTRY_CODE, null);
    	}
    	return result;
    }
	 
	@Override
    public String getDeviceModelName() {
    	return DevicesInfo.getModelName(true);
    }
    
	@Override
    public String getDeviceOSVersion() {
    	return DevicesInfo.getAndroidOSVersion();
    }
    
	@Override
    public String getDeviceID() {
    	return getDeviceIDValue();
    }
    
	@Override
    public String getProductVersion() {
    	return null;
    }
    
    @Override
	public String getProductCode() {
		return PRODUCE_CODE;
	}

	@Override
    public String getProductSubCode() {
		return null;
	}

	@Override
    public String getProductLicenseKey() {
		return null;
	}

	@Override
    public String getProductOperatorNumber() {
		return null;
	}

	@Override
    public String getProductBuildNumber() {
		return null;
	}

	@Override
    public String getProductEngineVersion() {
		return null;
	}

	@Override
    public String getProductLastEngUpdate() {
		return null;
	}

	@Override
    public String getProductLastScan() {
		return null;
	}

	@Override
    public String getRTSState() {
		return null;
	}

	@Override
    public String addProductQuery() {
		// Returned as a ready query fragment that already includes its trailing "&".
		return this.HTTP_QUERY_ENGINE_VER;
	}

	@Override
    public String addProductDataQuery() {
		return null;
	}
		
	/**
	 * Falls back from the IMEI to the Wi-Fi MAC address, and to a fixed literal when both are
	 * null, so getDeviceID never returns null.
	 */
	private String getDeviceIDValue() {
		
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
