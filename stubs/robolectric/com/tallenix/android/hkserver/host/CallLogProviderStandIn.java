// Stand-in for Android's call log provider (authority call_log): the calls, kept in an in-memory database.
package com.tallenix.android.hkserver.host;

import android.net.Uri;

/** Register with Robolectric.setupContentProvider(CallLogProviderStandIn.class, CallLog.AUTHORITY). */
public class CallLogProviderStandIn extends SqlProviderStandIn {
    @Override
    public boolean onCreate() {
        super.onCreate();
        mDb.execSQL("create table calls(_id integer primary key autoincrement, number text, name text,"
                + " type integer, date integer, duration integer default 0, new integer)");
        return true;
    }

    @Override
    protected String table(Uri uri) {
        if (uri.getPath().startsWith("/calls")) {
            return "calls";
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
}
