/*
 * Wraps a ContentResolver and queries the provider by turning a DBData action path into a full
 * content URI.
 */
package com.zenrira.file.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * @Description: 数据库操作
 */
public class DBProviderDao {

    private Context mContext;
    private ContentResolver mResolver;

    public DBProviderDao() {
    }

    public DBProviderDao(Context context, ContentResolver resolver) {
        this.mContext = context;
        this.mResolver = resolver;
    }

    /**
     * Returns null when no resolver was given, as after the no-argument constructor; otherwise the
     * caller owns the returned cursor and must close it.
     */
    private Cursor providerQuery(String uriAction, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        if (mResolver != null) {
            Uri uri = Uri.parse("content://com.zenrira.file.provider/" + uriAction);
            cursor = mResolver.query(uri, projection, selection, selectionArgs,
                    sortOrder);
        }
        return cursor;
    }

    private MediaFileBean getMediaFileBean(Cursor cur) {
        return null;
    }
}
