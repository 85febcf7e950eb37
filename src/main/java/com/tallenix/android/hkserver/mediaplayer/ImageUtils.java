/*
 * Collects image files under the internal wallpaper path into one shared list. getInstance builds
 * the single instance lazily, and its constructor starts the first scan. scanImageFile makes sure
 * the directory exists, refuses while a scan is running, clears the list and walks the tree on a
 * new thread. Callers get the same list object from getImageList, so its contents are complete
 * only once isScanEnd returns true.
 */
package com.tallenix.android.hkserver.mediaplayer;

import android.content.Context;
import android.util.Log;

import com.tallenix.android.hkserver.custom.Custom;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public class ImageUtils {
	Object syncObj = new byte[]{};
    private static final String TAG = "haoke.media.ImageUtils.yyp";
    private Context mContext;
    private static ImageUtils mSelf = null;
    /**
     * True when no scan is running; scanImageFile clears it before starting the worker, and the
     * worker sets it again at the end.
     */
    private boolean mIsScanEnd = true;
    ArrayList<File> mMediaList;

    /**
     * Lowercase suffixes that count as images; getFileType lowercases a file's suffix before
     * checking it against this set.
     */
    private static final String[] IMAGE_EXTENSIONS = {
    	"png", "jpg", "bmp", "jpeg", "gif", "ico", "tag"};
    private static final HashSet<String> mHashImage = new HashSet<String>(Arrays.asList(IMAGE_EXTENSIONS));
    
    // 定义查找的SD卡的目录--此处为固定值（实际情况应判断sdcard是否存在）
    private static final String FALSH_PATH = "/mnt/sdcard"; 
    
    public static ImageUtils getInstance(Context context) {
    	if( mSelf == null ) {
    		mSelf = new ImageUtils(context);
    	}
        return mSelf;
    }

    private ImageUtils(Context context) {
        mContext = context;
        mMediaList = new ArrayList<File>();
        scanImageFile();
    }
    
    public boolean isScanEnd() {
    	synchronized(syncObj) {
    		return mIsScanEnd;
    	}
    }

    private void setScanState(boolean isEnd) {
    	synchronized(syncObj) {
    		mIsScanEnd = isEnd;
    	}
    }
    
    public ArrayList<File> getImageList() {
        return mMediaList;
    }

    /**
     * Returns false when the directory cannot be created or a scan is already running, and true
     * once the background scan has started; the result says nothing about what was found.
     */
    public boolean scanImageFile() {
    	File file = new File(Custom.getInstance().getInternalWallpaperPath());
    	if(file != null) {
    		if(!file.exists() || !file.isDirectory()) {
    			if(!file.mkdirs()) {
    				Log.d(TAG, "scanImageFile, mkdir fail");
    				return false;
    			}
    			
    			Log.d(TAG, "scanImageFile, mkdir success");
    		}
    	} else {
    		Log.d(TAG, "scanImageFile, file is null, return");
    		return false;
    	}
    	
        if(!isScanEnd()) {
            return false;
        } 
         
        setScanState(false);

        mMediaList.clear();

        new Thread(new Runnable() {  
            @Override  
            public void run() {
                Log.d(TAG, "scanImageFile start, path: " 
                        + Custom.getInstance().getInternalWallpaperPath());
                scanFiles(Custom.getInstance().getInternalWallpaperPath());
                setScanState(true);
                Log.d(TAG, "scanImageFile end, mMediaList.size: " 
                        + mMediaList.size());
            }  
        }).start();      
        return true;
    }
    
	/**
	 * Two passes per directory: first the image files in it, then recursion into non-hidden
	 * subdirectories, so a directory's own images come before those of its subfolders. A null,
	 * empty, missing or unlistable path ends that branch.
	 */
	private void scanFiles(String dirPath) {
		Log.d(TAG, "scanFiles, dirPath: " + dirPath);
        if(dirPath == null ||dirPath.isEmpty()) {
        	return ;
        }
        
        File dirFile = new File(dirPath);
        if(!dirFile.exists() || !dirFile.isDirectory()) {
        	return;
        }

        File[] fileArray = dirFile.listFiles();
        if (fileArray == null) {
        	return;
        }

        File  tmpFile = null;

        if ( fileArray != null ) {
        	for ( int i = 0; i < fileArray.length ; i ++ ) {
        		tmpFile = fileArray[i];
        		// Hidden directories get past this check, but getFileType reports them as FOLDER,
        		// so they are never added.
        		if( tmpFile == null || !tmpFile.exists() 
        				|| ( tmpFile.isDirectory() && !tmpFile.isHidden() )) {
        			continue;
        		}
        		
        		MPModeData.FileType type = getFileType(tmpFile);

        		if( type == MPModeData.FileType.IMAGE ) {
        			mMediaList.add(tmpFile);
        		}
        	}
        	
        	for ( int i = 0; i < fileArray.length ; i ++ ) {
        		tmpFile = fileArray[i];
        		if( tmpFile == null || !tmpFile.exists() ||
        				!tmpFile.isDirectory() || tmpFile.isHidden()) {
        			continue;
        		}
        		
            	scanFiles(tmpFile.getPath());
            }
        }
    }
    
    /**
     * Null and directories map to FOLDER; otherwise the lowercased text after the last dot
     * decides. Example: "Beach.JPEG" gives "jpeg" and so IMAGE. A name without a dot is compared
     * whole. Any exception gives OTHER.
     */
    static MPModeData.FileType getFileType(File file) {
    	MPModeData.FileType ret = MPModeData.FileType.OTHER;
    	
    	if( file == null || file.isDirectory() ) {
    		return MPModeData.FileType.FOLDER;
    	}
    	
        try {
            String fileName = file.getName();
            String fileSuffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            if( mHashImage.contains(fileSuffix.toLowerCase()) ) {
                ret = MPModeData.FileType.IMAGE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }
    
    /**
     * Applies the same suffix rule to a bare name; there is no FOLDER case because nothing is
     * checked on disk.
     */
    static MPModeData.FileType getFileType(String fileName) {
    	MPModeData.FileType ret = MPModeData.FileType.OTHER;
    	
        String fileSuffix = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        if( mHashImage.contains(fileSuffix.toLowerCase()) ) {
            ret = MPModeData.FileType.IMAGE;
        }
        
        return ret;
    }
}
