/*
 * Turns an incoming SMS broadcast intent into a list of address and body pairs, one for each PDU
 * in the "pdus" extra. Only getSmsInfo creates instances, since the constructor is private.
 * isEmptyAddress reports whether the display address was empty and the originating address was
 * used instead.
 */
package com.telsarix.msecurity2.main;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class V3MSmsInfo 
{

	public  String mAddress;
	public  String mBody;
	private boolean m_bEmpty = false;
	
	public static List<V3MSmsInfo> getSmsInfo(Intent intent) 	// SMS 메시지 수신 
		{
			List<V3MSmsInfo> messageList = new ArrayList<V3MSmsInfo>();
			Bundle extras = intent.getExtras();
	
			if (extras != null) 
				{
					// Missing extras or a missing PDU array give an empty list, not null. Each PDU
					// becomes its own entry, so a message sent in several parts yields several
					// items.
					Object[] messages = (Object[]) extras.get("pdus");
					
					if (messages != null) 
						{
							for (int index = 0; index < messages.length; index++) 
								{
									SmsMessage message = SmsMessage.createFromPdu((byte[]) messages[index]);
									
									String address = message.getDisplayOriginatingAddress();
									
									V3MSmsInfo item = new V3MSmsInfo();
									
									if (TextUtils.isEmpty(address)) 
										{
											item.mAddress = message.getOriginatingAddress();
											item.m_bEmpty = true;
										}
									else
										{
											item.mAddress = address;
										}
									
									item.mBody = message.getDisplayMessageBody();
									
									messageList.add(item);
								}
						}
				}
			
			return messageList;
		}

	private V3MSmsInfo() 
		{
		}

	public boolean isEmptyAddress() // 주소 값 유효성 
		{  		
			return m_bEmpty;
		}

}
