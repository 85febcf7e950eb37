/*
 * Links to the navigation app in two ways and turns its output into byte frames for a listener. A
 * bound AIDL service sends guidance images through a registered callback, and the latest image is
 * kept for getNaviBitmap. Broadcasts carry compass, turn, distance, speed-camera and stop-guidance
 * updates. The receiver folds these into the cached arrays mNaviInfo1, mNaviInfo2 and mCompass and
 * into two road-name strings, and sends each frame through INaviListener.sendData only when a
 * cached value changes. Stop guidance is the exception and is sent on every broadcast. The
 * constructor zeroes the caches, binds the service and registers the receiver, and release undoes
 * the last two.
 */
package com.tallenix.android.hkserver.navi;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.tallenix.android.hkserver.configs.Configs;
import com.mxnavi.aidl.INaviCallBack;
import com.mxnavi.aidl.INaviService;

import java.io.UnsupportedEncodingException;

public class MxNavi {
	private static final String TAG = "hkserver.MxNavi.yyp";
	private static final String MX_NAVI_ACTION = "com.mxnavi.aidl.mxnaviservice";
	private static final String MX_TURING_INFO_ACTION = "com.mxnavi.mxnavi.TO_CTRL_TURNING_INFO";
	private static final String MX_TURING_INFO_ID = "turnID";
	private static final String MX_TURING_INFO_IS_TWELVE = "IsTwelveClock";
	private static final String MX_TURING_INFO_NORMAL_ID = "normal_turnID";
	private static final String MX_TURING_INFO_Twelve_ID = "TwelveClock_turnID";
	private static final String MX_TURING_INFO_ARRAY_TURN = "arrayTurn";
	private static final String MX_TURING_INFO_GUIDE_TYPE = "guidetype";
	private static final String MX_TURING_INFO_DISTANCE = "distance";
	private static final String MX_TURING_INFO_DES_DIS = "destdistance";
	private static final String MX_TURING_INFO_ROAD = "roadname";
	private static final String MX_TURING_INFO_NEXT_ROAD = "nextroadname";
	private static final String MX_TURING_INFO_DEST_NAME = "destname";
	private static final String MX_TURING_INFO_TEST_TIME = "desttime";
	private static final String MX_TURING_INFO_TURN_DIS = "turndistance";
	
	private static final String MX_COMPASS_INFO_ACTION = "com.mxnavi.mxnavi.TO_CTRL_COMPASS_INFO";
	private static final String MX_COMPASS_INFO_DIRECTION = "direction";
	
	private static final String MX_EEYE_INFO_ACTION = "com.mxnavi.mxnavi.TO_CTRL_EEYE_INFO";
	private static final String MX_EEYE_INFO_TYPE = "type";
	private static final String MX_EEYE_INFO_DISTANCE = "distance";
	private static final String MX_EEYE_INFO_SPEED_LIMIT = "speedLimit";
	
	private static final String MX_STOP_GUIDANCE_ACTION = "com.mxnavi.mxnavi.TO_CTRL_STOP_GUIDANCE";
	
	/**
	 * Callback registration ID from the service, where -1 means none.
	 */
	private int mRegID = -1;
	private Context mContext = null;
	private INaviService mNaviService = null;
	private Bitmap mBitmap = null;
	private INaviListener mListener = null;
	private BroadcastReceiver mReceiver = null;
	
	// navi info sent to the mcu
	private byte[] mNaviInfo1 = new byte[13];
	/**
	 * Route data frame (1553). Bytes 3-5 hold the distance and bytes 6-8 the destination distance,
	 * each as 24-bit little-endian. Bytes 9-10 hold the low 16 bits of the camera distance, and
	 * bytes 0-2 are never written.
	 */
	private byte[] mNaviInfo2 = new byte[11];
	private byte[] mCompass = new byte[1];
	/**
	 * Last road names sent. Empty strings are never stored, so an empty broadcast leaves the old
	 * name in place.
	 */
	private String mCurRoadName = "";
	private String mNextRoadName = "";
	
