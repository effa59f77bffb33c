/*
 * Receives the POST result, or null when the request failed.
 */
package com.telsarix.mobilecommon.Util.Http;

import org.apache.http.HttpResponse;

public interface HttpResponseCallback
{
	public void onHttpExecute(HttpResponse response);
}
