/*
 * Hands out a string one token at a time, keeping the unconsumed text in mRemain.
 */
package com.telsarix.mobilecommon.Util.Etc;

public class StrTok 
{
	private String mRemain;
    private String mDelim;

	public StrTok(String inStr, String delim)
	{
		mRemain = inStr;
	    mDelim = delim;
	}

	public String next() 
	{
	    String ret = null;
	    
	    if( (mRemain != null) && (mRemain.length() > 0) )
	    {
	        // mDelim is treated as a regular expression, and the limit of 2 splits only at the
	        // first match.
	        String[] splits = mRemain.split(mDelim, 2);
	        ret = splits[0];
	        if (splits.length == 2)
	        {
	            mRemain = splits[1];
	        }
	        else
	        {
	            // No delimiter was left, so later calls to next return null.
	            mRemain = null;
	        }
	    }
	    return ret;
	}
	
	public String rest()
	{
		return mRemain;
	}
}
