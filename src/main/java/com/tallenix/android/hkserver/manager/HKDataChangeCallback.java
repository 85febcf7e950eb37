/*
 * Binder callback that packs each onUiDataChanged call into a Message (mode id as what, function
 * id as arg1, data as arg2) and posts it, so the handler's thread processes it instead of the
 * binder thread.
 */
package com.tallenix.android.hkserver.manager;

import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.tallenix.android.hkserver.aidl.ICallback;

public class HKDataChangeCallback extends ICallback.Stub {

	Handler uiHander;

	HKDataChangeCallback(Handler handler) {
		uiHander = handler;
	}

	@Override
	public void onUiDataChanged(int iModeId, int iFuncid, int iData)
			throws RemoteException {
		Message message = Message.obtain();
		message.what = iModeId;
		message.arg1 = iFuncid;
		message.arg2 = iData;
		uiHander.sendMessage(message);
	}
}
