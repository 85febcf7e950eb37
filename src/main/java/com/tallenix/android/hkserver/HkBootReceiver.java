package com.tallenix.android.hkserver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Starts HkServer when the unit has booted; the binds of clients use no BIND_AUTO_CREATE.
 */
public class HkBootReceiver extends BroadcastReceiver {
	private static final String TAG = "dev.hkserver.HkBootReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "onReceive " + intent.getAction());
		context.startService(new Intent(context, HkServer.class));
	}
}
