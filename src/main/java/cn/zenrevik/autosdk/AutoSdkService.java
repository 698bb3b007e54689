/*
 * Bound service that returns the binder taken from ModuleFacade when the service object is
 * constructed; START_STICKY asks the system to recreate the service after it is killed.
 */
package cn.zenrevik.autosdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.delegate.ModuleFacade;

public class AutoSdkService extends Service {
	private final AutoSdkAidl.AutoSdkState binder = ModuleFacade.impl.getAutoSdkBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}
}
