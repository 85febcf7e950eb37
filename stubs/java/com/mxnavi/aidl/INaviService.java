// Stand-in for the navigation app's service interface (com.mxnavi.aidl), as AIDL generates it, for in-process use.
package com.mxnavi.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface INaviService extends IInterface {

    int registerCallBack(INaviCallBack callback) throws RemoteException;

    void unregisterCallback(int id) throws RemoteException;

    public static abstract class Stub extends Binder implements INaviService {
        private static final String DESCRIPTOR = "com.mxnavi.aidl.INaviService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static INaviService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof INaviService) {
                return (INaviService) iin;
            }
            // A remote binder gives null here, unlike AIDL's generated asInterface, which returns
            // a Proxy for it.
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
