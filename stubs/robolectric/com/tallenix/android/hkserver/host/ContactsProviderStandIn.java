// Stand-in for Android's contacts provider (authority com.android.contacts): raw contacts with their name and phone data rows, the contacts they make and their phone numbers, kept in an in-memory database.
package com.tallenix.android.hkserver.host;

import android.net.Uri;
import android.provider.ContactsContract;

/** Register with Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY). */
public class ContactsProviderStandIn extends SqlProviderStandIn {
    private static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
    private static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;

    @Override
    public boolean onCreate() {
        super.onCreate();
        // Each raw contact makes its own contact, so its contact_id is its own _id.
        mDb.execSQL("create table raw_contacts(_id integer primary key autoincrement, contact_id integer, account_name text, account_type text)");
        mDb.execSQL("create trigger raw_contact_added after insert on raw_contacts"
                + " begin update raw_contacts set contact_id = new._id where _id = new._id; end");
        mDb.execSQL("create table data(_id integer primary key autoincrement, raw_contact_id integer, mimetype text, data1 text, data2 text)");
        mDb.execSQL("create trigger raw_contact_deleted after delete on raw_contacts"
                + " begin delete from data where raw_contact_id = old._id; end");
        // One contact per raw contact: its name row gives display_name (the given name when no
        // display name was written, as Android builds it from the name's parts).
        mDb.execSQL("create view contacts as select r._id as _id, coalesce(n.data1, n.data2) as display_name,"
                + " exists(select 1 from data p where p.raw_contact_id = r._id and p.mimetype = '" + PHONE + "')"
                + " as has_phone_number from raw_contacts r"
                + " left join data n on n.raw_contact_id = r._id and n.mimetype = '" + NAME + "'");
        mDb.execSQL("create view phones as select d._id as _id, d.raw_contact_id as raw_contact_id,"
                + " d.data1 as data1, d.data2 as data2, c.display_name as display_name from data d"
                + " join contacts c on c._id = d.raw_contact_id where d.mimetype = '" + PHONE + "'");
        return true;
    }

    /** raw_contacts and data take writes; contacts and data/phones are read only. */
    @Override
    protected String table(Uri uri) {
        String path = uri.getPath();
        if (path.startsWith("/raw_contacts")) {
            return "raw_contacts";
        } else if (path.startsWith("/data/phones")) {
            return "phones";
        } else if (path.startsWith("/data")) {
            return "data";
        } else if (path.startsWith("/contacts")) {
            return "contacts";
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
}
