/*
 * Runs a Bluetooth module firmware update through DfuTool and reports it to a single
 * UpdateCallback. Callers get the singleton, call execDfu to launch the vendor dfu binary and
 * register the internal EventCallback, then call start. start looks for the update file on the SD
 * and USB paths from Custom, switches the Bluetooth instance into update mode, and flashes from a
 * background thread after a 2 s pause. DfuTool events move mUpdateState between UPDATING and
 * UPDATED and are passed on to the callback. Completion and failure both schedule an MCU reboot
 * 3.5 s later.
 */
package com.tallenix.android.hkserver.bt;

import android.content.Context;
import android.util.Log;

import com.tallenix.android.hkserver.custom.Custom;
import com.tallenix.android.hkserver.main.HkMain;
import com.galsadex.dfu.DfuTool;
import com.galsadex.dfu.EventCallback;

import java.io.File;

public class IvtUpdate {
	private static final String TAG = "haoke.bt.IvtUpdate";
	private static IvtUpdate mSelf = null;
	private Context mContext = null;
	private DfuTool mDfuTool = null;
	private UpdateCallback mUpdateCallback = null;
	/**
	 * Holds the last candidate path checkFile tried; after a successful check it is the file
	 * startUpdate hands to DfuTool.
	 */
	private String mUpdateFile = "";
	private Process mDfu = null;
	/**
	 * Starts at UPDATED (3), the idle state start requires; UPDATING (2) blocks a second start
	 * until DfuTool reports completion or failure.
	 */
	private int mUpdateState = 3;
	/**
	 * Last progress value forwarded; starting at -1 lets the first report, even 0, through.
	 */
	private int mProgress = -1;
	private boolean mIsCompare = false;
	public interface UpdateCallback {
		void onUpdateStart(int type);
		void onUpdateProgress(int type, int progress);
		void onUpdateComplete(int type);
		void onUpdateFail(int type);
		void onCheckFileFail(int type);
	}
	
	public static class UpdteState {
		/**
		 * 升级中
		 */
		public static final int UPDATING = 2;
		/**
		 * 空闲可升级状态
		 */
		public static final int UPDATED = 3;
	}
	
	/**
	 * Creates the single instance lazily under the class lock; the context passed on later calls
	 * is ignored.
	 */
	public static IvtUpdate getInstance(Context context) {
		synchronized(IvtUpdate.class) {
			if (mSelf == null) {
				mSelf = new IvtUpdate(context);
			}

			return mSelf;
		}
	}
	
	private IvtUpdate(Context context) {
	}
	
	public void setUpdateCallback(UpdateCallback updateCallback) {
		mUpdateCallback = updateCallback;
	}
	
	public int getUpdateState() {
		Log.d(TAG, "getUpdateState, mUpdateState: " + mUpdateState);
		return mUpdateState;
	}
	
	/**
	 * Tries the same file name under SD1, SD2, USB1, USB2 and USB3 in that order and stops at the
	 * first readable one. For example, if only USB1 holds it, the first two checks fail and
	 * mUpdateFile ends as the USB1 path. When none match, mUpdateFile is left on the USB3
	 * candidate and false is returned.
	 */
	private boolean checkFile() {
		boolean isFind = false;
		
		mUpdateFile = Custom.getInstance().getSd1Path() + "/" + Custom.getInstance().getBtUpdateFile();
		isFind = isFileExist(mUpdateFile);
		if (isFind) {
			return true;
		}
		
		mUpdateFile = Custom.getInstance().getSd2Path() + "/"+ Custom.getInstance().getBtUpdateFile();
		isFind = isFileExist(mUpdateFile);
		if (isFind) {
			return true;
		}
		
		mUpdateFile = Custom.getInstance().getUsb1Path() + "/" + Custom.getInstance().getBtUpdateFile();
		isFind = isFileExist(mUpdateFile);
		if (isFind) {
			return true;
		}
		
		mUpdateFile = Custom.getInstance().getUsb2Path() + "/" + Custom.getInstance().getBtUpdateFile();
		isFind = isFileExist(mUpdateFile);
		if (isFind) {
			return true;
		}
		
		mUpdateFile = Custom.getInstance().getUsb3Path() + "/" + Custom.getInstance().getBtUpdateFile();
		isFind = isFileExist(mUpdateFile);
		if (isFind) {
			return true;
		}
		
		return isFind;
	}
	
	/**
	 * 判断文件是否存在
	 * @param path 文件绝对路径
	 * @return 存在，返回true；文件不存在或不可读，返回false
	 */
	private boolean isFileExist(String path) {
		boolean ret = false;
		File file = new File(path);
		if (file != null) {
			ret = file.exists() && file.canRead();
			file = null;
		} 
		
		Log.d(TAG, "isFileExist, path: " + path + ", ret: " + ret);
		return ret;
	}
	
	/**
	 * Synchronized and guarded by mDfu, so the process and DfuTool are set up at most once. If
	 * exec or the DfuTool setup throws, mDfu goes back to null and start keeps refusing until a
	 * later call succeeds.
	 */
	public synchronized void execDfu() {
		if (mDfu == null) {
			try {
				Log.d(TAG, "execDfu, start vendor/bin/dfu");
				mDfu = Runtime.getRuntime().exec("vendor/bin/dfu");
				mDfuTool = new DfuTool();
				mDfuTool.registerCallback(mCallback);
				
			} catch(Exception e) {
				mDfu = null;
				e.printStackTrace();
			}
		}
	}
		
