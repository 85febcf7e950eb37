// Stand-in for Android's service manager on the unit: a service that the program adds by name can be looked up by that name.
package com.tallenix.android.hkserver.host;

import android.os.IBinder;
import android.os.ServiceManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowServiceManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Robolectric's own shadow drops addService; here HkServerBinder's "haoke.service" is kept for HkInterface. */
@Implements(value = ServiceManager.class, isInAndroidSdk = false)
public class ShadowHkServiceManager extends ShadowServiceManager {
    private static final Map<String, IBinder> sAdded = new ConcurrentHashMap<>();

    @Implementation
    protected static void addService(String name, IBinder service) {
        sAdded.put(name, service);
    }

    @Implementation
    protected static IBinder getService(String name) {
        IBinder added = sAdded.get(name);
        return added != null ? added : ShadowServiceManager.getService(name);
    }
}
