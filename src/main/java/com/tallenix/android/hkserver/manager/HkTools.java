/*
 * Static helpers: string-to-bytes conversion that falls back to one space byte, a non-empty path
 * check, and a probe for a fixed flag file on six removable-storage mount points.
 */
package com.tallenix.android.hkserver.manager;

import android.util.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class HkTools {

	private static String TAG = "haoke.HkTools";

	/**
	 * Null or empty input, and any unsupported charset name, give a one-byte array holding a
	 * space, never null. charset must be non-null whenever str is non-empty.
	 */
	public static byte[] getBytes(String str, String charset) {
		byte[] ret = null;
		if (null != str && ! str.isEmpty()) {
			try {
				if (charset.equals("UNICODE")) {
					// drop the 2-byte byte order mark
					byte[] temp = str.getBytes(charset);
					// Java's UNICODE encoder writes a two-byte byte order mark first; "A" encodes
					// to 4 bytes and the copy keeps the last 2.
					ret = new byte[temp.length - 2];
					System.arraycopy(temp, 2, ret, 0, ret.length);
				} else {
					ret = str.getBytes(charset);
				}
			} catch (UnsupportedEncodingException e) {
				Log.w(TAG, "getBytes, UnsupportedEncodingException");
				ret = new byte[1];
				ret[0] = ' ';
				e.printStackTrace();
			}
		} else {
			Log.w(TAG, "getBytes, str is null!!!");
			ret = new byte[1];
			ret[0] = ' ';
		}

		return ret;
	}



	/**
	 * Only checks that the path is non-null and non-empty; the file name and contents are not
	 * examined.
	 */
	public static boolean isMediaFile(String filePath) {
		boolean ret = false;

		if (filePath != null && ! filePath.isEmpty()) {
			ret = true;
		}

		Log.d(TAG, "isMediaFile, ret: " + ret);
		return ret;
	}


	public static boolean isTestFlagFileExists() {
		boolean ret = false;

		File file1 = new File("/mnt/ext_sdcard1/11111111111111111111111111.txt");
		File file2 = new File("/mnt/ext_sdcard2/11111111111111111111111111.txt");
		File file3 = new File("/mnt/udisk1/11111111111111111111111111.txt");
		File file4 = new File("/mnt/udisk2/11111111111111111111111111.txt");
		File file5 = new File("/mnt/udisk3/11111111111111111111111111.txt");
		File file6 = new File("/mnt/udisk4/11111111111111111111111111.txt");

		// Probes the paths in order and stops at the first that exists.
		if (file1.exists()) {
			ret = true;
		} else if (file2.exists()) {
			ret = true;
		} else if (file3.exists()) {
			ret = true;
		} else if (file4.exists()) {
			ret = true;
		} else if (file5.exists()) {
			ret = true;
		} else if (file6.exists()) {
			ret = true;
		}

		file1 = null;
		file2 = null;
		file3 = null;
		file4 = null;
		file5 = null;
		file6 = null;

		Log.d(TAG, "isTestFlagFileExists, ret: " + ret);
		return ret;
	}
}
