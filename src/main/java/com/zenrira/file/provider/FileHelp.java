package com.zenrira.file.provider;

import android.os.StatFs;

import java.io.File;

/**
 * Des: file operations of the provider
 */
public class FileHelp {

    /**
     * True when the file was removed from disk.
     */
    public static boolean deleteFile(File file) {
        return file.delete();
    }

    /**
     * Free bytes that an app may use on the file system holding path.
     */
    public static long getAvailaleSize(String path) {
        StatFs statFs = new StatFs(path);
        return statFs.getAvailableBytes();
    }

}
