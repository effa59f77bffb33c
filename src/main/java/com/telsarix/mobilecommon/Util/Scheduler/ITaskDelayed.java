/*
 * Task run when its alarm fires; Serializable so it travels as bytes inside the alarm intent.
 */
package com.telsarix.mobilecommon.Util.Scheduler;

import android.content.Context;

import java.io.Serializable;

public interface ITaskDelayed extends Serializable {
	void doTaskDelayed(Context aContext, String aData);
}
