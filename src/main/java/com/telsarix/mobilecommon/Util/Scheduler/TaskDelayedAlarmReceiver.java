/*
 * Receives the alarm set by RegisterTaskDelayed, rebuilds the serialized task from the TASK_OBJECT
 * extra and runs it with the DATA string. The stream is accepted only if the first class it
 * resolves implements ITaskDelayed; any failure, including a missing extra, ends the broadcast
 * without running anything.
 */
package com.telsarix.mobilecommon.Util.Scheduler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class TaskDelayedAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ITaskDelayed taskDelayed = null;
		String data = intent.getStringExtra("DATA");
		Bundle extras = intent.getExtras();
		byte[] buff = extras.getByteArray("TASK_OBJECT");
		
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(buff);
			ObjectInputStream ois = new ObjectInputStream(bis) {
				// The first class resolved is that of the top-level object; only it is checked,
				// while later ones such as superclasses and field types pass.
				private boolean mRootResolved = false;

				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					Class<?> cls = super.resolveClass(desc);
					if (!mRootResolved) {
						if (!ITaskDelayed.class.isAssignableFrom(cls)) {
							throw new InvalidClassException(desc.getName(), "Not an ITaskDelayed");
						}
						mRootResolved = true;
					}
					return cls;
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					if (!mRootResolved) {
						throw new InvalidClassException("Proxy", "Not an ITaskDelayed");
					}
					return super.resolveProxyClass(interfaces);
				}
			};
			taskDelayed = (ITaskDelayed) ois.readObject();
			ois.close();
		}
		catch(Exception e) {
			return;
		}
		
		// Runs on the receiver's thread; data is null when no DATA extra was put.
		taskDelayed.doTaskDelayed(context, data);
	}
}
