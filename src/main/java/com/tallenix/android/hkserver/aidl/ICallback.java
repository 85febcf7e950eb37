package com.tallenix.android.hkserver.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback a client registers (HkManager.registerCallback) to hear of UI data changes.
 * Written by hand in the shape AIDL generates; Stub.asInterface answers the local object.
 */
public interface ICallback extends IInterface {

	public static abstract class Stub extends Binder implements ICallback {
		private static final String DESCRIPTOR = "com.tallenix.android.hkserver.aidl.ICallback";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static ICallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof ICallback) {
				return (ICallback) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	public void onUiDataChanged(int modeId, int funcId, int data) throws RemoteException;
}
