/*
 * Hashes the bytes of a string, taken in the default charset, with MD5 or SHA1 through
 * MessageDigest and returns lowercase hex. Any exception or unknown hash code gives null.
 */
package com.telsarix.mobilecommon.Util.EndeMgr;

import java.security.MessageDigest;

public class V3MHash
{
	static final int HASH_MD5		= 1;
	static final int HASH_SHA1		= 2;
	
	public static String getHashMD5 ( String strParam )
	{		
		return ( getHash( strParam, HASH_MD5 ) );
	}

	public static String getHashSHA1 ( String strParam )
	{		
		return ( getHash( strParam, HASH_SHA1 ) );
	}	

	private static String getHash(String stream, int hash)
	{
		byte[]			buffer;
		byte[]			messageDigest;
		String			hashType = null;
		int				i;
		StringBuffer	hexString;
		MessageDigest	md;
	 	String			ret = null;		    

	    try
	    {
		    switch (hash)
		    {
		    	case HASH_MD5 :
		    		hashType = "MD5";

		    		break;
		    		
		    	case HASH_SHA1 :
		    		hashType = "SHA1";
		    	
		    		break;

				default :
			    	// Unknown codes return null before any hashing.
			    	return ( ret );
			}
		    
		    buffer			= stream.getBytes();
		    md				= MessageDigest.getInstance(hashType);
		    
		    md.reset();
		    md.update(buffer);
		    
		    messageDigest	= md.digest();
		    hexString		= new StringBuffer();
		    
		    for (i = 0; i < messageDigest.length; i++)
			{
		    	// %02x keeps leading zeros, so a byte 0x0A becomes "0a"; MD5 output is always 32
		    	// characters and SHA1 output 40.
		    	hexString.append(String.format("%02x", (0xFF & messageDigest[i])));
			}
		    
		    ret = hexString.toString();		    
	    }
	    catch(Exception e)
	    {
	    }

	    return ( ret );
	}
}
