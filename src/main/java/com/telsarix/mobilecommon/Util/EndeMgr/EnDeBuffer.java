/*
 * Holds the bytes and error number returned by native encryption calls.
 */
package com.telsarix.mobilecommon.Util.EndeMgr;

public class EnDeBuffer
{
	public byte[] data;
	public int errNo;
}
