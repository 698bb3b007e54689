/*
 * Tracks a connection to the service: it wraps the raw binder as an AutoSdkAidl proxy on connect,
 * clears it on disconnect, and mirrors the state in a flag and an optional listener.
 */
package cn.zenrevik.autosdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import sdklogin.ConnectListener;

public class AutoSdkServiceConnection implements ServiceConnection {


	private ConnectListener listener;
	private boolean connected;
	private AutoSdkAidl service;

	private AutoSdkServiceConnection() {
	}

	/**
	 * The listener is notified only after the proxy and the flag are updated, so its callback sees
	 * the new state.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		this.service = AutoSdkAidl.AutoSdkState.asInterface(binder);
		Log.e("AutoSdkService", "音乐盒后台服务连接成功");
		connected = true;
		if (null != listener) {
			listener.onConnectChanged(true);
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.e("AutoSdkService", "音乐盒后台服务断开");
		this.service = null;
		connected = false;
		if (null != listener) {
			listener.onConnectChanged(false);
		}
	}
}
