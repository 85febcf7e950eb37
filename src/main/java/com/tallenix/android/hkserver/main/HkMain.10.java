package com.tallenix.android.hkserver.main;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import com.tallenix.android.hkserver.aidl.GyroscopeListener;
import com.tallenix.android.hkserver.backcar.atc.AtcBackCar;
import com.tallenix.android.hkserver.bt.BtDataListener;
import com.tallenix.android.hkserver.bt.IBluetooth;
import com.tallenix.android.hkserver.canbus.BdCanbus;
import com.tallenix.android.hkserver.configs.Configs;
import com.tallenix.android.hkserver.custom.Custom;
import com.tallenix.android.hkserver.debug.Debug;
import com.tallenix.android.hkserver.eq.EqIF;
import com.tallenix.android.hkserver.manager.HkStatus;
import com.tallenix.android.hkserver.mcu.MainMcuListener;
import com.tallenix.android.hkserver.mcu.McuMode;
import com.tallenix.android.hkserver.mediaplayer.HKMPSystem;
import com.tallenix.android.hkserver.navi.MxNavi;
import com.tallenix.android.hkserver.setting.SettingDataListener;
import com.tallenix.android.hkserver.setting.SettingIF;

import java.lang.ref.WeakReference;

/**
 * Routes callbacks from the MCU, settings, Bluetooth and navigation onto one handler thread as
 * messages keyed by what/arg1/arg2.
 */
public class HkMain {
	private String TAG = "haoke.HkMain.yyp" ;
	private Context mContext = null;
	private GyroscopeListener	mGyroscopeListener = null;
	private MxNavi mMxNavi = null ;
	private Custom mCustom = null ;
	private HkMainHandler mHkMainHandler = null ;
	private IBluetooth mBluetooth = null ;
	private McuMode mMcuMode = null ;
	private AtcBackCar mAtcBackMode = null ;
	private HKMPSystem mHKMPSystem = null ;
	private boolean mAux1Connected = false ;
	private BdCanbus mBdCanbus = null ;
	private EqIF mEqIF = null;
	private SettingIF mSettingIF = null ;
	private boolean mIsBacking = false ;
    private int     mIsReverse=0;
    private boolean mIsNaviFront = false ;
    private boolean mNeedSleep = false ;
	private boolean mIsSourcePage = false ;
	private HkStatus mHkStatus = null;

	/**
	 * Turns MCU frames into stored values and handler messages. Most branches read data[0], so an
	 * empty array throws there.
	 */
	public class DoMainMcuIF implements MainMcuListener {
		@Override
		public void onMainDataListener(int iFunc, int iData) {
			Message msg = mHkMainHandler.getHandler().obtainMessage();
			msg.what = 1 ; // system data
			msg.arg1 = iFunc ;
			msg.arg2 = iData ;
			mHkMainHandler.getHandler().sendMessage(msg);
		}
		
