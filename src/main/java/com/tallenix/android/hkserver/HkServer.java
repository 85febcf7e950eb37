package com.tallenix.android.hkserver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.tallenix.android.hkserver.manager.HkServerBinder;

/**
 * The service clients bind with the action com.tallenix.android.hkserver.HkServer. onCreate runs
 * on the main thread and builds the binder, which starts every subsystem; onBind hands out that
 * same object, so HkManager's cast to HkServerBinder holds in this process.
 */
public class HkServer extends Service {
	private static final String TAG = "dev.hkserver.HkServer";
	private HkServerBinder mBinder = null;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
		mBinder = new HkServerBinder(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
}
