package com.tallenix.android.hkserver.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Listener a client registers (HkGyroscope) to receive the gyroscope frames from the MCU.
 * Written by hand in the shape AIDL generates; Stub.asInterface answers the local object.
 */
public interface GyroscopeListener extends IInterface {

	public static abstract class Stub extends Binder implements GyroscopeListener {
		private static final String DESCRIPTOR = "com.tallenix.android.hkserver.aidl.GyroscopeListener";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static GyroscopeListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof GyroscopeListener) {
				return (GyroscopeListener) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	public void onReceive(byte[] data) throws RemoteException;
}
