/*
 * Lazily builds one shared TBox under a class-level lock; later calls return it and ignore their
 * context argument.
 */
package com.tallenix.android.hkserver.tbox;

import android.content.Context;

public class TBoxFactory {
	private static ITBox mTBox = null;
	
	public static ITBox getTBoxInstance(Context context) {
		synchronized (TBoxFactory.class) {
			if (mTBox == null) {
				mTBox = new TBox(context);
			}
			return mTBox;
		}
	}
}
