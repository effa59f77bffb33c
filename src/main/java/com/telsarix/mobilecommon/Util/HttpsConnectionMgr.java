package com.telsarix.mobilecommon.Util;

import com.telsarix.mobilecommon.Util.Etc.V3MFileUtil;
import com.telsarix.mobilecommon.Util.Log.ahnLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Sends HTTPS POST requests and returns the response body as one string, or null on any failure.
 */
public class HttpsConnectionMgr{
	
	final String ENCODING_TYPE_UTF8 = "UTF-8";
	/**
	 * Every part is delimited by this marker, so it must not occur inside any sent value or file
	 * content.
	 */
	final String BOUNDARY = "AhnlabV3MobileCloudAVBoundary";
	final String FILE_DATA = "FILE_DATA";
	
	final String HYPHENS = "--";
	final String CRLF = "\r\n";
	
	// delegates to the platform's default hostname verification
    static final HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
        
    	@Override
		public boolean verify(String hostname, SSLSession session) {
           return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };
    
    X509TrustManager easyTrustManager = new X509TrustManager(){

    	@Override
		public void checkClientTrusted(
    	    		X509Certificate[] chain,
    	            String authType) throws CertificateException {
    	        // Oh, I am easy!
    	    }

    	    @Override
		public void checkServerTrusted(
    	    		X509Certificate[] chain,
    	            String authType) throws CertificateException {
    	        // Oh, I am easy!
    	    }

    	    @Override
		public X509Certificate[] getAcceptedIssuers() {
    	        return new X509Certificate[0];
    	    }
    	};
    	
    	 TrustManager[] trustAllCerts = new TrustManager[] { 
    			 this.easyTrustManager
    	    };


