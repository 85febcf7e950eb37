/*
 * Declares what each media player object provides: taking a listener and a video surface, choosing
 * and scanning a storage device, playback control and seeking, stepping through the list, repeat
 * and random modes, picking list and folder entries, and reaching the FileUtils and MediaData of
 * the current or a given device, plus a Handler and a command entry point.
 */
package com.tallenix.android.hkserver.media;

import android.os.Handler;
import android.view.SurfaceView;

/**
 * 多媒体接口，所有的多媒体对象都必须实现接口中的方法
 * 例如：扫描本地多媒体文件，播放、停止、移动 
 */
public interface IMedia {
	public void registerListener(OnMediaListener mediaListener);
	public void setSurfaceView(SurfaceView surfaceView);
	public void setDeviceType(int deviceType);
	public int getCurDeviceType();
	public boolean isDeviceExists(int deviceType);
	public void scanDevice(int deviceType);
	public void scan(int deviceType, String path);

	public void playDeafult(boolean playState);
	public void playPause();
	public void play();
	public void pause();
	public void stop();

	public void playNext();
	public void playPrevious();

	public boolean isPlaying();

	public void seek(int msec);

	public void switchRepeatMode();
	/**
	 * In MediaData the repeat codes run from 1 to 4 and the random codes from 0 to 2, and
	 * FileUtils.next reads both.
	 */
	public void setRepeatMode(int repeatMode);
	public int getRepeatMode();

	public void switchRandomMode();
	public void setRandomMode(int randomMode);
	public int getRandomMode();

	public void selectListIndex(int fileIndex);
	public void selectFolderIndex(int folderIndex);

	public void folderBack();
	public FileUtils getCurFileUtils();
	public FileUtils getDeviceFileUtils(int deviceType);
	public MediaData getCurMediaData();
	public MediaData getDeviceMediaData(int deviceType);
	
	public Handler getHandler();
	public void sendCmd(int cmd, int deviceType);
	
	public boolean isCanPlay();
	public void setCanPlay(boolean canPlay);
}