	public MxNavi(Context context, INaviListener listener) {
		mContext = context;
		mListener = listener;
		// The ID saved by an earlier instance is read first, so registerCallBack can drop that
		// registration before it makes its own.
		mRegID = Configs.getNaviRegID();
		
		initData();
		// Binding finishes asynchronously. mNaviService stays null, and isOK returns false, until
		// onServiceConnected runs.
		BindMxNaviServer();
		registerBroadcast();
	}
		
	/**
	 * In mNaviInfo1, index 6 is the normal turn ID, 7 the speed limit, 8 the camera type, 9 the
	 * guide type, 10 the twelve-clock flag, and 11-12 the twelve-clock turn data. The first
	 * broadcast value that differs from these zeros triggers a send.
	 */
	private void initData() {
		mCompass[0] = 0;
		for (int i=0; i<mNaviInfo1.length; i++) {
			mNaviInfo1[i] = 0;
		}
		
		for (int i=0; i<mNaviInfo2.length; i++) {
			mNaviInfo2[i] = 0;
		}
	}
	
	/**
	 * query if is ok. default is false.
	 * @return false if error, true if anything is ok.
	 */
	public boolean isOK() {
		// True only while a service binder is held; onServiceDisconnected makes it false again.
		if (mNaviService == null) {
			return false;
		}
		
		return true;
	}
	
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// The broadcast receiver keeps working after this, because broadcasts do not go
			// through the service.
			mNaviService = null;
			Log.d(TAG, "onServiceDisconnected");
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Registers on every connection, and registerCallBack first drops any earlier ID.
			mNaviService = INaviService.Stub.asInterface(service);
			registerCallBack();
			Log.d(TAG, "onServiceConnected");
		}
	};
	
	private void BindMxNaviServer() {
		if (mContext == null) {
			return;
		}
		
		// Flags 0 leave out BIND_AUTO_CREATE, so the bind only connects while the service is
		// running, which is why startService comes first.
		Intent i = new Intent();
		i.setAction(MX_NAVI_ACTION);
		i.setPackage("com.mxnavi.mxnavi");
		mContext.startService(i);
		mContext.bindService(i, conn, 0);
		
		Log.d(TAG, "BindMxNaviServer");
	}
	
	private INaviCallBack.Stub mCallBack = new INaviCallBack.Stub() {
		@Override
		public void onNaviUpdataImageByte(int id, String image)
				throws RemoteException {
		}
		
		@Override
		public void onNaviUpdateImage(int id, Bitmap map) throws RemoteException {
			// A null image clears mBitmap, and the listener is still told, so its next
			// getNaviBitmap call returns null.
			mBitmap = map == null ? null : Bitmap.createBitmap(map);
			if (mListener != null) {
				mListener.onNaviInfoUpdate();
			}
			
			if (mBitmap == null) {
				Log.w(TAG, "onNaviUpdateImage, mBitmap is null");
			}
		}
		
		@Override
		public void onNaviSendMessage(int id, int msg1, int msg2, int msg3,
				String msg4) throws RemoteException {
		}
	};
	
	private int registerCallBack() {
		// mRegID may hold an ID from an earlier instance or connection.
		if (mRegID != -1) {
			unRegister();
		}
		
		// If the call throws, mRegID is -1 here, because it either started at -1 or unRegister
		// reset it. So -1 is what gets saved.
		try {
			mRegID = mNaviService.registerCallBack(mCallBack);
		} catch (Exception e) {}
		
		// Saving the ID lets a later MxNavi unregister this callback.
		Configs.setNaviRegID(mRegID);
		Log.d(TAG, "registercallBack"
			+ ", mRegID : " + mRegID);
		
		return mRegID;
	}
	
	public void unRegister() {
		// Any exception, including the one thrown when no service is connected, is swallowed. The
		// ID is cleared and saved as -1 either way.
		try {
			mNaviService.unregisterCallback(mRegID);
		} catch (Exception e) {}
		
		mRegID = -1;
		Configs.setNaviRegID(mRegID);
		Log.d(TAG, "unRegister"
			+ ", mRegID : " + mRegID);
	}
	
	/**
	 * On stop: lets go of the navigation app's broadcasts and service, so a later MxNavi is the
	 * only one that sends their frames.
	 */
	public void release() {
		mContext.unregisterReceiver(mReceiver);
		mContext.unbindService(conn);
	}
	
	public Bitmap getNaviBitmap() {
		Log.v(TAG, "getNaviBitmap, mBitmap: " + mBitmap);
		return mBitmap;
	}
	
	/**
	 * onNaviInfoUpdate reports a new guidance image. sendData receives a frame type from 1552 to
	 * 1557 and its bytes; for the cached frames these bytes are the live array that later
	 * broadcasts overwrite.
	 */
	public interface INaviListener {
		public void onNaviInfoUpdate();
		public void sendData(int interact, byte[] data);
	}
	
	private void registerBroadcast() {
		Log.v(TAG, "registerBroadcast");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Collects mNaviInfo2 changes from the turn branch or the camera branch, so a
				// single 1553 frame goes out at the end.
				boolean sendInfo2 = false;
				
				if (action.equals(MX_COMPASS_INFO_ACTION)) {
					// A missing extra gives -1. Direction 0 is stored as 0xFF and any other as
					// direction minus one, so 5 becomes 4 and -1 becomes 0xFE. When 0xFF is
					// already cached, direction 0 reaches the else branch, whose value is also
					// 0xFF, so nothing is sent.
					byte info = (byte) intent.getIntExtra(MX_COMPASS_INFO_DIRECTION, -1);
					if (info == 0x00 && mCompass[0] != (byte) 0xFF) {
						mCompass[0] = (byte) 0xFF;
						sendInfoToMcu(1554);
					} else if(mCompass[0] != (byte) (info - 0x01)) {
						mCompass[0] = (byte) (info - 0x01);
						sendInfoToMcu(1554);
					}
				}
				else if (action.equals(MX_TURING_INFO_ACTION)) {
					byte info = 0;
					boolean sendInfo1 = false;
					
					// Each value is cut to a byte and compared with the cached byte, so only a
					// real change sets sendInfo1.
					info = (byte) intent.getIntExtra(MX_TURING_INFO_GUIDE_TYPE, -1);
					if (mNaviInfo1[9] != info) {
						mNaviInfo1[9] = info;
						sendInfo1 = true;
					}
					
					info = (byte) intent.getIntExtra(MX_TURING_INFO_IS_TWELVE, 0);
					if (mNaviInfo1[10] != info) {
						mNaviInfo1[10] = info;
						sendInfo1 = true;
					}

					// oldTurns is taken before the twelve-clock ID is written, so the later check
					// catches changes to both that ID and the turn bits.
					byte oldTurns = mNaviInfo1[11];
					// The twelve-clock ID goes in the high nibble, so ID 3 gives 0x30 and an ID of
					// 16 or more loses its upper bits.
					info = (byte) intent.getIntExtra(MX_TURING_INFO_Twelve_ID, -1);
					if (mNaviInfo1[11] != (byte)(info << 4)) {
						mNaviInfo1[11] = (byte)(info << 4);
						sendInfo1 = true;
					}
					
					// twelve-clock mode: turn bits 9..12 go to info1[11], the others to info1[12]
					if (mNaviInfo1[10] == 1) {
						byte oldLanes = mNaviInfo1[12];
						// Clears the low nibble and info1[12], so the bits are rebuilt from this
						// broadcast's array alone.
						mNaviInfo1[11] = (byte)(mNaviInfo1[11] & 0xF0);
						mNaviInfo1[12] = 0;
						Bundle bundle = intent.getExtras();
						int [] array = bundle.getIntArray(MX_TURING_INFO_ARRAY_TURN);
						String logInfo = "turing info, array: ";
						if (array != null) {
							// A 0 entry ends the list. For array {10, 3, 0}, bit 1 (10-9) is set
							// in info1[11] and bit 2 (3-1) in info1[12], which gives low nibble
							// 0x2 and info1[12] = 0x04.
							for (int i=0; i<array.length; i++) {
								logInfo += array[i] + ", ";
								if (array[i] == 0) {
									break;
								}
								
								if (array[i] >= 9 && array[i] <= 12) {
									mNaviInfo1[11] |= (1<<(array[i]-9));
								} else {
									mNaviInfo1[12] |= (1<<(array[i]-1));
								}
							}
							logInfo += "Info1[11]: " + (mNaviInfo1[11] & 0x0F) + ", info1[12]: " + mNaviInfo1[12];
						}
						
						Log.d(TAG, logInfo);
						if (mNaviInfo1[11] != oldTurns || mNaviInfo1[12] != oldLanes) {
							sendInfo1 = true;
						}
					}
					
					// In twelve-clock mode the normal turn ID slot is set to 0xFF instead of being
					// read from the intent.
					if (mNaviInfo1[10] == 1) {
						info = (byte) -1;
					} else {
						info = (byte) intent.getIntExtra(MX_TURING_INFO_NORMAL_ID, -1);
					}
					
					if (mNaviInfo1[6] != info) {
						mNaviInfo1[6] = info;
						sendInfo1 = true;
					}
					
					if (sendInfo1) {
						sendInfoToMcu(1552);
					}
					
					if (true) {
						int dataOne = intent.getIntExtra(MX_TURING_INFO_DES_DIS, -1);
						// Only the low 24 bits are compared and stored. For example, 70000
						// (0x011170) is stored as 0x70, 0x11, 0x01.
						if (((mNaviInfo2[6] & 0xFF) | (mNaviInfo2[7] & 0xFF)<<8 | (mNaviInfo2[8] & 0xFF)<<16) != (dataOne & 0xFFFFFF)) {
							mNaviInfo2[6] = (byte) dataOne;
							mNaviInfo2[7] = (byte) (dataOne >> 8);
							mNaviInfo2[8] = (byte) (dataOne >> 16);
							sendInfo2 = true;
						}
					}
					
					if (true) {
						int dataOne = intent.getIntExtra(MX_TURING_INFO_DISTANCE, -1);
						// If the destination distance changed, the frame is sent anyway, so the
						// distance is written without a comparison. Otherwise the distance alone
						// decides whether 1553 goes out.
						if (sendInfo2) {
							mNaviInfo2[3] = (byte) dataOne;
							mNaviInfo2[4] = (byte) (dataOne >> 8);
							mNaviInfo2[5] = (byte) (dataOne >> 16);
						} else {
							byte infoOne = (byte) dataOne;
							byte infoTwo = (byte) (dataOne >> 8);
							byte infoThree = (byte) (dataOne >> 16);
							
							if (mNaviInfo2[3] != infoOne || mNaviInfo2[4] != infoTwo || mNaviInfo2[5] != infoThree) {
								mNaviInfo2[3] = infoOne;
								mNaviInfo2[4] = infoTwo;
								mNaviInfo2[5] = infoThree;
								sendInfo2 = true;
							}
						}
					}
					
					String str = intent.getStringExtra(MX_TURING_INFO_ROAD);
					// Null and empty names are ignored, so the cache and the listener keep the
					// last non-empty name.
					if (str != null && !mCurRoadName.equals(str) && !str.equals("")) {
						mCurRoadName = str;
						sendInfoToMcu(1556);
					}

					str = intent.getStringExtra(MX_TURING_INFO_NEXT_ROAD);
					if (str != null && !mNextRoadName.equals(str) && !str.equals("")) {
						mNextRoadName = str;
						sendInfoToMcu(1557);
					}
				}
				else if (action.equals(MX_EEYE_INFO_ACTION)) {
					byte infoOne, infoTwo;
					int dataOne;
					
					// Only the low 16 bits of the camera distance are kept; they join the shared
					// 1553 frame sent at the end.
					dataOne = intent.getIntExtra(MX_EEYE_INFO_DISTANCE, -1);
					infoOne = (byte) dataOne;
					infoTwo = (byte) (dataOne >> 8);
					
					if (mNaviInfo2[9] != infoOne || mNaviInfo2[10] != infoTwo) {
						mNaviInfo2[9] = infoOne;
						mNaviInfo2[10] = infoTwo;
						sendInfo2 = true;
					}
					
					infoOne = (byte) intent.getIntExtra(MX_EEYE_INFO_TYPE, -1);
					infoTwo = (byte) intent.getIntExtra(MX_EEYE_INFO_SPEED_LIMIT, -1);
					
					// A zero, negative or missing limit is sent as 0xFF.
					if (infoTwo <= 0) {
						infoTwo = (byte) -1;
					}
					
					// Speed limit and camera type belong to the route info frame, so a change here
					// sends 1552 at once instead of waiting for the 1553 frame.
					if (mNaviInfo1[7] != infoTwo || mNaviInfo1[8] != infoOne) {
						mNaviInfo1[7] = infoTwo;
						mNaviInfo1[8] = infoOne;
						sendInfoToMcu(1552);
					}
				}
				else if (action.equals(MX_STOP_GUIDANCE_ACTION)) {
					Log.v(TAG, "MX_STOP_GUIDANCE_ACTION");
					// Sent on every such broadcast, since there is no cached state to compare
					// against.
					sendInfoToMcu(1555);
				}
				
				// Comes after all the branches, so one broadcast gives at most one 1553 frame,
				// sent after any 1552 or road-name frames it caused.
				if (sendInfo2) {
					sendInfoToMcu(1553);
				}
			}
		};
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(MX_COMPASS_INFO_ACTION);
		filter.addAction(MX_TURING_INFO_ACTION);
		filter.addAction(MX_EEYE_INFO_ACTION);
		filter.addAction(MX_STOP_GUIDANCE_ACTION);
		mContext.registerReceiver(mReceiver, filter);
	}
	
	/**
	 * Frames are dropped without notice when no listener was given.
	 */
	private void sendData(int interact, byte[] data) {
		if (mListener != null) {
			mListener.sendData(interact, data);
		}
	}
	
	/**
	 * Unknown types send nothing. Types 1552-1554 pass the cached array itself rather than a copy.
	 */
	private void sendInfoToMcu(int type) {
		switch (type) {
		// route info, 13 elements
		case 1552:
			sendData(1552, mNaviInfo1);
			break;
			
		// route data, 11 elements
		case 1553:
			sendData(1553, mNaviInfo2);
			break;

		// compass, 1 element
		case 1554:
			sendData(1554, mCompass);
			break;
			
		// stop guidance, 1 element
		case 1555:
			byte[] stop = new byte[1];
			stop[0] = (byte) 1;
			sendData(1555, stop);
			break;
			
		// current road name
		case 1556:
			if (mCurRoadName != null && !mCurRoadName.equals("")) {
				try {
					// UnicodeBigUnmarked is UTF-16 big-endian with no byte-order mark, so a
					// 3-character name gives 6 bytes.
					byte[] data = mCurRoadName.getBytes("UnicodeBigUnmarked");
					sendData(1556, data);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			break;
			
		// next road name
		case 1557:
			if (mNextRoadName != null && !mNextRoadName.equals("")) {
				try {
					byte[] data = mNextRoadName.getBytes("UnicodeBigUnmarked");
					sendData(1557, data);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
}
