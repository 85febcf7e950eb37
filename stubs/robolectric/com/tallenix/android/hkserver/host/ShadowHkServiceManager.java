// Stand-in for the unit's Android service registry: ServiceManager.addService keeps the binder, so getService("haoke.service") answers it (Robolectric's own addService keeps nothing).
package com.tallenix.android.hkserver.host;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.ServiceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class ShadowHkServiceManager extends ShadowServiceManager {

    /** Registers a local binder under its AIDL interface, whose name is the binder's descriptor. */
    @Implementation
    protected static void addService(String name, IBinder service) {
        try {
            String descriptor = service.getInterfaceDescriptor();
            addBinderService(name, Class.forName(descriptor).asSubclass(IInterface.class),
                    service.queryLocalInterface(descriptor));
        } catch (RemoteException | ClassNotFoundException e) {
            throw new IllegalArgumentException("not a local AIDL binder: " + name, e);
        }
    }
}