		@Override
		public void onReceiveGyroscope(byte[] data) {
			// With no listener registered, gyroscope data is dropped. A RemoteException is logged
			// and not rethrown.
			if (mGyroscopeListener != null) {
				try {
					mGyroscopeListener.onReceive(data);
				} catch (RemoteException e) {
					Debug.e(TAG, "onReceiveGyroscope, RemoteException, e: " + e);
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onReceiveToJsbdApp(byte[] data) {
			sendToJsbdApp(data);
			// send data to arm2
			if ((mCustom.getProjectID().equals("BD6023") || mCustom.getProjectID().equals("BD6028") || mCustom.getProjectID().equals("BD6029"))
					&& mAtcBackMode != null && mAtcBackMode.needNotifyArm2()) {
				Log.i(TAG, "send mcu data to arm2");
				mAtcBackMode.sendMcuData(data);
			}
		}

		@Override
		public void analysisFromMcu(int iCmdType, int iCmdMsg, byte[] data) {
			switch (iCmdType) {
				case 6 : {
					Message msg;
					switch (iCmdMsg) {
					case 34: {
						mHkStatus.updateHkStatus(8, (data[0]&0xff));
						mHkStatus.updateHkStatus(9, (data[1]&0xff));
						// Bit 4 (0x10) of the second byte is the aux state. A message is sent only
						// when it changes from the cached value.
						boolean aux_connected = (((data[1] & 0x10) > 0));
						if (aux_connected != mAux1Connected) {
							mAux1Connected = aux_connected;
							msg = mHkMainHandler.getHandler().obtainMessage();
							msg.what = 512 ; // aux data
							msg.arg1 = 6 ;
							msg.arg2 = mAux1Connected ? 1 : 0 ;
							mHkMainHandler.getHandler().sendMessage(msg) ;
						}
					}
					break;
					case 47:
						setCanbusData(1606, data);
						break;
					case 48:
						setCanbusData(1607, data);
						break;
					case 50: {
						Debug.v(TAG, "McuData.RET_SETUP_CARSIGNAL");
						Message message = mHkMainHandler.getHandler().obtainMessage();
						message.what = 1;
						message.arg1 = 1609;
						// data[0] is passed signed here, so 0xC8 arrives as -56, unlike the masked
						// values sent by setCanbusData.
						message.arg2 = data[0];
						mHkMainHandler.getHandler().sendMessage(message);
					}
					break;
					case 53: //0x35
						Debug.d(TAG, "McuData.CMD_SETUP_BRIGHTAUTOMODE: " + data[0]);
						mSettingIF.setInt(1237, data[0] & 0xFF);
						break;
					case 55:
						Debug.d(TAG, "McuData.RET_SETUP_BACKLIGHT: " + data[0]);
						mSettingIF.setInt(1215, data[0]);
						break;
					case 63: {
						Message msg2 = mHkMainHandler.getHandler().obtainMessage();
						msg2.what = 2;
						msg2.arg1 = 1218;
						msg2.arg2 = data[0];
						mHkMainHandler.getHandler().sendMessage(msg2);
					}
					break;
					case 73:
						setCanbusData(1618, data);
						break;
					case 75: {
						mSettingIF.setInt(1236, data[0]&0xFF);
						msg = mHkMainHandler.getHandler().obtainMessage();
						msg.what = 2;
						msg.arg1 = 1236;
						mHkMainHandler.getHandler().sendMessage(msg);
					}
					break;
					case 76: {//0x4c
						mSettingIF.setInt(1229, data[0] & 0xFF);
						msg = mHkMainHandler.getHandler().obtainMessage();
						msg.what = 2;
						msg.arg1 = 1229;
						mHkMainHandler.getHandler().sendMessage(msg);
					}
					break;
					case 77: {//0x4d
						mSettingIF.setInt(1232, data[0]&0xFF);
						msg = mHkMainHandler.getHandler().obtainMessage();
						msg.what = 2;
						msg.arg1 = 1232;
						mHkMainHandler.getHandler().sendMessage(msg);
					}
					break;
					case 85:
						setCanbusData(1610, data);
						break;
					case 86:
						setCanbusData(1602, data);
						sendBroadcastToSystemUI();
						break;
					case 87: //0x57 acc state
						// Reads the last byte, not the first, so an empty array throws.
						mSettingIF.setInt(1235, data[data.length-1]&(0xFF));
						break;
					case 92: {
						msg = mHkMainHandler.getHandler().obtainMessage();
						msg.what = 2;
						msg.arg1 = 1210;
						mHkMainHandler.getHandler().sendMessage(msg);
					}
					break;
					case 93: //0x5D
						Debug.d(TAG, "McuData.CMD_SETUP_LIGHTLINE: " + data[0]);
						mSettingIF.setInt(1234, data[0] & 0xFF);
						break;
					case 112:
						setCanbusData(1601, data);
						break;
					default:
						break;
					}
				}
				break;

				case 7: { // media keys
					int mediaCmd = -1;
					switch (iCmdMsg) {
						case 1:
							mediaCmd = 901;
							break;
						case 8:
							mediaCmd = 902;
							break;
						case 9:
							mediaCmd = 903;
							break;
						case 10:
							mediaCmd = 904;
							break;
						default:
							break;
					}
					// Media keys reach the player only for sources 2, 3, 18, 20 and 24. With
					// source 1 only command 904 goes to Bluetooth, and every other source drops
					// the key.
					if (getCurMediaSource() != 2 && getCurMediaSource() != 3
							&& getCurMediaSource() != 18 && getCurMediaSource() != 20
							&& getCurMediaSource() != 24) {
						if (getCurMediaSource() == 1 && mediaCmd == 904) {
							btSendCmd(mediaCmd, 0);
						}
						break;
					}
					mHKMPSystem.sendCmd(mediaCmd, 0);
				}
				break;

				case 8: { // BT
					int btCmd = -1;
					switch (iCmdMsg) {
						case 1:
							btCmd = 601;
							break;
						case 9:
							btCmd = 602;
							break;
						case 16:
							btCmd = 603;
							break;
						case 18:
							btCmd = 604;
							break;
						case 29: {
							Message message = mHkMainHandler.getHandler().obtainMessage();
							message.what = 8;
							message.arg1 = 605;
							message.arg2 = 1;
							mHkMainHandler.getHandler().sendMessage(message);
						}
						// Returns rather than breaks, so no btSendCmd follows. The same holds for
						// the other returning cases below.
						return;
						case 39://0x27
							btHandleEnable(1 == data[0]);
							break;
						case 80:
							btCmd = 618;
							break;
						case 81:
							btCmd = 619;
							break;
						case 83:
							btCmd = 636;
							break;
						case 84:
							btCmd = 634;
							break;
						case 85:
							btCmd = 635;
							break;
						case 86:
							btCmd = 633;
							break;
						case 89: //0x59
							// Needs at least four bytes. Bytes 1 and 2 form a little-endian 16-bit
							// value, e.g. 0x34, 0x12 gives 0x1234 = 4660.
							requestCallLogInfo(data[0] & 0xFF, (data[2] & 0xFF) << 8 | data[1] & 0xFF, data[3] & 0xFF);
							return;
						case 90: //0x5A
							// Byte 0 is skipped and the rest is decoded with the platform default
							// charset. A one-byte frame yields an empty number.
							btCallNumber(new String(data, 1, data.length - 1));
							return;
						case 91: //0x5B
							btOperateCall(data[0] & 0xFF);
							return;
						case 92: //0x5C
							btOperateAudioState(data[0] & 0xFF);
							return;
						case 93: //0x5D
							btHandleMicState(data[0] & 0xFF);
							return;
						case 94:
							btCmd = 631;
							break;
						default:
							break;
					}
					btSendCmd(btCmd, 0);
				}
				break;

				case 13: {
					if (iCmdMsg == 48) {
						setCanbusData(1603, data);
					} else if (iCmdMsg == 49) {
						setCanbusData(1604, data);
					} else if (iCmdMsg == 5) {
						setCanbusData(1605, data);
					} else if (iCmdMsg == 7) {
						if (mMxNavi != null && mMxNavi.isOK()) {
							// Status 1 is reported only while navigation is OK, and its flag needs
							// navigation in front and the source page both set.
							mMcuMode.sendNaviStatus(1, mIsNaviFront && mIsSourcePage);
						} else {
							mMcuMode.sendNaviStatus(0, false);
						}
					} else if (iCmdMsg == 51) {
						Debug.d(TAG, "CMD_SETUP2_360_CAMERA, state: " + data[0]);
						setCanbusData(1611, data);
						Message message = mHkMainHandler.getHandler().obtainMessage();
						message.what = 128;
						message.arg1 = 0;
						// A first byte of 1 sends arg2 0. A first byte of 0 sends arg2 1 only
						// while backing with mIsReverse still 0. Any other value sends nothing.
						if (data[0] == 1) {
							message.arg2 = 0;
							mHkMainHandler.getHandler().sendMessage(message);
						} else if (data[0] == 0 && mIsReverse == 0 && mIsBacking) {
							if (mIsReverse == 0 && mIsBacking) {
								message.arg2 = 1;
								mHkMainHandler.getHandler().sendMessage(message);
							}
						}
					} else if (iCmdMsg == 45) {
						setCanbusData(1613, data);
						int isForbidBrake = 0 ;
						int speed = mBdCanbus.getInt(1613) ;
						Debug.v(TAG, "McuData.RET_SETUP2_CARSPEED, speed: " + speed);
						// At or above the configured speed the brake state becomes 1. The message
						// is sent only on a change, while the EQ gets the speed on every frame.
						if (speed >= Configs.getForbidSpeed()) {
							isForbidBrake = 1 ;
						}
						if (isForbidBrake != mMcuMode.getBrakeState()) {
							mMcuMode.setBrakeState(isForbidBrake);
							Message msg1 = mHkMainHandler.getHandler().obtainMessage();
							msg1.what = 1;
							msg1.arg1 = 3 ;
							msg1.arg2 = isForbidBrake ;
							mHkMainHandler.getHandler().sendMessage(msg1);
						}
						mEqIF.setInt(1613, speed);
					} else if (iCmdMsg == 46) {
						Debug.v(TAG, "McuData.RET_SETUP2_TURN_INFO, turn: " + data[0]);
						setCanbusData(1614, data);
					} else if (iCmdMsg == 43) {
						setCanbusData(1615, data);
					} else if (iCmdMsg == 52) {
						mSettingIF.setTempUnit(data[0]);
						Message msg = mHkMainHandler.getHandler().obtainMessage();
						msg.what = 2;
						msg.arg1 = 1219;
						msg.arg2 = data[0];
						mHkMainHandler.getHandler().sendMessage(msg);
						sendBroadcastToSystemUI();
					} else if (iCmdMsg == 26 && mContext != null && (data[0] & 0xff) == 0) {
						Log.w(TAG, "CMD_SETUP2_MCUONOFF");
						if (mCustom.getBtModule().equals("IVT_I480E")) {
							mBluetooth.disConnectDevice(0);
						}
						// These projects go through the sleep path. All others announce the state
						// by broadcast instead.
						if (mCustom.getProjectID().equals("BD6031") || mCustom.getProjectID().equals("BD6021")
								|| mCustom.getProjectID().equals("BD6036")) {
							mNeedSleep = true;
							onSleepKey();
						} else {
							Intent inten = new Intent("com.tallenix.acc.STATE_CHANGED");
							inten.putExtra("state", "noCharge");
							mContext.sendBroadcast(inten);
						}
					}
				}
				break;

				case 17: {
					if (iCmdMsg == 1) {
						Message message = mHkMainHandler.getHandler().obtainMessage();
						message.what = 5;
						message.arg1 = 1651;
						message.arg2 = data[0];
						mHkMainHandler.getHandler().sendMessage(message);
					}
				}
				break;

				default:
					break;
			}
		}
		
		private void setYearMonthDay(int year, int month, int day) {
		}
		
		private void setTime(int hour, int minute, int second) {
		}
		
		private void setTimeFormat(int format) {
			Debug.v(TAG, "setTimeFormat, format: " + format);
		}

		private void setCanbusData(int funcId, byte[] data) {
			// skip an unchanged turn signal
			if (funcId == 1614 && data[0] == mBdCanbus.getInt(1614)) {
				return ;
			}
			mBdCanbus.setIntArray(funcId, data);
			Message msg = mHkMainHandler.getHandler().obtainMessage();
			msg.what = 4096;
			msg.arg1 = funcId;
			// arg2 carries only the first byte, read as unsigned, so 0xC8 arrives as 200. data
			// must hold at least one byte.
			msg.arg2 = data[0]&0xff;
			mHkMainHandler.getHandler().sendMessage(msg);
		}

	}
	
	public class DoSettingDataListener implements SettingDataListener {
		@Override
		public void onSettingDataListener(int iFuncId, int iData) {
			Message msg = mHkMainHandler.getHandler().obtainMessage();
			msg.what = 2;
			msg.arg1 = iFuncId;
			msg.arg2 = iData;
			mHkMainHandler.getHandler().sendMessage(msg);
		}

		@Override
		public void sendData(int cmd, byte[] data) {
			// Every command is forwarded to the MCU before any local reset runs.
			mMcuMode.sendDataToMcu(cmd, data);
			switch (cmd) {
				case 1201:
					btReset();
					mSettingIF.sendCmd(1216, 0);
					mHKMPSystem.reset();
					mSettingIF.reset();
					// Runs after the local Bluetooth, media and setting resets.
					resetSystem();
					break;

				case 1203:
					mHKMPSystem.reset();
					break;
				case 1204:
					btReset();
					break;
				default:
					break;
			}
		}

		public void resetSystem() {
			Debug.v(TAG, "resetSystem");
			Intent intent = new Intent("android.intent.action.haoke.MASTER_CLEAR");
			mContext.sendBroadcast(intent);
		}
	}

	public class DoBtInterface implements BtDataListener {
		@Override
		public void onBtDataListener(int iFuncId, int iData) {
			Message msg = mHkMainHandler.getHandler().obtainMessage();
			msg.what = 8;
			msg.arg1 = iFuncId;
			msg.arg2 = iData;
			// Bluetooth data is queued only for the INTERNAL module. For other modules it is
			// dropped.
			if (mCustom.getBtModule().equals("INTERNAL")) {
				mHkMainHandler.getHandler().sendMessage(msg);
			}
		}

		@Override
		public void sendData(int func, byte[] data) {
			// 618 never reaches the MCU. It only triggers the broadcast.
			if (func == 618) {
				sendBroadcastToSystemUI();
			} else {
				mMcuMode.sendDataToMcu(func, data);
			}
		}

		@Override
		public void requestSource(int source) {
			mMcuMode.changeSource(source);
		}
	}

	public class NaviInfoListener implements MxNavi.INaviListener {

		@Override
		public void onNaviInfoUpdate() {
			Message msg = mHkMainHandler.getHandler().obtainMessage();
			msg.what = 256;
			msg.arg1 = 1551;
			msg.arg2 = 0;
			mHkMainHandler.getHandler().sendMessage(msg);
		}

		@Override
		public void sendData(int iType, byte[] data) {
			// Without an MCU link, navigation data is discarded.
			if (mMcuMode != null) {
				switch (iType) {
					case 1552 :
						mMcuMode.sendDataToMcu((byte) 20, 1, data, true);
						break;
					case 1553 :
						mMcuMode.sendDataToMcu((byte) 20, 2, data, true);
						break;
					case 1554 :
						mMcuMode.sendDataToMcu((byte) 20, 3, data, true);
						break;
					case 1555 :
						mMcuMode.sendDataToMcu((byte) 20, 5, data, true);
						break;
					case 1556 : { // current road name
						// Road names share sub-command 4, so a leading 1 (current) or 2 (next)
						// tells them apart. Five name bytes become six.
						byte[] newData = new byte[data.length+1];
						newData[0] = 1;
						System.arraycopy(data, 0, newData, 1, data.length) ;
						mMcuMode.sendDataToMcu((byte) 20, 4, newData, true);
					}
					break;
					case 1557 : { // next road name
						byte[] newData = new byte[data.length+1];
						newData[0] = 2;
						System.arraycopy(data, 0, newData, 1, data.length) ;
						mMcuMode.sendDataToMcu((byte) 20, 4, newData, true);
					}
					break;
					default:
						break;
				}
			}
		}
	}

	private static class HkMainHandler {
		private WeakReference<HkMain> reference;
		private HandlerThread mHandlerThread = null;
		private Handler mHandler = null;

		public HkMainHandler(HkMain doHandler) {
			reference = new WeakReference<HkMain>(doHandler);
			mHandlerThread = new HandlerThread("UiListener");
			mHandlerThread.start();
			// All messages from every listener run in order on this one "UiListener" thread, so
			// the handle* methods never run concurrently with each other, but they do run
			// concurrently with the listener callbacks that enqueue them.
			mHandler = new Handler(mHandlerThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// The handler holds HkMain only weakly, so once it is collected every queued
					// message is silently dropped instead of keeping the whole object alive.
					HkMain doHandler = reference.get();
					if (doHandler != null) {
						switch (msg.what) {
							case 1:
								doHandler.handleSystemData(msg.arg1, msg.arg2);
								break;
							case 2:
								doHandler.handleSettingData(msg.arg1, msg.arg2);
								break;
							case 3:
								// obj must be a String or null, or the cast throws.
								doHandler.handleMediaVoiceAction(msg.arg1, (String) msg.obj);
								break;
							case 4:
								doHandler.handleRadioData(msg.arg1, msg.arg2);
								break;
							case 5:
								doHandler.handleDvrData(msg.arg1, msg.arg2);
								break;
							case 6:
								doHandler.handleBackLight(msg.arg1);

								break;
							case 7: // back car signal
								// Values of arg1 other than 0 and 1 change nothing.
								if (msg.arg1 == 1) {
									doHandler.mSettingIF.setBCSignal(true);
								} else if (msg.arg1 == 0) {
									doHandler.mSettingIF.setBCSignal(false);
								}
								break;
							case 8:
								doHandler.handleBtData(msg.arg1, msg.arg2);
								break;
							case 10:
								doHandler.wakeUpSleep();
								break;

							case 11:
								// obj must be an Integer or null, or the cast throws.
								doHandler.handleAudioData(msg.arg1, (Integer) msg.obj);
								break;
							case 12:
								doHandler.handleVideoData(msg.arg1, (Integer) msg.obj);
								break;
							case 16:
								doHandler.handleMediaData(msg.arg1, msg.arg2);
								break;
							case 128:
								doHandler.handleBackCarData(msg.arg1, msg.arg2);
								break;
							case 256:
								doHandler.handleNaviData(msg.arg1, msg.arg2);
								break;
							case 512:
								doHandler.handleAuxData(msg.arg1, msg.arg2);
								break;
							case 4096:
								doHandler.handleCanbusData(msg.arg1, msg.arg2);
								break;
							case 8192:
								doHandler.handleIpodData(msg.arg1,msg.arg2);
								break;
							case 16384:
								doHandler.handleEqData(msg.arg1,msg.arg2);
								break;
							default:
								Debug.i(doHandler.TAG," HkMainHandler handleMessage no case:"+msg.what);
								break;
						}
					}
				}
			};
		}

		public Handler getHandler() {
			return mHandler;
		}
	}
}