	public void start(boolean isCompare) {
		// checkFile runs first, so mUpdateFile is refreshed even when a later condition fails. A
		// missing execDfu or an update already running also ends in onCheckFileFail, not only a
		// missing file.
		if (checkFile() && mDfu != null && mUpdateState == UpdteState.UPDATED) {
			Log.d(TAG, "start, isCompare: " + isCompare + ", path:" + mUpdateFile +", port: " + Custom.getInstance().getBtUart());
			mUpdateState = UpdteState.UPDATING;
			mIsCompare = isCompare;
			
			if (mUpdateCallback != null) {
				// The fixed type 1000 is used for the start and the first 0 progress; later
				// progress, completion and failure carry whatever type DfuTool reports.
				mUpdateCallback.onUpdateStart(1000);
				mUpdateCallback.onUpdateProgress(1000, 0);
			}
			
			BtFactory.createBtInstance(mContext).enterUpdate(true);
			startUpdate();
		} else {
			Log.w(TAG, "start, not find file, mUpdateState: " + mUpdateState);
			if (mUpdateCallback != null) {
				mUpdateCallback.onCheckFileFail(1000);
			}
		}
	}
	
	/**
	 * Runs on a new thread so start returns at once. It sleeps 2000 ms after enterUpdate before
	 * configuring DfuTool, and an interrupted sleep is only logged before flashing goes ahead.
	 * Results arrive through mCallback, not through a return value.
	 */
	private void startUpdate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.d(TAG, "startUpdate++, wait 2000 ms");
					Thread.sleep(2000);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				// File, serial port from Custom and compare flag are all set before startDfu, the
				// last call on this thread.
				mDfuTool.setFile(mUpdateFile);
				mDfuTool.setPort(Custom.getInstance().getBtUart());
				mDfuTool.setIsCompared(mIsCompare);
				mDfuTool.startDfu();
				Log.d(TAG, "startUpdate--");		
			}
		}).start();
	}
	
	/**
	 * Sleeps 3500 ms on its own thread and then asks HkMain to reboot the MCU. The callers notify
	 * the UpdateCallback first, so listeners hear the outcome before the wait begins.
	 */
	private void reboot() {

		Log.d(TAG, "reboot");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(3500);
				} catch(Exception e) {
					e.printStackTrace();
				}
				HkMain.getInstance().notifyMcuReboot();	
			}
		}).start();
		
	}
	
	/**
	 * Simulates an update on a background thread without DfuTool. It starts after 500 ms, sends
	 * progress 0 to 99 every 100 ms (about 10 s), then completes, all with type 1000. It touches
	 * neither mUpdateState nor reboot.
	 */
	public void test() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				if (mUpdateCallback != null) {
					mUpdateCallback.onUpdateStart(1000);
				}
				
				for (int val = 0; val < 100; val++) {
					if (mUpdateCallback != null) {
						mUpdateCallback.onUpdateProgress(1000, val);
					} else {
						Log.w(TAG, "onDfuUpdateProgress, listener is null");
					}
					try {
						Thread.sleep(100);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
					
				if (mUpdateCallback != null) {
					mUpdateCallback.onUpdateComplete(1000);
				} else {
					Log.w(TAG, "onDfuUpdateComplete, listener is null");
				}				

			}
			
		}).start();
	}
	
	/**
	 * Registered with DfuTool by execDfu. Each handler updates mUpdateState before the
	 * UpdateCallback hears of the event, so getUpdateState already shows the new state inside the
	 * callback.
	 */
	private EventCallback mCallback = new EventCallback() {
		
		@Override
		public void onDfuUpdateStart(int type) {
			Log.d(TAG, "onDfuUpdateStart, type: " + type);
			mUpdateState = UpdteState.UPDATING;
		}
		
		@Override
		public void onDfuUpdateProgress(int type, int progress) {
			Log.d(TAG, "onDfuUpdateProgress, type: " + type + " progress: " + progress + ", mProgress: " + mProgress);
			// Repeated values are dropped: reports 5, 5, 6 forward only 5 and 6.
			if (mProgress != progress) {
				mProgress = progress;
				
				if (mUpdateCallback != null) {
					mUpdateCallback.onUpdateProgress(type, progress);
				} else {
					Log.w(TAG, "onDfuUpdateProgress, listener is null");
				}
			}
		}
		
		@Override
		public void onDfuUpdateComplete(int type) {
			Log.d(TAG, "onDfuUpdateComplete, type: " + type);
			mUpdateState = UpdteState.UPDATED;
			if (mUpdateCallback != null) {
				mUpdateCallback.onUpdateComplete(type);
			} else {
				Log.w(TAG, "onDfuUpdateComplete, listener is null");
			}
			
			reboot();
		}

		@Override
		public void onDfuUpdateFail(int type) {
			Log.d(TAG, "onDfuUpdateFail, fail type: " + type);
			mUpdateState = UpdteState.UPDATED;
			if (mUpdateCallback != null) {
				mUpdateCallback.onUpdateFail(type);
			} else {
				Log.w(TAG, "onDfuUpdateComplete, listener is null");
			}
			
			reboot();
		}
	};
}
