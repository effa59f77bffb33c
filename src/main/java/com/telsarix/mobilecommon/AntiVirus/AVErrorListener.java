/*
 * Receives an error code, with or without the scan mode it came from.
 */
package com.telsarix.mobilecommon.AntiVirus;

public interface AVErrorListener
{
	abstract public void onSendErrorResult( int aScanMode, int aErrorResult );
	abstract public void onSendErrorResult( int aErrorResult );
}
