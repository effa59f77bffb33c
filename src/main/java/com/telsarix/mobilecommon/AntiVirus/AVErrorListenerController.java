/*
 * Keeps one process-wide list of AVErrorListener objects and forwards error codes to them.
 * Registration refuses null and any listener already in the list, so each listener appears once.
 * callErrorListener then calls every listener in registration order, on the caller's thread.
 * Methods return 0 on success or one of the three negative codes declared here.
 */
package com.telsarix.mobilecommon.AntiVirus;

import com.telsarix.mobilecommon.Util.Log.ahnLog;

import java.util.ArrayList;

public class AVErrorListenerController
{
	private String TAG = AVErrorListenerController.class.getSimpleName();

	public static final int E_ALREADY_EXIST				= -1;
	public static final int E_DO_NOT_EXIST				= -2;
	public static final int E_INVALID_ARG				= -3;
	
	/**
	 * Created when the class loads; the private constructor makes getInstance the only way to
	 * reach the list.
	 */
	private static AVErrorListenerController mAVErrorListenerController	= new AVErrorListenerController();
	
	private ArrayList< AVErrorListener > mErrorListener	= new ArrayList< AVErrorListener >();
	
	private AVErrorListenerController(){}
	
	public static AVErrorListenerController getInstance()
	{
		return mAVErrorListenerController;
	}

	public int registerErrorListener( final AVErrorListener observer )
	{
		ahnLog.d( TAG, "registerErrorListener()" );
		int ret = 0;
		
		if( observer == null )
		{
			return AVErrorListenerController.E_INVALID_ARG;
		}
		
		// contains uses equals, so a listener equal to a registered one is rejected with
		// E_ALREADY_EXIST.
		if( mErrorListener.contains( observer ) )
		{
			ret = AVErrorListenerController.E_ALREADY_EXIST;
		}
		else
		{
			ahnLog.d( TAG, "registerDetectedListener()" );
			mErrorListener.add( observer );
			ret = 0;
		}
		
		return ret;
	}
	
	public void clearErrorListener( )
	{
		ahnLog.d( TAG, "clearDetectedListener()" );
		mErrorListener.clear();
	}
	
	/**
	 * Returns -2 when the listener is not registered.
	 */
	public int unregisterErrorListener( AVErrorListener observer )
	{
		int ret = 0;
		
		if( observer == null )
		{
			return AVErrorListenerController.E_INVALID_ARG;
		}
		
		
		ahnLog.d( TAG, "unregisterDetectedListener(observer)" );
		
		if( !mErrorListener.contains( observer ) )
		{
			ret = AVErrorListenerController.E_DO_NOT_EXIST;
		}
		else
		{
			mErrorListener.remove( observer );
			ret = 0;
		}

		return ret;
	}
	
	/**
	 * Returns E_DO_NOT_EXIST when no listener is registered, so the caller can tell the code
	 * reached nobody.
	 */
	public int callErrorListener( final int aErrorResult )
	{
		ahnLog.d( TAG, "callDetectedListener() - count" );
		int ret = 0;
		
		if( mErrorListener == null )
		{
			ret = AVErrorListenerController.E_INVALID_ARG;
		}
		else
		{
			if( mErrorListener.isEmpty() )
			{
				ahnLog.d( TAG, "mErrorListener is empty" );
				ret = AVErrorListenerController.E_DO_NOT_EXIST;
			}
			else
			{
				// A listener that registers or unregisters from inside its callback changes this
				// ArrayList during iteration, which throws ConcurrentModificationException.
				for( AVErrorListener listener:mErrorListener )
				{
					listener.onSendErrorResult( aErrorResult );
				}
				
				ret = 0;
			}
		}
		
		return ret;
	}
	
	/**
	 * Behaves like the single-argument form, but also passes aScanMode to onSendErrorResult(int,
	 * int).
	 */
	public int callErrorListener( final int aScanMode, final int aErrorResult )
	{
		ahnLog.d( TAG, "callDetectedListener() - count" );
		int ret = 0;
		
		if( mErrorListener == null )
		{
			ret = AVErrorListenerController.E_INVALID_ARG;
		}
		else
		{
			if( mErrorListener.isEmpty() )
			{
				ahnLog.d( TAG, "mErrorListener is empty" );
				ret = AVErrorListenerController.E_DO_NOT_EXIST;
			}
			else
			{
				for( AVErrorListener listener:mErrorListener )
				{
					listener.onSendErrorResult( aScanMode, aErrorResult );
				}
				
				ret = 0;
			}
		}
		
		return ret;
	}
}
