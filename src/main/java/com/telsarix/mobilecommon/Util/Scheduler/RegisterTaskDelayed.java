/*
 * Schedules a task to run once, aDelay milliseconds from now: the task is Java-serialized into the
 * TASK_OBJECT byte extra, optional aData goes into DATA, and an RTC alarm sends a broadcast to
 * TaskDelayedAlarmReceiver. A null task or a serialization failure returns without scheduling
 * anything.
 */
package com.telsarix.mobilecommon.Util.Scheduler;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;

public class RegisterTaskDelayed {
	public static void registerAlarm(Context aContext, int aDelay, ITaskDelayed aTaskDelayed, String aData) {
		Intent taskIntent = new Intent(aContext, TaskDelayedAlarmReceiver.class);
		
		if (aTaskDelayed == null) {
			return;
		}
		else {
			ByteArrayOutputStream bos = null;
			
			try {
				bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(aTaskDelayed);
				oos.close();
			}
			catch(Exception e) {
				return;
			}
			
			taskIntent.putExtra("TASK_OBJECT", bos.toByteArray());
		}

		if (aData != null) {
			taskIntent.putExtra("DATA", aData);
		}
		
		// Request code 0 and the same target component make this PendingIntent match the earlier
		// one, so a new alarm replaces the pending one and carries the new extras.
		PendingIntent sender = PendingIntent.getBroadcast(aContext, 0, taskIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		Calendar startTime = Calendar.getInstance();
		startTime.setTimeInMillis(System.currentTimeMillis());
		// aDelay is in milliseconds: 5000 sets the alarm 5 seconds after now; a zero or negative
		// delay gives a time already past, which AlarmManager fires at once.
		startTime.add(Calendar.MILLISECOND, aDelay);

		AlarmManager am  = (AlarmManager) aContext.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake a sleeping device; the alarm goes off when the device next wakes.
		am.set(AlarmManager.RTC, startTime.getTimeInMillis(), sender);
	}
}
