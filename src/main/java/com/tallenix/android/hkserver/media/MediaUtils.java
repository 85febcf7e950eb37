/*
 * Scans a storage directory for files whose extensions match one media type, builds a FileNode
 * tree of folders and files plus a flat playlist of the matches, and drives playback through a
 * Callback. scanFile must run first: it fills mTopNode, mCurNode and mMediaList, which selectList,
 * selectFolderList, folderBack and next then walk. Each navigation step copies the current folder
 * list, folder index and list index into the shared MediaData. MediaData also holds the scan
 * state, the repeat and random modes, the duration and the position. The scan state is 0 before a
 * scan, 1 while scanning, 2 when nothing matched and 3 when the playlist is non-empty.
 */
package com.tallenix.android.hkserver.media;

import android.annotation.SuppressLint;
import android.content.Context;

import com.tallenix.android.hkserver.debug.Debug;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class MediaUtils {
	/**
	 * Starts as DEFAULT_TAG and is extended once, on the first scanFile, with the file type and
	 * the device type string.
	 */
	private String								TAG 			= DEFAULT_TAG;
	private static final String					DEFAULT_TAG 	= "haoke.MediaUtils.";
	private FileNode 							mCurNode 		= null;//current directory node
	private FileNode 							mTopNode 		= null;//current media's top directory node.
	private MediaDef.FileType 					mFileType;
	private ArrayList<FileNode> 				mMediaList = 
			new ArrayList<FileNode>();//contains whole playlist filenode.
	private MediaData 							mMediaData;
	private Context 							mContext;
	private Callback 							mCallback = null;
	/**
	 * Position of the selected item inside mCurNode's child list; -1 means nothing there is
	 * selected.
	 */
	private int 								mCurFolderIndex = -1;//current index of mCurNode
	/**
	 * Playlist position that next() steps from; with -1 and direction 1, the modes that add one
	 * land on index 0.
	 */
	private int 								mCurListIndex = -1;//current index of mMediaList.
	private static final String[] VIDEO_EXTENSIONS = { "mp4", "3gp", "3gpp",
			"dat", "3g2", "3gpp2", "mpeg", "mkv", "rm", "mov", "flv", "f4v",
			"avi", "vob", "ts", "asf", "wmv", "m4v", "m2v", "mpe", "mpg",
			"ogm", "ram", "divx", "asx", "wm" };
	private static final String[] AUDIO_EXTENSIONS = { "mp3", "wma", "ape",
			"flac", "m4r", "wav", "mp1", "mp2", "aac", "ac3", "amr", "m4a",
			"mid", "midi", "oga", "ra", "mka", "dts", "aiff", "m4a", "mmf" };
	private static final String[] IMAGE_EXTENSIONS = { "png", "jpg", "bmp", "jpeg", "gif", "ico",
			"tag"};
	/**
	 * Lowercase extensions to accept, picked in the constructor; any type other than AUDIO or
	 * VIDEO gets the image set.
	 */
	private HashSet<String> mHashSet;
	
	public MediaUtils(Context context, MediaDef.FileType type, Callback callback){
		mContext = context;
		mFileType = type;
		mCallback = callback;
		mMediaData = new MediaData(context, type);
		if(mFileType == MediaDef.FileType.AUDIO){
			mHashSet = new HashSet<String>(Arrays.asList((AUDIO_EXTENSIONS)));
		}else if(mFileType == MediaDef.FileType.VIDEO){
			mHashSet = new HashSet<String>(Arrays.asList((VIDEO_EXTENSIONS)));
		}else{
			mHashSet = new HashSet<String>(Arrays.asList((IMAGE_EXTENSIONS)));
		}
	}
	
	/**
	 * Drops the tree, the playlist and both selections; TAG keeps any suffix it already has.
	 */
	public void clear(){
		mCurListIndex = -1;
		mCurFolderIndex = -1;
		mTopNode = null;
		mCurNode = null;
		mMediaList.clear();
		mMediaData.clear();
	}
	
	public void scanFile(String path){
		if(TAG.equals(DEFAULT_TAG)){
			TAG = TAG + mFileType.toString() + "." + 
					mMediaData.getTypeString(MediaDef.DeviceType.getDeviceType(path));
		}
		// A scan starts only from state 0, so a repeated call returns until something sets the
		// state back to 0.
		if(mMediaData.getScanState() != 0){
			return;
		}
		Debug.v(TAG, "scanFile++, mFileType: " + mFileType + ", path: " + path);
		File file = new File(path);
		if(file == null || !file.isDirectory()  || !file.exists()){
			return;
		}
		File[] fileList = file.listFiles();
		if(null == fileList){
			return ;
		}
		mMediaData.setDeviceType(MediaDef.DeviceType.getDeviceType(path));
		//clear.
		mMediaList.clear();
		
		// The root has a null parent and index -1; folderBack stops when mCurNode is this node.
		mTopNode = new FileNode(null,mMediaData.getDeviceType(), -1, file);
		//Set as start.
		mMediaData.setScanState(1);
		if(null != mCallback){
			mCallback.onScanState(this,1);
		}
		scanSubdirectory(mTopNode);
		mCurNode = mTopNode;
		// The result is kept only if the scan was not interrupted and the root still exists;
		// otherwise the state returns to 0 so a later scanFile can retry.
		if(mMediaData.getScanState() == 1 
			&& MediaDeviceManager.isFileExist(mTopNode.getPath())){
			// getMediaList also publishes the playlist into MediaData, and getFolderList publishes
			// the root's children.
			if(getMediaList().size() > 0){
				getFolderList();
				mMediaData.checkShared();
				mMediaData.setScanState(3);
			}else{
				mMediaData.setScanState(2);
			}
		}else{
			mMediaData.setScanState(0);
		}
		Debug.v(TAG, "scanFile--, mMediaList.size: "+mMediaList.size() );	
		// Reports 3 on every path that gets here, whether MediaData ended at 0, 2 or 3, so
		// listeners read MediaData for the outcome.
		if(null != mCallback){
			//Set as completed.
			mCallback.onScanState(this,3);
		}
	}
	
	@SuppressLint("DefaultLocale") 
	private void scanSubdirectory(FileNode node){
		File file = new File(node.getPath());
		if(file == null || !file.isDirectory() || !file.exists()){
			return;
		}
		File[] files = file.listFiles();
		if(null == files){
			return;
		}
		
		// Sorting by File's natural ordering fixes both the child indexes and the playlist order.
		Arrays.sort(files);
		List<File> fileList = Arrays.asList(files);
		if(mMediaData.getScanState() != 1){
			return ;
		}
		//sub directory
		for(int i=0 ; i<fileList.size() ; i++){
			// Directories are added in a first pass, so in each child list the folders precede the
			// files; each node's index is the list size at insertion.
			if(fileList.get(i).isDirectory() && fileList.get(i).exists() && !fileList.get(i).isHidden() ){
				FileNode subNode = new FileNode(node, mMediaData.getDeviceType(), node.getChildList().size(), fileList.get(i));
				node.addChildToList(subNode);
			}
		}
		//add files..
		for(int i=0 ; i<fileList.size() ; i++){
			if(fileList.get(i).exists() && !fileList.get(i).isHidden()){
				if(fileList.get(i).isDirectory()){
					continue;
				}
				String fileName = fileList.get(i).getName();
				// The extension is the text after the last dot, e.g. "song.MP3" gives "MP3",
				// lowercased to "mp3"; a name with no dot yields the whole name.
				String fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
				if(mHashSet.contains(fileExtension.toLowerCase())){
					FileNode subNode = new FileNode(node, mMediaData.getDeviceType(),
							node.getChildList().size(), fileList.get(i));
					node.addChildToList(subNode);
					// The playlist is pre-order: a folder's own files come before those of its
					// subfolders, which are visited in sorted order.
					mMediaList.add(subNode);
				}
			}
		}
		//recursive.
		ArrayList<FileNode> subList = node.getChildList();
		if(null != subList){
			for(int i =0 ; i < subList.size(); i++){
				// Only directory children are descended into; empty folders stay in the tree.
				if(subList.get(i).isDirectory()){
					scanSubdirectory(subList.get(i));
				}
			}
		}
	}
	
	public void playDefault(){
		Debug.v(TAG, "playDefault");
		// Resumes the list index stored in MediaData; selectList ignores it if it is out of range.
		if(mMediaData.getScanState() == 3 && mMediaList.size() > 0){
			selectList(mMediaData.getCurListIndex());
		}
	}
	
	public void selectList(int index){
		Debug.i(TAG,"selectList index = "+index+" mMediaList.size() = " + mMediaList.size()+" mCallback = "+mCallback+" mFileType = "+mFileType);
		// Nothing changes without a callback or with an index outside the playlist.
		if(index >=0 && index < mMediaList.size() && null != mCallback){
			mCurListIndex = index;
			if(mFileType == MediaDef.FileType.AUDIO){
				Debug.i(TAG,"selectList_____onPlayAudio");
				// For audio and video the index is saved only when the callback accepts playback;
				// for images it is always saved.
				if(mCallback.onPlayAudio(this,mMediaList.get(index).getPath(), index)){
					mMediaData.setCurListIndex(index);
				}
			}else if(mFileType == MediaDef.FileType.VIDEO){
				Debug.i(TAG,"selectList_____onPlayVideo");
				if(mCallback.onPlayVideo(this,mMediaList.get(index).getPath(), index)){
					mMediaData.setCurListIndex(index);
				}
			}else if(mFileType == MediaDef.FileType.IMAGE){
				Debug.i(TAG,"selectList_____onPlayImage CurListIndex = "+(mMediaData.getCurListIndex()));
				mCallback.onPlayImage(this,mMediaList.get(index).getPath(), index);
				mMediaData.setCurListIndex(index);
			}
			
			// Moves the folder view to the chosen file's folder, so Folder/Loop mode starts from
			// it.
			mCurNode = mMediaList.get(index).getParent();
			mCurFolderIndex = mMediaList.get(index).getIndexInParent();
			mMediaData.setCurFolderIndex(mCurFolderIndex);
			getFolderList();
		}
	}
	
	public void folderBack(){
		// At the root this does nothing; otherwise the folder index becomes the left folder's
		// position in its parent.
		if(mCurNode == mTopNode){
			return;
		}
		mCurFolderIndex = mCurNode.getIndexInParent();
		mMediaData.setCurFolderIndex(mCurFolderIndex);
		mCurNode = mCurNode.getParent();
		getFolderList();
		if(null != mCallback){
			mCallback.onEnterDirectory(this);
		}
	}
	
	public void selectFolderList(int index){
		if(null == mCurNode){
			return;
		}
		ArrayList<FileNode> subNode = mCurNode.getChildList();
		if(null == subNode || index <0 || index >= subNode.size()){
			return ;
		}
		//Not dir
		if(!subNode.get(index).isDirectory()){
			if(null != mCallback){
				if(mFileType == MediaDef.FileType.AUDIO){
					mCallback.onPlayAudio(this,subNode.get(index).getPath(), index);
				}else if(mFileType == MediaDef.FileType.VIDEO){
					mCallback.onPlayVideo(this,subNode.get(index).getPath(), index);
				}else if(mFileType == MediaDef.FileType.IMAGE){
					mCallback.onPlayImage(this,subNode.get(index).getPath(), index);
				}
			}
			mCurFolderIndex = index;
			mMediaData.setCurFolderIndex(mCurFolderIndex);
			for(int i = 0; i < mMediaList.size(); i++){
				if(mCurNode == mMediaList.get(i).getParent() && 
					index == mMediaList.get(i).getIndexInParent() && 
					subNode.get(index).getPath().equals(mMediaList.get(i).getPath())){
					mCurListIndex = i;
					mMediaData.setCurListIndex(i);
					return ;
				}
			}
			return ;
		}
		//dir
		mCurNode = subNode.get(index);
		// Entering the folder that holds the current playlist item restores that item as the
		// folder selection; otherwise it is -1.
		if(mCurListIndex >= 0 && mCurListIndex < mMediaList.size()
				&& mMediaList.get(mCurListIndex).getParent() == mCurNode){
			mCurFolderIndex = mMediaList.get(mCurListIndex).getIndexInParent();
		} else {
			mCurFolderIndex = -1;
		}
		mMediaData.setCurFolderIndex(mCurFolderIndex);
		getFolderList();
		if(null != mCallback){
			mCallback.onEnterDirectory(this);
		}
	}
	
	/**
	 * Needs mCurNode, so it is only usable after scanFile.
	 */
	public ArrayList<FileNode> getFolderList(){
		ArrayList<FileNode> subNode = mCurNode.getChildList();
		mMediaData.setFolderList(subNode);
		return subNode;
	}
	
	public ArrayList<FileNode> getMediaList(){
		mMediaData.setMediaList(mMediaList);
		return mMediaList;
	}
	
	public void next(int direction, boolean isForce,int repeatMode, int randomMode){
		if(!MediaDeviceManager.isDeviceExist(mMediaData.getDeviceType())){
			return ;
		}
		Debug.i(TAG,"next direction = "+direction+"isForce = "+isForce+ ", repeatMode: " +
				repeatMode + ", randomMode: " + randomMode);
		int nextID = -1;
		int size = mMediaList.size();
		if(size <= 0){
			return ;
		}
		// Counts both folders and files in the current folder; random mode 2 and repeat mode 4
		// pick indexes in this range.
		int folderSize = mCurNode.getChildList().size();
		if(randomMode == 1){
			//random over the whole list
			long number = System.currentTimeMillis();
			// A clock reading in milliseconds modulo the size, e.g. 1234567 with 10 items gives 7.
			nextID = (int)(number % size);
		}else if(randomMode == 2){
			//random file within the current folder
			if(null != mCurNode && hasFileChild(mCurNode)){
				// Draws again until it hits a file; hasFileChild guarantees one exists.
				do{
					nextID = (int)(Math.random() * folderSize);
				}while(nextID == -1 || (mCurNode.getChildList().get(nextID)).isDirectory() );
			}
		}else{
			// Without isForce the current item replays; forced steps wrap, e.g. size 5, index 4,
			// direction 1 gives 0.
			if(repeatMode == 1){//Single/Loop
				if(isForce){
					if(direction == 1){
						nextID = (mCurListIndex + 1);
						if(nextID >= size){
							nextID = 0;
						}
					}else if(direction == 0){
						nextID = (mCurListIndex - 1);
						if(nextID < 0){
							nextID = size - 1;
						}
					}
				}else{
					nextID = mCurListIndex;
				}
			}else if(repeatMode == 2){//All/Once
				// At either end the callback hears the list completed, and nextID stays -1, so
				// nothing is selected.
				if(direction == 1){
					if(mCurListIndex == size-1){
						if(null != mCallback){
							mCallback.onPlayListCompleted(this);
						}
					}else{
						nextID = mCurListIndex + 1;
					}
				}else if(direction == 0){
					if(mCurListIndex == 0){
						if(null != mCallback){
							mCallback.onPlayListCompleted(this);
						}
					}else{
						nextID = mCurListIndex - 1;
					}
				}
			}else if(repeatMode == 3){//All/Loop
				if(direction == 1){
					// Wraps both ways, e.g. index 0, direction 0, size 5 gives (0 - 1 + 5) % 5 =
					// 4.
					nextID = (mCurListIndex + 1) % size;
				}else if(direction == 0){
					nextID = (mCurListIndex - 1 + size) % size;
				}
			}else if(repeatMode == 4){//Folder/Loop
				//step through the folder, skipping sub directories
				int folderIndex = mCurFolderIndex;
				// Steps past folders, e.g. children [dirA, a, b] at index 2 with direction 1 go to
				// 0, a folder, then to 1, file a.
				if(hasFileChild(mCurNode)){
					do{
						if(direction == 1){
							nextID = (folderIndex + 1 ) % folderSize;
						}else if(direction == 0){
							nextID = (folderIndex - 1 + folderSize) % folderSize;
						}
						folderIndex = nextID;
					}while(nextID == -1 || (mCurNode.getChildList().get(nextID)).isDirectory() );
				}
			}
		}
		
		Debug.i(TAG,"next nextID = "+nextID+"isForce = "+isForce);
		if(nextID > -1){
			// The position is reset before the new item is selected.
			setPosition(1);
			// The choice between a folder index and a list index follows the modes that
			// produced nextID.
			if(randomMode == 2 ||
					(randomMode != 1 && (repeatMode == 4 ||
					repeatMode == 5))){
				// nextID here is a child index in mCurNode, not a playlist index, so it goes
				// through selectFolderList.
				Debug.i(TAG,"next selectFolderList ");
				selectFolderList(nextID);
			}else{
				Debug.i(TAG,"next selectList ");
				selectList(nextID);
			}
		}
	}
	
	public void next(int direction, boolean isForce){
		Debug.v(TAG, "next");
		// Uses the repeat and random modes stored in MediaData.
		next(direction, isForce, mMediaData.getRepeatMode(), mMediaData.getRandom());
	}
	
	/**
	 * Returns true as soon as one child is not a directory; false for a folder of only subfolders
	 * or no children.
	 */
	private boolean hasFileChild(FileNode node){
		for(FileNode child : node.getChildList()){
			if(!child.isDirectory()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The mode cycling is done in MediaData; each mode change notifies the callback.
	 */
	public void switchRepeatMode(){
		mMediaData.switchRepeatMode();
		if(null != mCallback){
			mCallback.onPlayModeChanged(this);
		}
	}
	
	public void setRepeatMode(int repeatMode){
		mMediaData.setRepeatMode(repeatMode);
		if(null != mCallback){
			mCallback.onPlayModeChanged(this);
		}
	}
	
	public void switchRandomMode(){
		mMediaData.switchRanDomMode();
		if(null != mCallback){
			mCallback.onPlayModeChanged(this);
		}
	}
	
	public void setRandomMode(int random){
		mMediaData.setRandom(random);
		if(null != mCallback){
			mCallback.onPlayModeChanged(this);
		}
	}
	
	public MediaData getMediaData(){
		return mMediaData;
	}
	
	public void setDuration(int duration){
		mMediaData.setDuration(duration);
	}
	
	public int getDuration(){
		return mMediaData.getDuration();
	}
	
	public void setPosition(int position){
		mMediaData.setPosition(position);
	}
	
	public int getPosition(){
		return mMediaData.getPosition();
	}
	
	/**
	 * onScanState gets 1 at scan start and 3 at the end; the play methods return whether playback
	 * was accepted, which selectList uses for audio and video.
	 */
	public interface Callback {
		void onScanState(MediaUtils helper,int state);
		void onEnterDirectory(MediaUtils helper);
		void onPlayListCompleted(MediaUtils helper);
		void onPlayModeChanged(MediaUtils helper);
		boolean onPlayAudio(MediaUtils helper,String path, int listIndex);
		boolean onPlayVideo(MediaUtils helper,String path, int listIndex);
		boolean onPlayImage(MediaUtils helper,String path, int listIndex);
	}
	
	public void addToMediaList(ArrayList<FileNode> list){
		if(null != list){
			mMediaData.addToMediaList(list);
			// mMediaList is replaced by MediaData's list, so playlist indexes follow its contents;
			// mCurListIndex is not adjusted.
			mMediaList =  mMediaData.getMediaList();
		}
	}
	
	public void removeFromMediaList(ArrayList<FileNode> list){
		if(null != list){
			mMediaData.removeFromMediaList(list);
			mMediaList =  mMediaData.getMediaList();
		}
	}
	
	protected void setDeviceType(int deviceType){
		mMediaData.setDeviceType(deviceType);
	}
	
	protected int getDeviceType(){
		return mMediaData.getDeviceType();
	}
	
	/**
	 * A value other than 1 during a scan stops further descent, and 0 allows a new scanFile.
	 */
	public void setScanState(int state){
		mMediaData.setScanState(state);
	}
}
