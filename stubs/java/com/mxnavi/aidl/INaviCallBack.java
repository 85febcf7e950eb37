// Stand-in for the navigation app's callback interface (com.mxnavi.aidl), as AIDL generates it, for in-process use.
package com.mxnavi.aidl;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface INaviCallBack extends IInterface {

    void onNaviUpdataImageByte(int id, String image) throws RemoteException;

    void onNaviUpdateImage(int id, Bitmap map) throws RemoteException;

    void onNaviSendMessage(int id, int msg1, int msg2, int msg3, String msg4) throws RemoteException;

    public static abstract class Stub extends Binder implements INaviCallBack {
        private static final String DESCRIPTOR = "com.mxnavi.aidl.INaviCallBack";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static INaviCallBack asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof INaviCallBack) {
                return (INaviCallBack) iin;
            }
            // A remote binder gives null in this stub, unlike AIDL's generated asInterface, which
            // wraps it in a Proxy.
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
