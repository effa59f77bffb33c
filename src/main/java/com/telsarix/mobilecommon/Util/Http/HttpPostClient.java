/*
 * Sends a string body as an HTTP POST on an AsyncTask background thread and hands the response to
 * a callback on the UI thread. The constructor validates its arguments and builds one HttpPost.
 * Every execute call reuses that HttpPost, setting its entity and headers again each time. The
 * callback receives null when the request fails.
 */
package com.telsarix.mobilecommon.Util.Http;

import android.os.AsyncTask;

import com.telsarix.mobilecommon.Util.Log.ahnLog;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpPostClient
{
	private final String	TAG = HttpPostClient.class.getSimpleName();
	
	/**
	 * Used for both the connect timeout and the socket read timeout.
	 */
	int	DEFAULT_TIMEOUT_MSEC = 10000;	// msec단위
	private int	timeout;

	private HttpPost 			post = null;
	private String 				contentType = null;
	private String 				charset = null;
	private String 				encoding = null;
	private HttpResponseCallback 	cb = null;

	public HttpPostClient(String url, String contentType, String charset, String encoding, HttpResponseCallback cb) throws Exception
	{
		// charset is not checked, and a null value becomes the text "null" in the Content-Type
		// header.
		if( ( url == null ) || ( contentType == null ) || ( contentType.trim().length() == 0 ) || ( encoding == null ) || ( encoding.trim().length() == 0 ) || ( cb == null ) )
		{
			throw new IllegalArgumentException();
		}

		post = new HttpPost(url);
		this.contentType = contentType;
		this.charset = charset;
		this.encoding = encoding;
		this.cb = cb;
		timeout = DEFAULT_TIMEOUT_MSEC;
	}

	/**
	 * Returns true once the task has started, not when the request succeeds; a null body starts
	 * nothing.
	 */
	public boolean execute( String data )
	{
		boolean ret = false;
		if( data != null )
		{
			new RetriveHttpExecuteTask().execute(data);
			ret = true;
		}

		return ( ret );
	}

	private class RetriveHttpExecuteTask extends AsyncTask< String, Void, HttpResponse >
	{
		// This is done in a background thread.
		@Override
		protected HttpResponse doInBackground(String... httpStr)
		{
			HttpResponse response = null;

			if (null == httpStr)
				return response;

			HttpClient	client = null;

			try
			{
				HttpParams httpParameters = new BasicHttpParams();

				HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
				HttpConnectionParams.setSoTimeout(httpParameters, timeout);

				client = new DefaultHttpClient(httpParameters);

				// Only the first string passed to execute is sent.
				StringEntity requestEntity = new StringEntity(httpStr[0]);

				//request setting
				post.setEntity (requestEntity);
				// For example, application/json with UTF-8 gives "application/json;
				// charset=UTF-8".
				post.setHeader ("Content-Type", contentType + "; charset=" + charset);
				post.setHeader ("Content-Encoding", encoding);

				response = client.execute (post);
			}
			catch (Exception e)
			{
				// On failure the response stays null, and onPostExecute still passes that null to
				// the callback.
				ahnLog.d(TAG, "doInBackground() exception:" + e.getLocalizedMessage());
			}

			return response;
		}

		// Called on the UI thread after the HTTP transaction has finished
		@Override
		protected void onPostExecute(HttpResponse response)
		{
			// Runs on the UI thread, so the callback must not block.
			cb.onHttpExecute(response);
		}
	}
}
