/*
 * Holds a media file and its type as a small mutable record, with every accessor and reset locking
 * syncObj so that each update is seen whole on other threads; reset returns it to type OTHER with
 * no file.
 */
package com.tallenix.android.hkserver.mediaplayer;

import java.io.File;

public class FileDataBean {
    /**
     * Protected so subclasses can lock the same object.
     */
    protected Object syncObj = new byte[0];
    private MPModeData.FileType mediaType = MPModeData.FileType.OTHER;
    private File mPlayFile;
    
    FileDataBean(MPModeData.FileType type,File file) {
        mediaType = type;
        mPlayFile = file;
    }
    
    public MPModeData.FileType getFileType() {
    	synchronized(syncObj) {
    		return mediaType;
    	}
    }
    
    public void setFileType( MPModeData.FileType type ) {
    	synchronized(syncObj) {
    		mediaType = type;
    	}
    }
    
    public File getPlayFile() {
    	synchronized(syncObj) {
    		return mPlayFile;
    	}
    }
    
    public void setPlayFile(File file) {
    	synchronized(syncObj) {
    		mPlayFile = file;
    	}
    }
    
    public void reset() {
    	synchronized(syncObj) {
    		mediaType = MPModeData.FileType.OTHER;
    		mPlayFile = null;
    	}
    }
    
}
