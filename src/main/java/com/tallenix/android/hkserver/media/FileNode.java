/*
 * Represents one file or folder as a node in a tree. Each node keeps its parent, its position in
 * that parent and the File it wraps, and a folder node gets an empty child list that is filled
 * through addChildToList. Media tags, album art and the device type are stored on the node, and
 * most of their accessors lock on the node itself, so one thread can read values that another
 * thread sets.
 */
package com.tallenix.android.hkserver.media;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;

public class FileNode {
	
	private FileNode mParent = null;
	private int mIndexInParent = -1;
	private File mFile = null;
	/**
	 * Null for plain files, so adding a child to a file node does nothing and getChildList returns
	 * null; the list returned is this field itself.
	 */
	ArrayList<FileNode> mChildList = null;
	private int mDeviceType = -1;

	private String mTitle;  
	private String mArtist;  
	private String mAlbum;  
	private String mGenre;
	/**
	 * Album art of this node. Setting or resetting it affects only this node.
	 */
	private Bitmap mAlbumBitmap;
	private String mAlbumKey;
	
	/**
	 * file must not be null, because its isDirectory is called here; whether a child list exists
	 * is decided once, at this point, even if the path later changes type.
	 */
	public FileNode(FileNode parent, int deviceType, int pos, File file) {
		mParent = parent;
		mDeviceType = deviceType;
		mIndexInParent = pos;
		mFile = file;
		
		if (file.isDirectory())
			mChildList = new ArrayList<FileNode>();
	}
	
	public String getPath() {
		if (mFile != null)
			return mFile.getAbsolutePath();
		else 
			return null;
	}
	
	public void addChildToList(FileNode child) {
		if (mChildList != null)
			mChildList.add(child);
	}
	
	public ArrayList<FileNode> getChildList() {
		return mChildList;
	}
	
	public boolean isDirectory() {
		if (mFile != null)
			return mFile.isDirectory();
		else 
			return false;
	}
	
	public String getName() {
		if (mFile != null)
			return mFile.getName();
		else 
			return "";
	}
	
	public FileNode getParent() {
		return mParent;
	}
	
	public File getFile() {
		return mFile;
	}
	
	public int getIndexInParent() {
		return mIndexInParent;
	}
	
	protected void setTitle(String title) {
		this.mTitle = title;
	}
	
	public String getTitle() {  
		return mTitle;  
	}  

	protected void setGenre(String genre) {
		synchronized(this) {
			this.mGenre = genre;
		}
	}
	
	public String getGenre() {  
		synchronized (this) {
			return mGenre;
		}
	}  

	protected void setArtist(String artist) {
		synchronized(this) {
			this.mArtist = artist;
		}
	}
	
	public String getArtist() {  
		synchronized(this) {
			return mArtist;  
		}
	}  

	protected void setAlbum(String album) {
		synchronized(this) {
			this.mAlbum = album;
		}
	}
	
	public String getAlbum() {  
		synchronized(this) {
			return mAlbum;  
		}
	}
	
	/**
	 * The previous bitmap is recycled before it is replaced, so a caller still holding the old one
	 * from getAlbumBitmap must stop drawing it.
	 */
	protected void setAlbumBitmap(Bitmap bmp) {
		synchronized(this) {
			if (mAlbumBitmap != null && !mAlbumBitmap.isRecycled())
				mAlbumBitmap.recycle();
			mAlbumBitmap = bmp;
		}
	}
	
	public Bitmap getAlbumBitmap() {
		synchronized(this) {
			return mAlbumBitmap;
		}
	}
	
	protected void setDeviceType(int deviceType) {
		synchronized(this) {
			mDeviceType = deviceType;
		}
	}
	
	public int getDeviceType() {
		synchronized(this) {
			return mDeviceType;
		}
	}
	
	/**
	 * Title and device type are kept; genre, artist, album and album art are dropped.
	 */
	protected void reset() {
		synchronized(this) {
			mGenre = null; 
			mArtist = null; 
			mAlbum = null; 
			if (mAlbumBitmap != null && !mAlbumBitmap.isRecycled()) {
				mAlbumBitmap.recycle();
				mAlbumBitmap = null;
			}
		}
	}
	
}