    /**
     * post a multipart data, and receive a xml response
     * 
     * @param aUrl  https target url
     * @param aContent content which is delimited by "&" (key=value&key2=value2...) to send
     * @param aTimeout timeout in seconds, 10 seconds if not positive
     * @param aSendingFile optional, if you want to send a binary file, s/a V3MFileUtil.isFileOK passed value
     * @return null if error or timeout, or xml 
     */
    public String sendPostMultiPartAndReceiveResponse(String aUrl, String aContent, int aTimeout, String aSendingFile)
    {	
    	HttpsURLConnection conn         = null;
		DataOutputStream dos     = null;
		BufferedReader reader            = null;
		StringBuffer  sb    = new StringBuffer ();
		String result = null;
		
		// An empty content string is rejected even when only a file is to be sent.
		if(!isValidate(aContent) || !isValidate(aUrl)) {
			return result;
		}
		
		// The file check happens before connecting; an invalid path just omits the file part
		// rather than failing the call.
		boolean fileSendFlag = V3MFileUtil.isFileOK(aSendingFile);
		
	    try{
	    	URL     url          = new URL(aUrl);
	    	conn         = (HttpsURLConnection)url.openConnection();
	    	if(null == conn){
	    		return result;
	    	}
	    	conn.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
	    	// The timeout is given in seconds and applies separately to connect and to read, e.g.
	    	// 5 gives 5000 ms each.
	    	if(aTimeout >0) {
	    		conn.setReadTimeout(aTimeout*1000);
		    	conn.setConnectTimeout(aTimeout*1000);
	    	}else {
	    		conn.setReadTimeout(10 * 1000);
		    	conn.setConnectTimeout(10 * 1000);
	    	}
	    	
	    	conn.setUseCaches(false);
	    	// This must be set before getOutputStream is called, so the body streams in 8192-byte
	    	// chunks instead of being buffered for a Content-Length.
	    	conn.setChunkedStreamingMode(8192);		
	    	conn.setRequestMethod("POST");
	    	conn.setDoOutput(true);
	    	conn.setDoInput(true);
			conn.setRequestProperty("ACCEPT_CHARSET", ENCODING_TYPE_UTF8);
	    	conn.setRequestProperty("ENCTYPE", "multipart/form-data");
	    	conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
	    	dos = new DataOutputStream( conn.getOutputStream() );
	    	
	    	// Pairs are not URL-decoded; a value containing '&' would be split into two pairs.
	    	String arrNameValue[] = aContent.split("&");
	    	for(String nameValue : arrNameValue){
	    		int idx = nameValue.indexOf('=');
	    		// A pair without '=' is skipped. A pair like "key=" reaches addPart with an empty
	    		// value, which addPart rejects, so no part is written for it.
	    		if(idx < 0  || idx >= nameValue.length()) continue;
	    		String name = nameValue.substring(0, idx);
	    		String value = nameValue.substring(idx+1);
	    		addPart(dos, name, value, null);
	    	}
	    	
			// attach file
	    	if(true == fileSendFlag){
				// a file that can't be read whole fails the call instead of sending it cut
				if (0 != this.addPart(dos, this.FILE_DATA, null, aSendingFile)) return result;
	    	}
	    	
	    	// The closing boundary carries trailing hyphens to mark the end of the multipart body.
	    	dos.writeBytes(HYPHENS + BOUNDARY + HYPHENS + CRLF);
			dos.flush();
			dos.close();
			dos = null;
		    // Reading the status completes the request; it blocks until the server replies or the
		    // read timeout expires.
		    int status = conn.getResponseCode();
			if (status>=200 && status<300) {
				InputStream    inStream     = conn.getInputStream();
				reader       = new BufferedReader(new InputStreamReader(inStream));
				String  line;
				// readLine strips line breaks, so a multi-line XML response comes back joined on
				// one line.
				while( (line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
				reader = null;
			} else {
				conn.disconnect();
				return result;
			}
			conn.disconnect();
		}
		catch (Exception e) {
			return result;
       }
		finally {
			if (null != conn) conn.disconnect();
			if (null != dos) try { dos.close(); } catch (Exception ex) { }
			if (null != reader) try { reader.close(); } catch (Exception ex) { }
		}
	    // Reached only after a 2xx status; error paths return null earlier.
	    result = sb.toString();

	    return result; 
    }
    
    /**
     * Posts content as the raw body and returns the response lines joined together, or null on
     * empty input, timeout, non-2xx status or any exception.
     */
    public String sendPostAndReceiveResponseWithHttps(String aUrl, String content, int timeout){
    	StringBuffer responseString = new StringBuffer();
    	HttpsURLConnection conn = null;
    	BufferedReader reader = null;
    	OutputStreamWriter writer = null;
    	String result = null;
    	
	    try{
	    	if(null == aUrl || 0 == aUrl.length()) return result;
	    	if(null == content || 0 == content.length()) return result;
	    	ahnLog.d("AMSD", "[sendPostAndReceiveResponseWithHttps] content : " + content);
	    	URL url = new URL(aUrl);
	    	conn = (HttpsURLConnection)url.openConnection(); // 서버에 연결
	    	if(null == conn) return result;
	    	
	    	conn.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
		    	if(timeout >0) {
		    		conn.setReadTimeout(timeout*1000);
			    	conn.setConnectTimeout(timeout*1000);
		    	}else {
		    		conn.setReadTimeout(10 * 1000);
			    	conn.setConnectTimeout(10 * 1000);
		    	}
		    	
	    	conn.setUseCaches(false);
	    	conn.setRequestMethod("POST");
	    	conn.setDoOutput(true);
			conn.setRequestProperty("ACCEPT_CHARSET", ENCODING_TYPE_UTF8);
	    	
	    	// The writer uses the platform default charset, not the UTF-8 named in the header.
	    	writer = new OutputStreamWriter(conn.getOutputStream());
	    	writer.write(content);
			writer.flush();
			writer.close();
			writer = null;
			
		    int status = conn.getResponseCode();
			if (status>=200 && status<300) {
				InputStream    inStream     = conn.getInputStream();
				reader = new BufferedReader(new InputStreamReader(inStream));
				String line;
				while( (line = reader.readLine()) != null) {
					responseString.append(line);
				}
				reader.close();
				reader = null;
			} else {
				conn.disconnect();
				return result;
			}
			conn.disconnect();
		}
	    catch(SocketTimeoutException SocTimeoutEx){
	    	ahnLog.d("AMSD", "SocketTimeout..");
	    	return result;
	    }
		catch (Exception e) {
			return result;
       }
		finally {
			if (null != conn) conn.disconnect();
			if (null != writer) try { writer.close(); } catch (Exception ex) { }
			if (null != reader) try { reader.close(); } catch (Exception ex) { }
		}
	    result =  responseString.toString();
	    ahnLog.d("AMSD", "[sendPostAndReceiveResponseWithHttps] return XML \n\n " + result + "\n\n");
	    return result; 
    }
    
    

	/**
	  * name/value 또는 aFile 경로의 파일을 읽어 dos에 part로 더한다
	  *
	  * @param dos  작업에 대한 Data output stream 핸들러
	  * @param aFile  packet에 담을 파일 경로 (null이면 value를 담는다)
	  * @return 성공: 0, 잘못된 인자 또는 파일 읽기 오류: -1
	  */
	private int addPart(DataOutputStream dos, String name, String value, String aFile) {
		
		// Writes one multipart part: a text field when aFile is null, otherwise the file body. It
		// returns -1 without writing anything when the arguments are invalid, and -1 when the file
		// can't be read to its end. Texts are sent as UTF-8.
		if(!isValidate(name)) {
			return -1;
		}
		
		File file = null;
		
		if(aFile == null) {
			if(!isValidate(value)) {
				return -1;
			}
		}else {
			// A path that fails the file check leaves file null, which is treated as invalid.
			if(V3MFileUtil.isFileOK(aFile)) {
				file = new File(aFile);
			}
			
			if(file == null) {
				return -1;
			}
		}	
		
		try {
			dos.writeBytes(HYPHENS + BOUNDARY + CRLF);
			if (file == null) {
				// write name, value
				dos.write(("Content-Disposition: form-data; name=\""+ name + "\"" + CRLF).getBytes(ENCODING_TYPE_UTF8));
				dos.writeBytes("Content-Type: text/plain" + CRLF);
				dos.writeBytes(CRLF);
				dos.write((value + CRLF).getBytes(ENCODING_TYPE_UTF8));				
				dos.flush(); // send request immediately
			}else {
				// write name, filename, body
				String fileName = file.getName();
				dos.write(("Content-Disposition: form-data; name=\"" + name +"\";filename=\"" + fileName + "\"" + CRLF).getBytes(ENCODING_TYPE_UTF8));
				dos.writeBytes("Content-Type: application/octet-stream" + CRLF);

				dos.writeBytes("Content-Transfer-Encoding: binary" + CRLF);
				dos.writeBytes(CRLF);
				dos.flush(); // send request
				InputStream in = null;
				try {
					in = new FileInputStream(file);
					byte[] buf = new byte[8192]; 
					int len; 		
					// The file is copied in 8192-byte blocks; a read error fails the part.
					while ( (len = in.read(buf))>0 ) {
						dos.write(buf, 0, len); 					
					}
					dos.flush();
				} catch (Exception fe) {
					// File I/O error
					return -1;
				}finally {
					if( in != null ) { in.close(); }
				}
				// Ends the file content; the next boundary line follows directly after it.
				dos.writeBytes(CRLF);
				
			}
		}catch(Exception e) {
		}
		
		// Write errors outside the file copy are not reported; 0 is returned once the arguments pass
		// validation.
		return 0;
	}
	
	private boolean isValidate(String para) {

		if(para == null || para.length() == 0 ) {
			return false;
		}
		return true;
	}
}
