/*
 * Gives code in the same process typed access to the HK service. createInstance stores the
 * caller's context and an Intent in static fields, then binds. The binding's onServiceConnected
 * puts the binder into the static mHKService, which every wrapper reads again at call time. Nearly
 * every wrapper, whether in the lazily created inner helpers or in the function-code getters and
 * setters at the end, checks that mHKService is exactly HkServerBinder and then calls that object
 * directly. Otherwise it returns a fixed default such as -1, false, 0 or null. Calls made before
 * the connection arrives get those defaults, and getInstance returns null until then.
 */
package com.tallenix.android.hkserver.manager;

import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.tallenix.android.hkserver.aidl.ICallback;
import com.tallenix.android.hkserver.aidl.IHKService;
import com.tallenix.android.hkserver.bt.IBluetooth;
import com.tallenix.android.hkserver.bt.IvtBtMode;
import com.tallenix.android.hkserver.bt.IvtUpdate;
import com.tallenix.android.hkserver.dvr.Dvr;
import com.tallenix.android.hkserver.main.HkMain;
import com.tallenix.android.hkserver.mediaplayer.HKMPSystem;
import com.tallenix.android.hkserver.usbIpod.UsbIpodPlayer;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

// HkService面向第三方apk.
// apk通过调用hkmanager类实例，来调用Hkservice中的方法
// 调用示例：
// 0.任意apk，假如要调用HkService中的方法，需在你的代码中使用HkManager.createInstance(this)这句代码。

public class HkManager {

	/* aaaaaaaaaaaaaaaaaaaa    全局    aaaaaaaaaaaaaaaaaaaaa */

	public static final String HKVOLUME_CHANGE_BROADCAST = "com.tallenix.volume.state.changed";

	/**
	 * These are action strings for broadcast Intents. An Intent filter matches only on the string
	 * value, so a constant can be renamed freely, but its value cannot change unless every sender
	 * and receiver using it changes too.
	 */
	public static final String HKSERVER_STARTED_BROADCAST = "com.tallenix.server.started";

	public static final String HKACTIVITY_CHANGE_BROADCAST = "com.tallenix.activity.change";
	
	public static final String OPEN_ACTIVITY_BROADCAST = "com.tallenix.action.open_activity";

	/**
	 * Static and not final. Every inner helper logs under this same tag because inner classes read
	 * the outer static field.
	 */
	private static String TAG = "HkManager";

	/**
	 * Shared by all HkManager instances and all inner helpers. It is null until the first
	 * onServiceConnected and is overwritten by each later connection. Wrappers read it on each
	 * call instead of keeping a copy, so a helper obtained earlier still reaches the newest
	 * binder.
	 */
	private static IHKService mHKService = null;

	/**
	 * Rebuilt by every constructor call that takes a Context; bindHkServer reads it, so it must be
	 * set before binding.
	 */
	private static Intent mIntent = null;

	/**
	 * Overwritten by each createInstance. Binding and unbinding both go through
	 * getApplicationContext() of this value, so the unbind in createInstance uses the same context
	 * the earlier bind used, even when different Activity objects were passed in.
	 */
	private static Context mContext = null;

	/**
	 * The single published instance. createInstance replaces it and getInstance hands it out.
	 */
	private static HkManager mHkManager = null;

	/* aaaaaaaaaaaaaaaaaaaa    创建    aaaaaaaaaaaaaaaaaaaaa */

	public static enum ACTIVITY_TYPE {
		/**
		 * Constants keep their declaration order; ordinal() and values() follow that order, so
		 * inserting or moving a constant shifts the ordinal of every one after it.
		 */
		BT, CALL, BACK, BREAK, RADIO, USB, SD, EQ, SETUP, NAVI, JLINK, AUX, AUX2, ATV, DTV, CALCU, CLOCK, DVR, WEATHER, ELINK, USB2, USB3
	}

	/**
	 * Taken by the setUISignalState methods of Aux, Dtv and Aux2 and handed on unchanged. Because
	 * the binder object is called directly in-process, the enum reference itself is passed and no
	 * parceling takes place.
	 */
	public static enum UISignalState {
		SCANNING, NO_SIGNAL, HAS_SIGNAL, SIGNAL_WARNING, NO_SIGNAL_WARNING
	}

	/**
	 * Looks up the binder registered under the name "hkservice" and wraps it with asInterface.
	 * That gives the local object when the service lives in this process, and a proxy otherwise.
	 * The proxy fails the exact-class check in the wrappers. This constructor sets no context or
	 * intent and does not bind.
	 */
	private HkManager() {
		mHKService = IHKService.Stub.asInterface(ServiceManager.getService("hkservice"));
	}

	private HkManager(Context Context) {
		// The intent carries the action and this service's package, and the service is resolved
		// from them when bindService runs. The context is kept in a static field and used later
		// for binding, package queries and log writing.
		mIntent = new Intent();
		mIntent.setAction("com.tallenix.android.hkserver.HkServer");
		mIntent.setPackage("com.tallenix.android.hkserver");
		HkManager.mContext = Context;
		// Must run after both static fields are assigned, because bindHkServer reads them. With a
		// null context it logs and returns, and mHKService keeps whatever value it had.
		bindHkServer();
	}

	/**
	 * Tears down the previous binding before replacing the singleton. It goes through the old
	 * manager's own SerConn field, since each instance owns a separate ServiceConnection object.
	 * mHKService is not cleared here, so until the new connection arrives, getInstance can still
	 * return the new manager backed by the previous binder.
	 */
	public static HkManager createInstance(Context Context) {
		if (mHkManager != null && mContext != null) {
			try {
				// Android throws IllegalArgumentException when the connection was never registered
				// with that context, for example when the earlier bindHkServer returned early on a
				// null context. The catch turns that into a warning so the new instance is still
				// built.
				mContext.getApplicationContext().unbindService(mHkManager.SerConn);
			} catch (IllegalArgumentException e) {
				Log.w(TAG, "unbind previous connection failed: " + e);
			}
		}
		mHkManager = new HkManager(Context);
		if (mHkManager == null) {
			Log.e(TAG, "error createInstance mHkManager == null");
		}
		return mHkManager;
	}

	/**
	 * Returns null in three cases: no instance was created, the instance exists but
	 * onServiceConnected has not run yet, or mHKService is null. bindService is asynchronous and
	 * its callback arrives on the main thread. A caller on the main thread that calls this right
	 * after createInstance therefore gets null until the current message finishes and the callback
	 * has run.
	 */
	public static HkManager getInstance() {
		if (mHkManager == null) {
			Log.w(TAG, "error getInstance mHkManager == null, time: " + java.lang.System.currentTimeMillis());
		}
		// isOk is evaluated only for a non-null instance, because the && stops at the first false.
		return mHkManager != null && mHkManager.isOk() ? mHkManager : null;
	}

	/**
	 * Tests only for null, not for the class. getInstance can therefore return a manager whose
	 * mHKService is a cross-process proxy, and the class-checked wrappers on that manager then all
	 * return their defaults.
	 */
	private boolean isOk() {
		if (mHKService == null) {
			return false;
		}
		return true;
	}

	/* aaaaaaaaaaaaaaaaaaaa 连接/绑定 aaaaaaaaaaaaaaaaaaaaa */

	private void bindHkServer() {
		// Guards the bindService call below; mContext can be null when createInstance was given a
		// null Context.
		if (mContext == null) {
			Log.e(TAG, "bindHkServer mContext == null");
			return;
		}
		// Flags 0 means BIND_AUTO_CREATE is not set, so this binding does not create the service
		// itself. The connection is delivered once the service is running for another reason. The
		// boolean result is ignored; a bind that fails only shows up as getInstance staying null.
		mContext.getApplicationContext().bindService(mIntent, SerConn, 0);
		Log.v(TAG, "bindHkServer, time: " + java.lang.System.currentTimeMillis());
	}

	/**
	 * An instance field, so each HkManager registers its own connection object. createInstance
	 * relies on this to unbind exactly the connection the previous manager bound.
	 */
	private ServiceConnection SerConn = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast works only because the service runs in this process and its onBind returns
			// an HkServerBinder. In that case the system hands over that same object. A binder
			// from another process arrives as a proxy object, which is not cast but passed through
			// asInterface; the wrappers refuse what that gives. The field is static, so this one
			// assignment serves every HkManager instance and every inner helper.
			HkManager.mHKService = (service instanceof HkServerBinder) ? (HkServerBinder) service : IHKService.Stub.asInterface(service);
			Log.i(TAG, "HK::onServiceConnected, time: " + java.lang.System.currentTimeMillis());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

			// Only logs; no field is changed on disconnection.
			Log.i(TAG, "HK::onServiceDisconnected");
		}
	};

	/* aaaaaaaaaaaaaaaaaaaa    Listener    aaaaaaaaaaaaaaaaaaaaa */

	public byte registerListener(UiDataListener IListener) {
		// A null listener is logged and then still forwarded, so what happens to null is up to
		// HkServerBinder.registerListener.
		if (IListener == null) {
			Log.i(TAG, "registerListener IListener == null");
		}
		// Writing this.mHKService reaches the same static field as the plain name. Here the null
		// test and the class test sit in one condition, so an unconnected manager also logs the
		// permission line and returns -1.
		if (mHKService == null || this.mHKService.getClass().equals(HkServerBinder.class) == false) {
			Log.d(TAG, "The current app has not permission for this function.");
			return -1;
		} else {
			// The cast cannot fail: getClass() has just been found equal to HkServerBinder.class,
			// which also means subclasses of HkServerBinder are refused.
			HkServerBinder tmp = (HkServerBinder) mHKService;
			return tmp.registerListener(IListener);
		}
	}

	/**
	 * Passes no listener, so which registration is removed is decided entirely inside
	 * HkServerBinder.
	 */
	public void unregisterListener() {		
		if (mHKService == null || this.mHKService.getClass().equals(HkServerBinder.class) == false) {
			Log.d(TAG, "The current app has not permission for this function.");
		} else {
			HkServerBinder tmp = (HkServerBinder) mHKService;
			tmp.unregisterListener();
		}
	}

	/**
	 * The channel and flags are handed over unchanged. With mHKService null the call does nothing
	 * and logs nothing, unlike registerListener, which logs in that case.
	 */
	public void registerCallback(int channel, ICallback callback, int flags) {
		if (mHKService != null) {
			if (this.mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				tmp.registerCallback(channel, callback, flags);
			}
		}
	}

	/**
	 * Mirrors registerCallback: a null service is silent and a foreign binder is logged; only the
	 * channel number selects what is removed.
	 */
	public void unregisterCallback(int channel) {
		if (mHKService != null) {
			if (this.mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				tmp.unregisterCallback(channel);
			}
		}
	}

	/* aaaaaaaaaaaaaaaaaaaa    System    aaaaaaaaaaaaaaaaaaaaa */

	private System mSystem = null;

	/**
	 * Lazily creates the helper without synchronization. System has no fields, so if two threads
	 * race and each creates one, the instances behave identically. Inside HkManager the simple
	 * name System means this inner class, which is why the file writes
	 * java.lang.System.currentTimeMillis() in full.
	 */
	public System getSystem() {
		if (mSystem == null) {
			mSystem = new System();
		}
		return mSystem;
	}

	/*
	 * 系统资源类
	 */
	public class System {
		/*
		 * 切换音源
		 */
		public byte changeSource(int source) {
			// Logged before the gate, so refused calls also appear in the log with their source
			// number.
			Log.d(TAG, "changeSource, source: " + source);
			// Stays -1 when the service is missing or refused, and otherwise takes whatever byte
			// System_changeSource returns.
			byte ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.System_changeSource(source);
				}
			}

			return ret;
		}

		/*
		 * 获取硬件中的当前音源信息
		 */
		public int getCurSource() {
			int ret = -1;
			// This catch compiles only because HkServerBinder.getCurSource declares
			// RemoteException. Such an exception is printed and -1 is returned.
			try {
				// The early return inside the try gives -1 with no log line, unlike the refused
				// case below.
				if (mHKService == null) {
					return ret;
				}
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getCurSource();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return ret;

		}

		/*
		 * 获取当前硬件中的音源信息
		 */
		public int getCurMediaSource() {
			// Unlike every other wrapper in System, this one calls through the IHKService
			// interface without the class check. It therefore also works when mHKService is a
			// proxy to another process. Any exception, including a RemoteException from a dead
			// binder, is printed and leaves ret at -1.
			int ret = -1;
			if (mHKService != null) {
				try {
					ret = mHKService.getCurMediaSource();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return ret;
		}

		/*
		 * 判断某一音源是否是可加载的
		 */
		public boolean isSoureceEnable(int source) {
			// Returns false for a missing service, a refused binder and a RemoteException alike,
			// so a false result does not by itself mean the source is disabled.
			boolean ret = false;
			try {
				if (mHKService == null) {
					return ret;
				}
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.isSourceEnable(source);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			return ret;
		}

		// MCU升级
		public void mcuUpdateS1() {
			// No value comes back. Nothing in this class orders the four mcuUpdate stages or
			// checks getMcuUpdateState between them; the caller owns that sequence.
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.System_mcuUpdateS1();
				}
			}
		}

		// MCU升级
		public void mcuUpdateS2(int upgtype) {
			// upgtype is forwarded without any range check.
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.System_mcuUpdateS2(upgtype);
				}
			}
		}

		// MCU升级
		public void mcuUpdateS3(byte[] dataArr) {
			// An exception raised while forwarding dataArr reaches the caller, so a block that was
			// not sent is not taken for sent.
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				// The method declares no checked exceptions, so the rethrow compiles only under
				// Java's precise-rethrow rule. Only unchecked exceptions from System_mcuUpdateS3
				// can pass through here.
				try {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.System_mcuUpdateS3(dataArr);
				} catch (Exception e) {
					throw e;
				}
			}
		}

		// MCU升级
		public void mcuUpdateS4() {
			// The last stage call is forwarded like S1: void, and silent when the service is null.
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.System_mcuUpdateS4();
				}
			}
		}

		/**
		 * -1 is also what an unconnected or refused manager returns, so a caller polling this
		 * value cannot tell "no answer" from a state the binder reports as -1.
		 */
		public int getMcuUpdateState() {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.System_getMcuUpdateState();
				}
			}

			return ret;
		}

		/**
		 * The default here is 0, not -1. A refused call, an exception or a real state of 0 all
		 * produce the same result. Exceptions are logged with their text and swallowed.
		 */
		public byte getBrakeState() {
			byte ret = 0;
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				try {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.System_getBrakeState();
				} catch (Exception e) {
					Log.d(TAG, "***************getBrakeState e:" + e);
				}
			}
			return ret;
		}

		/**
		 * x and y are signed bytes, range -128 to 127; a caller with larger coordinates must scale
		 * them first. Failures are only logged, so the caller gets no signal.
		 */
		public void sendCoord(byte x, byte y) {
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				try {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.System_sendCoord(x, y);
				} catch (Exception e) {
					Log.d(TAG, "***************sendCoord e:" + e);
				}
			}
		}

		/**
		 * Returns -1 when refused and also when System_getAccState throws; the exception is logged
		 * and not rethrown.
		 */
		public int getAccState() {
			int ret = -1;
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				try {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.System_getAccState();
				} catch (Exception e) {
					Log.d(TAG, "***************getAccState e:" + e);
				}
			}
			return ret;
		}

		/**
		 * Same shape as getAccState: -1 for refusal or any exception, and the exception only
		 * reaches the log.
		 */
		public int getPowerState() {
			int ret = -1;
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				try {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.System_getPowerState();
				} catch (Exception e) {
					Log.d(TAG, "***************getAccState e:" + e);
				}
			}
			return ret;
		}

		/**
		 * false covers both "not reversing" and "no usable service", since the default and a real
		 * negative answer look the same.
		 */
		public boolean isReverse() {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.System_isReverse();
				}
			}
			return ret;
		}

		/**
		 * Returns false until connected; with a null service it returns false without logging,
		 * unlike the combined-condition wrappers.
		 */
		public boolean AppReady() {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.System_AppReady();
				}
			}
			return ret;
		}

		public boolean HMIReady() {
			boolean ret = false;
			// Delegates to AppReady, so both names always give the same answer and any change to
			// AppReady changes this one too.
			ret = AppReady();
			return ret;
		}

		public boolean resetBacklightTime() {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.System_resetBacklightTime();
					// Set only after the forward, so true means the call was handed to the binder.
					// Whatever System_resetBacklightTime produces does not affect ret.
					ret = true;
				}
			}
			return ret;
		}

	};

	/* aaaaaaaaaaaaaaaaaaaa    Setting    aaaaaaaaaaaaaaaaaaaaa */

	private Setting mSetting = null;

	/**
	 * Lazy and unsynchronized like getSystem; Setting holds no fields, so duplicate instances are
	 * interchangeable.
	 */
	public Setting getSetting() {

		if (mSetting == null) {
			mSetting = new Setting();
		}
		return mSetting;
	}

	// 系统设置 值-1出错
	public class Setting {

		/**
		 * level goes through unchecked; the range the binder accepts is not enforced here, and -1
		 * means either refusal or the binder's own answer.
		 */
		public int setBacklinghtLevel(int level) {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.Setting_setBacklinghtLevel(level);
				}
			}

			return ret;
		}

		/**
		 * -1 when not connected or refused; otherwise the binder's level value.
		 */
		public int getBacklingLevel() {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.Setting_getBacklingLevel();
				}
			}
			return ret;
		}

		/**
		 * null for a missing or refused service; string concatenation on the result would print
		 * "null".
		 */
		public String getOsVersion() {
			String ret = null;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.Setting_getOsVersion();
				}
			}
			return ret;
		}

		/**
		 * Same null default as getOsVersion; only HkServerBinder.Setting_getServerVersion produces
		 * a real value.
		 */
		public String getServerVersion() {
			String ret = null;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.Setting_getServerVersion();
				}
			}
			return ret;
		}

		/**
		 * Returns null until connected, so a caller displaying it needs its own fallback text.
		 */
		public String getMcuVersion() {
			String ret = null;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.Setting_getMcuVersion();
				}
			}
			return ret;
		}

		// 获取版本号
		public String getAppVersion() {
			// null default; otherwise the string the binder holds.
			String ret = null;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.Setting_getAppVersion();
				}
			}
			return ret;
		}

		/**
		 * The version string is forwarded unvalidated, null included.
		 */
		public void setAppVersion(String version) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Setting_setAppVersion(version);
				}
			}

		}

		/**
		 * flag is an int handed on unchanged; no feedback comes back.
		 */
		public void setSteerFunction(int flag) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Setting_setSteerFunction(flag);
				}
			}

		}


		/**
		 * The boolean returned is the binder's answer; false is also the refused default.
		 */
		public boolean setStartByKey(boolean enable) {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.Setting_setStartByKey(enable);
				}
			}
			return ret;
		}


		/**
		 * Reads the flag written by setStartByKey through the same binder; false when unavailable.
		 */
		public boolean getStartByKey() {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.Setting_getStartByKey();
				}
			}
			return ret;
		}

		/**
		 * Returns the binder's result, or false when refused.
		 */
		public boolean setGpsListener(boolean flag) {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.Setting_setGpsListener(flag);
				}
			}
			return ret;
		}

		/**
		 * false when unavailable, which matches a disabled listener state.
		 */
		public boolean getGpsListener() {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.Setting_getGpsListener();
				}
			}
			return ret;
		}

		/**
		 * The request is forwarded at once; this class adds no confirmation step before
		 * Setting_setRecoverFactory runs.
		 */
		public boolean setRecoverFactory() {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.Setting_setRecoverFactory();
				}
			}
			return ret;
		}

		// filePath 文件路径
		public int setLogo(String filePath) {
			// The path is neither opened nor checked here; HkServerBinder.Setting_setLogo gets the
			// string as given. -1 also means not connected.
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.Setting_setLogo(filePath);
				}
			}
			return ret;
		}

		/**
		 * Returns the binder's result for the flag, or false when refused.
		 */
		public boolean setVideoEnable(boolean flag) {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.Setting_setVideoEnable(flag);
				}
			}
			return ret;
		}

		/**
		 * false is shared by "disabled" and "no service".
		 */
		public boolean getVideoEnable() {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.Setting_getVideoEnable();
				}
			}
			return ret;
		}

		/**
		 * func selects the feature and flag its new state; the binder's boolean is returned, false
		 * when refused.
		 */
		public boolean setFunctionEnable(int func, boolean flag) {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.Setting_setFunctionEnable(func, flag);
				}
			}
			return ret;
		}

		/**
		 * The same function code as in setFunctionEnable reads the state back.
		 */
		public boolean getFunctionEnable(int func) {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.Setting_getFunctionEnable(func);
				}
			}
			return ret;
		}

		/**
		 * Void and silent on a null service, so the caller cannot tell whether the reset was
		 * forwarded.
		 */
		public void reset() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Setting_reset();
				}
			}
		}

		/**
		 * type is forwarded unchanged and no result comes back.
		 */
		public void setPanelDisplayEffect(int type) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Setting_setPanelDisplayEffect(type);
				}
			}
		}

		/**
		 * This and the following panel setters each forward a type and a value with no range check
		 * and no return value. The binder is the only place where limits can apply.
		 */
		public void setPanelDisplayBrightness(int type, int val) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Setting_setPanelDisplayBrightness(type, val);
				}
			}
		}

		/**
		 * Same forwarding as the brightness setter, with the contrast value.
		 */
		public void setPanelDisplayContrast(int type, int val) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Setting_setPanelDisplayContrast(type, val);
				}
			}
		}

		/**
		 * Saturation value for the given type, forwarded unchecked.
		 */
		public void setPanelDisplaySaturation(int type, int val) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Setting_setPanelDisplaySaturation(type, val);
				}
			}

		}

		/**
		 * Hue value for the given type, forwarded unchecked.
		 */
		public void setPanelDisplayHue(int type, int val) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Setting_setPanelDisplayHue(type, val);
				}
			}
		}

		/**
		 * Gain for the Y channel, forwarded unchanged.
		 */
		public void setPanelDisplayYGain(int type, int val) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Setting_setPanelDisplayYGain(type, val);
				}
			}
		}

		/**
		 * Gain for the U channel, forwarded unchanged.
		 */
		public void setPanelDisplayUGain(int type, int val) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Setting_setPanelDisplayUGain(type, val);
				}
			}
		}

		/**
		 * Gain for the V channel, forwarded unchanged.
		 */
		public void setPanelDisplayVGain(int type, int val) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Setting_setPanelDisplayVGain(type, val);
				}
			}
		}

		public int[] getPanelDisplayParam(int type) {
			// Pre-sized with DISPPARAMLEN zeros, so a refused or unconnected call still returns an
			// array of the expected length filled with 0 rather than null.
			int array[] = new int[com.tallenix.android.hkserver.setting.Setting.DISPPARAMLEN];
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					// On success the preset array is discarded and the binder's array is returned
					// as is; its length and nullness come from Setting_getPanelDisplayParam.
					array = tmp.Setting_getPanelDisplayParam(type);
				}
			}
			return array;
		}
	};

	/* aaaaaaaaaaaaaaaaaaaa    BackCar    aaaaaaaaaaaaaaaaaaaaa */

	private BackCar mBackCar = null;

	/**
	 * Lazy creation without braces or synchronization; BackCar has no fields.
	 */
	public BackCar getBackCar() {
		if (mBackCar == null)
			mBackCar = new BackCar();
		return mBackCar;
	}

	public class BackCar {
		/**
		 * The caller's Context goes straight into the binder, which builds the view in this
		 * process. The combined condition logs the permission message even when the service is
		 * only missing, and null comes back in both cases.
		 */
		public MySurfaceView getSurfaceView(Context context) {
			MySurfaceView ret = null;
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.BackCar_getSurfaceView(context);
			}

			return ret;
		}

		/**
		 * -1 when unavailable; otherwise the binder's state code.
		 */
		public int getState() {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.BackCar_getState();
				}
			}
			return ret;
		}

		/**
		 * Returns the signal value from the binder, or -1.
		 */
		public int getSingal() {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.BackCar_getSingal();
				}
			}
			return ret;
		}

		// 判断是否处于倒车状态
		public boolean isArm2Reversing() {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.BackCar_isArm2Reversing();
				}
			}
			return ret;
		}

		/**
		 * Void; a missing service makes this a silent no-op.
		 */
		public void start() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.BackCar_start();
				}
			}
		}

		/**
		 * Counterpart of start; silent when the service is null.
		 */
		public void stop() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.BackCar_stop();
				}
			}
		}
	};

	/* aaaaaaaaaaaaaaaaaaaa    Aux    aaaaaaaaaaaaaaaaaaaaa */

	private Aux mAux = null;

	/**
	 * Lazily builds the Aux helper, which holds no fields.
	 */
	public Aux getAux() {
		if (mAux == null) {
			mAux = new Aux();
		}
		return mAux;
	}

	public class Aux {
		/**
		 * Logs before checking, so every request shows up in the log whether it is served or not.
		 */
		public MySurfaceView getSurfaceView(Context context) {
			MySurfaceView ret = null;
			Log.d(TAG, "getAuxSurfaceView");
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.Aux_getSurfaceView(context);
			}
			return ret;
		}

		/**
		 * -1 default, otherwise the binder's signal value.
		 */
		public int getSingal() {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.Aux_getSingal();
				}
			}
			return ret;
		}

		/**
		 * Forwarded with no argument and no result.
		 */
		public void test() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Aux_test();
				}
			}
		}


		/**
		 * Returns early when refused. uistate, null included, is passed unchanged to
		 * Aux_setUISignalState.
		 */
		public void setUISignalState(HkManager.UISignalState uistate) {
			Log.d(TAG, "getDtvSurfaceView");
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
				return;
			}
			HkServerBinder tmp = (HkServerBinder) mHKService;
			tmp.Aux_setUISignalState(uistate);
		}
	};

	/* aaaaaaaaaaaaaaaaaaaa    DTV    aaaaaaaaaaaaaaaaaaaaa */

	private Dtv mDtv = null;

	/**
	 * Lazy creation, no synchronization, same as the other helpers.
	 */
	public Dtv getDtv() {
		if (mDtv == null)
			mDtv = new Dtv();
		return mDtv;
	}

	public class Dtv {
		/**
		 * null on refusal or when not connected; otherwise the in-process view built from context.
		 */
		public MySurfaceView getSurfaceView(Context context) {
			MySurfaceView ret = null;
			Log.d(TAG, "getDtvSurfaceView");
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.Dtv_getSurfaceView(context);
			}
			return ret;
		}

		/**
		 * The combined condition means a null service also logs the permission line before -1 is
		 * returned.
		 */
		public int getSingal() {
			int ret = -1;
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.Dtv_getSingal();
			}
			return ret;
		}

		/**
		 * Hands the enum to Dtv_setUISignalState; an early return covers both the missing and the
		 * refused service.
		 */
		public void setUISignalState(UISignalState uistate) {
			Log.d(TAG, "getDtvSurfaceView");
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
				return;
			}
			HkServerBinder tmp = (HkServerBinder) mHKService;
			tmp.Dtv_setUISignalState(uistate);
		}
	};

	/* aaaaaaaaaaaaaaaaaaaa    Aux2    aaaaaaaaaaaaaaaaaaaaa */

	private Aux2 mAux2 = null;

	/**
	 * Lazily builds the Aux2 helper.
	 */
	public Aux2 getAux2() {
		if (mAux2 == null)
			mAux2 = new Aux2();
		return mAux2;
	}

	public class Aux2 {
		/**
		 * Same shape as the Dtv and Aux view getters, but backed by Aux2_getSurfaceView.
		 */
		public MySurfaceView getSurfaceView(Context context) {
			MySurfaceView ret = null;
			Log.d(TAG, "getDtvSurfaceView");
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.Aux2_getSurfaceView(context);
			}
			return ret;
		}

		/**
		 * -1 default; combined gate, so a missing service is logged too.
		 */
		public int getSingal() {
			int ret = -1;
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.Aux2_getSingal();
			}
			return ret;
		}

		/**
		 * Passes uistate through unchanged after the gate; no value is returned.
		 */
		public void setUISignalState(HkManager.UISignalState uistate) {
			Log.d(TAG, "getDtvSurfaceView");
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
				return;
			}
			HkServerBinder tmp = (HkServerBinder) mHKService;
			tmp.Aux2_setUISignalState(uistate);
		}
	};

	/* aaaaaaaaaaaaaaaaaaaa    RADIO    aaaaaaaaaaaaaaaaaaaaa */

	private Radio mRadio = null;

	/**
	 * Radio holds no fields, so the lazy, unsynchronized creation cannot leave it half-built.
	 */
	public Radio getRadio() {
		if (mRadio == null)
			mRadio = new Radio();
		return mRadio;
	}

	public class Radio {
		/**
		 * The channel index is a signed byte, so the caller must keep it within -128 to 127.
		 * Judging by the name it is the reverse of setCurFreqAsCh, but the effect lives in the
		 * binder.
		 */
		public void setChAsCurFreq(byte ch) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Radio_setChAsCurFreq(ch);
				}
			}
		}

		/**
		 * Forwards the channel byte; no result comes back.
		 */
		public void setCurFreqAsCh(byte ch) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Radio_setCurFreqAsCh(ch);
				}
			}
		}

		/**
		 * Forwarded without checking ch against any channel count.
		 */
		public void saveChannel(byte ch) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Radio_saveChannel(ch);
				}
			}
		}

		/**
		 * Band type as a byte, forwarded unchanged.
		 */
		public void changeBand(byte type) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Radio_changeBand(type);
				}
			}
		}

		/**
		 * This and the scan, step and channel commands below take no argument and return nothing.
		 * Progress or result must be read back, for example through getCurFreq or getCurentCh.
		 */
		public void setAllScan() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Radio_setAllScan();
				}
			}
		}

		/**
		 * No-argument command forwarded as is.
		 */
		public void setPreview() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Radio_setPreview();
				}
			}
		}

		/**
		 * No-argument command; silent no-op when the service is null.
		 */
		public void setPerScan() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Radio_setPerScan();
				}
			}
		}

		/**
		 * Counterpart of setPerScan in the other direction.
		 */
		public void setNextScan() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Radio_setNextScan();
				}
			}
		}

		/**
		 * Moves to the other channel through the binder; nothing is returned.
		 */
		public void setPerChannel() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Radio_setPerChannel();
				}
			}
		}

		/**
		 * Counterpart of setPerChannel.
		 */
		public void setNextChannel() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Radio_setNextChannel();
				}
			}
		}

		/**
		 * Single-step command with no parameters.
		 */
		public void setPerStep() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Radio_setPerStep();
				}
			}
		}

		/**
		 * Counterpart of setPerStep.
		 */
		public void setNextStep() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Radio_setNextStep();
				}
			}
		}

		/**
		 * Toggle-style command with no argument; the new state is not reported back.
		 */
		public void setFarNear() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Radio_setFarNear();
				}
			}
		}

		/**
		 * No argument, so the resulting state is decided inside the binder.
		 */
		public void set3DSound() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Radio_set3DSound();
				}
			}
		}

		/**
		 * Forwarded without argument or return value.
		 */
		public void setRdsTA() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Radio_setRdsTA();
				}
			}
		}

		/**
		 * Same pattern as setRdsTA.
		 */
		public void setRdsAF() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Radio_setRdsAF();
				}
			}
		}

		/**
		 * ptyType is a byte and is forwarded unchecked.
		 */
		public void setPtyType(byte ptyType) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Radio_setPtyType(ptyType);
				}
			}

		}

		/**
		 * fmAm selects the band as a byte and freq is passed as an int; units and range are those
		 * the binder expects, and nothing is checked here.
		 */
		public void setFreq(byte fmAm, int freq) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Radio_setFreq(fmAm, freq);
				}
			}
		}

		/**
		 * Area code byte, forwarded unchanged.
		 */
		public void setArea(byte area) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Radio_setArea(area);
				}
			}
		}

		/**
		 * Band byte passed through; compare changeBand, which forwards to a different binder
		 * method.
		 */
		public void setBand(byte band) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.Radio_setBand(band);
				}
			}
		}

		/**
		 * A byte -1 default; a band coded as -1 would look the same as a refusal.
		 */
		public byte getCurBand() {
			byte ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.Radio_getCurBand();
				}
			}
			return ret;
		}

		/**
		 * Returns -1 when the call cannot be served.
		 */
		public byte getCurArea() {
			byte ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.Radio_getCurArea();
				}
			}
			return ret;
		}

		/**
		 * int -1 default; otherwise the frequency value the binder holds.
		 */
		public int getCurFreq() {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.Radio_getCurFreq();
				}
			}
			return ret;
		}

		/**
		 * ch indexes the stored channels; -1 covers both refusal and whatever the binder returns
		 * for an unknown channel.
		 */
		public int getFreqByCh(byte ch) {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.Radio_getFreqByCh(ch);
				}
			}
			return ret;
		}

		/**
		 * null on refusal or when not connected, so callers must check before indexing the array.
		 */
		public int[] getCurChannel() {
			int[] ret = null;
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.Radio_getCurChannel();
			}
			return ret;
		}

		/**
		 * flag selects which radio flag to read; -1 is the default.
		 */
		public byte getFlag(int flag) {
			byte ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.Radio_getFlag(flag);
				}
			}
			return ret;
		}

		/**
		 * -1 when unavailable; otherwise the current channel from the binder.
		 */
		public int getCurentCh() {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.Radio_getCurentCh();
				}
			}
			return ret;
		}
	};

	/* aaaaaaaaaaaaaaaaaaaa    EQ    aaaaaaaaaaaaaaaaaaaaa */

	private Eq mEq = null;

	/**
	 * An instance field, not static, that starts as true. Every createInstance builds a new
	 * HkManager, so the value goes back to true there. It is only read and written by
	 * isRightKnobEnable and setRightKnobEnable and is never sent to the service.
	 */
	boolean mIsRightKnobEnable = true;

	/**
	 * Lazily builds the Eq helper; the trailing semicolon after the method is an empty declaration
	 * and has no effect.
	 */
	public Eq getEq() {
		if (mEq == null) {
			mEq = new Eq();
		}
		return mEq;
	};

	public class Eq {
		/**
		 * The float is handed over unchanged; -1 is the default result.
		 */
		public int testEq(float test) {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.EQ_testEq(test);
				}
			}
			return ret;
		}

		/**
		 * Void; silent when the service is null.
		 */
		public void initEq() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.EQ_initEq();
				}
			}
		}

		/**
		 * Returns the binder's answer for the new hands-free volume, or -1.
		 */
		public int setBTHFPVolume(int btVol) {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.EQ_setBTHFPVolume(btVol);
				}
			}
			return ret;
		}

		/**
		 * The binder's boolean is returned; false also means refused.
		 */
		public boolean setBtDefVol(boolean bt) {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.EQ_setBtDefVol(bt);
				}
			}
			return ret;
		}

		/**
		 * Reads back the flag set by setBtDefVol; false when unavailable.
		 */
		public boolean isBtDefVol() {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.EQ_isBtDefVol();
				}
			}
			return ret;
		}

		/**
		 * Forwards the flag and returns the binder's result, or false.
		 */
		public boolean setBackCarVol(boolean backcar) {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.EQ_setBackCarVol(backcar);
				}
			}
			return ret;
		}

		/**
		 * Returns false when unavailable, the same as the flag being off.
		 */
		public boolean isBackCarVol() {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.EQ_isBackCarVol();
				}
			}
			return ret;
		}

		/**
		 * Returns the binder's result for the flag, or false.
		 */
		public boolean setStartDefVol(boolean start) {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.EQ_setStartDefVol(start);
				}
			}
			return ret;
		}

		/**
		 * Counterpart getter of setStartDefVol.
		 */
		public boolean isStartDefVol() {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.EQ_isStartDefVol();
				}
			}
			return ret;
		}

		/**
		 * Returns the binder's boolean, or false on refusal.
		 */
		public boolean setGpsMix(boolean mix) {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.EQ_setGpsMix(mix);
				}
			}
			return ret;
		}

		/**
		 * Reads the mixing flag; false default.
		 */
		public boolean isGpsMix() {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.EQ_isGpsMix();
				}
			}
			return ret;
		}

		/**
		 * Returns the binder's result, or false.
		 */
		public boolean setGpsMute(boolean mute) {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.EQ_setGpsMute(mute);
				}
			}
			return ret;
		}

		/**
		 * Returns false when refused, indistinguishable from "not muted".
		 */
		public boolean isGpsMute() {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.EQ_isGpsMute();
				}
			}
			return ret;
		}

		/**
		 * Takes no target state, so whether this mutes or toggles is decided by EQ_setMute.
		 * getIsMute reads the outcome back.
		 */
		public boolean setMute() {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.EQ_setMute();
				}
			}
			return ret;
		}

		/**
		 * output and type are forwarded as given; -1 default.
		 */
		public int selectDAC(int output, int type) {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.EQ_selectDAC(output, type);
				}
			}
			return ret;
		}

		/**
		 * level is not clamped here; the binder's return value, or -1, is passed back.
		 */
		public int setVolume(int level) {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.EQ_setVolume(level);
				}
			}
			return ret;
		}

		/**
		 * Step command; the int returned is what EQ_setVolumeAdd reports, and -1 when refused.
		 */
		public int setVolumeAdd() {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.EQ_setVolumeAdd();
				}
			}
			return ret;
		}

		/**
		 * Counterpart of setVolumeAdd.
		 */
		public int setVolumeSub() {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.EQ_setVolumeSub();
				}
			}
			return ret;
		}

		/**
		 * Forwards the rear level unclamped; -1 default.
		 */
		public int setRearVolume(int level) {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.EQ_setRearVolume(level);
				}
			}
			return ret;
		}

		/**
		 * b and f are forwarded in that order, which must match the binder's parameter order.
		 */
		public int setBalance(int b, int f) {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.EQ_setBalance(b, f);
				}
			}
			return ret;
		}

		/**
		 * The caller's array object itself is handed over; no copy is made at this layer. The
		 * combined condition logs for a missing service too.
		 */
		public int setReverbType(int reverbType, int[] reverbCoef) {
			int ret = -1;
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.EQ_setReverbType(reverbType, reverbCoef);
			}

			return ret;
		}

		/**
		 * Both ints are forwarded unchanged; -1 default.
		 */
		public int setTestTone(int TestTone, int ToneType) {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.EQ_setTestTone(TestTone, ToneType);
				}
			}
			return ret;
		}

		/**
		 * Same in-process array handover as setReverbType; false when refused.
		 */
		public boolean setUpMix(boolean upMix, int[] upMixParams) {
			boolean ret = false;

			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.EQ_setUpMix(upMix, upMixParams);
			}
			return ret;
		}

		/**
		 * Returns the binder's value, or -1.
		 */
		public int setLoudNess(int type) {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.EQ_setLoudNess(type);
				}
			}
			return ret;
		}

		/**
		 * eqParams goes through as the same array object; -1 on refusal or when unconnected.
		 */
		public int setEQValues(int eqType, int[] eqParams) {
			int ret = -1;
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.EQ_setEQValues(eqType, eqParams);
			}
			return ret;
		}

		/**
		 * -1 when unavailable; otherwise the current volume from the binder.
		 */
		public int getVolume() {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.EQ_getVolume();
				}
			}
			return ret;
		}

		/**
		 * false covers both "not muted" and "no service".
		 */
		public boolean getIsMute() {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.EQ_getIsMute();
				}
			}
			return ret;
		}

		/**
		 * null when refused, so callers must check before reading elements.
		 */
		public int[] getEqValues() {
			int[] ret = null;
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.EQ_getEqValues();
			}
			return ret;
		}

		/**
		 * Same null default as getEqValues.
		 */
		public int[] getEqDiyValues() {
			int[] ret = null;
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.EQ_getEqDiyValues();
			}
			return ret;
		}

		/**
		 * -1 when unavailable.
		 */
		public int getEqType() {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.EQ_getEqType();
				}
			}
			return ret;
		}

		/**
		 * Returns the binder's reverb type, or -1.
		 */
		public int getReverbType() {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.EQ_getReverbType();
				}
			}
			return ret;
		}

		/**
		 * Returns the binder's loudness value, or -1.
		 */
		public int getLoudNess() {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.EQ_getLoudNess();
				}
			}
			return ret;
		}

		/**
		 * null when refused; otherwise whatever array EQ_getBalance gives.
		 */
		public int[] getBalance() {
			int[] ret = null;
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.EQ_getBalance();
			}
			return ret;
		}

		/**
		 * Void; nothing is forwarded when the service is missing.
		 */
		public void reset() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.EQ_reset();
				}
			}
		}

		/**
		 * No argument; the boolean returned is the binder's result after the change.
		 */
		public boolean setKeyTouchSound() {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.EQ_setKeyTouchSound();
				}
			}
			return ret;
		}

		/**
		 * Returns false by default.
		 */
		public boolean getKeyTouchSound() {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.EQ_getKeyTouchSound();
				}
			}
			return ret;
		}

		/**
		 * This and the next two subwoofer setters use the combined condition, so a missing service
		 * is logged as well. Each value is forwarded unchanged.
		 */
		public void EQ_setSubWooferSize(int val) {
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				tmp.EQ_setSubWooferSize(val);
			}
		}

		/**
		 * Forwards the subwoofer level.
		 */
		public void EQ_setSubWooferValue(int val) {
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				tmp.EQ_setSubWooferValue(val);
			}
		}

		/**
		 * Forwards the phase value.
		 */
		public void EQ_setSubWooferPhase(int val) {
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				tmp.EQ_setSubWooferPhase(val);
			}
		}

		/**
		 * Returns 0, not -1, when refused, so a real 0 reading and a refusal look alike. subType
		 * selects which subwoofer value is read.
		 */
		public int EQ_getSubWoofer(byte subType) {
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
				return 0;
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				return tmp.EQ_getSubWoofer(subType);
			}
		}
	};

	/* aaaaaaaaaaaaaaaaaaaa    BT    aaaaaaaaaaaaaaaaaaaaa */

	private Bt mBt = null;

	/**
	 * Lazily builds the Bt helper, which holds no fields.
	 */
	public Bt getBt() {
		if (mBt == null)
			mBt = new Bt();

		return mBt;
	}

	// 蓝牙类
	public class Bt {

		/**
		 * byte -1 default; otherwise the binder's result.
		 */
		public byte initBtMode() {
			byte ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.initBtMode();
				}
			}
			return ret;
		}

		/**
		 * false when unavailable.
		 */
		public boolean getScanMode() {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getScanMode();
				}
			}
			return ret;
		}

		/**
		 * The stream is handed over without being read or closed here, so closing it is up to the
		 * binder or the caller.
		 */
		public void setAtcPclFile(InputStream is) {
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				tmp.setAtcPclFile(is);
			}
		}

		/**
		 * Forwards the mode flag; no result is returned.
		 */
		public void setScanMode(boolean bMode) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.setScanMode(bMode);
				}
			}
		}

		/**
		 * Void; the on/off state can be read back with getBTonoff.
		 */
		public void openBluetooth() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.openBluetooth();
				}
			}
		}

		/**
		 * Void counterpart of openBluetooth.
		 */
		public void closeBluetooth() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.closeBluetooth();
				}
			}
		}

		/**
		 * false doubles as the refused default.
		 */
		public boolean getBTonoff() {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getBTonoff();
				}
			}
			return ret;
		}

		/**
		 * Forwards destroy but does not clear mBt, so getBt keeps returning this same helper
		 * afterwards.
		 */
		public void destroy() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.destroy();
				}
			}
		}

		/**
		 * Starts the search; results are read by index through getSearchDeviceTotal,
		 * getSearchDeviceName and getSearchDevice.
		 */
		public void startSearchDevice() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.startSearchDevice();
				}
			}
		}

		/**
		 * Void; silent when the service is null.
		 */
		public void stopSearchDevice() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.stopSearchDevice();
				}
			}
		}

		/**
		 * -1 when unavailable, which callers must not take for a count of devices.
		 */
		public int getSearchDeviceTotal() {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getSearchDeviceTotal();
				}
			}
			return ret;
		}

		/**
		 * Returns a byte state, or -1.
		 */
		public byte getSearchDeviceState() {
			byte ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getSearchDeviceState();
				}
			}
			return ret;
		}

		/**
		 * i is passed unchecked; null comes back on refusal or whenever the binder returns null.
		 */
		public String getSearchDeviceName(int i) {
			String ret = null;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getSearchDeviceName(i);
				}
			}
			return ret;
		}

		/**
		 * The combined condition logs for a missing service too; null default.
		 */
		public BluetoothDevice getSearchDevice(int i) {
			BluetoothDevice ret = null;
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.getSearchDevice(i);
			}
			return ret;
		}

		/**
		 * Pairs by index into the search results. The overload below pairs by device object.
		 */
		public void pairSearchDevice(int i) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.pairSearchDevice(i);
				}
			}
		}

		/**
		 * The DTMF string is forwarded unvalidated.
		 */
		public void dialDTMFCode(String s) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.dialDTMFCode(s);
				}
			}
		}

		/**
		 * Void; silent on a null service.
		 */
		public void disconnectDevice() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.disconnectDevice();
				}
			}
		}

		/**
		 * Returns early on refusal; btd, null included, is passed as is.
		 */
		public void pairSearchDevice(BluetoothDevice btd) {
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
				return;
			}
			HkServerBinder tmp = (HkServerBinder) mHKService;
			tmp.pairSearchDevice(btd);
		}

		/**
		 * Returns -1 when unavailable.
		 */
		public int getPairedDeviceTotal() {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getPairedDeviceTotal();
				}
			}
			return ret;
		}

		/**
		 * Deletes by index; the index is not checked here.
		 */
		public void deletePairedDevice(int i) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.deletePairedDevice(i);
				}
			}
		}

		/**
		 * Void, no confirmation.
		 */
		public void deleteAllCallLog() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.deleteAllCallLog();
				}
			}
		}

		/**
		 * Void, no confirmation.
		 */
		public void deleteAllContact() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.deleteAllContact();
				}
			}
		}

		/**
		 * Clears all pairings through the binder; nothing is returned.
		 */
		public void deleteAllPairedDevice() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.deleteAllPairedDevice();
				}
			}
		}

		/**
		 * Index-based delete in the search list, unchecked.
		 */
		public void deleteSearchDevice(int i) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.deleteSearchDevice(i);
				}
			}
		}

		/**
		 * Void; no result comes back.
		 */
		public void deleteAllSearchDevice() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.deleteAllSearchDevice();
				}
			}
		}

		/**
		 * The local variable is named like a field but is local; null on refusal.
		 */
		public BluetoothDevice getPairedDevice(int i) {
			BluetoothDevice mBtDevice = null;
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				mBtDevice = tmp.getPairedDevice(i);
			}
			return mBtDevice;
		}

		/**
		 * Returns null by default.
		 */
		public String getPairedDeviceName(int i) {
			String ret = null;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getPairedDeviceName(i);
				}
			}
			return ret;
		}

		/**
		 * Connects by index into the paired list; no result comes back.
		 */
		public void connectPairedDevice(int i) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.connectPairedDevice(i);
				}
			}
		}

		/**
		 * false when refused or unconnected; otherwise the binder's boolean.
		 */
		public boolean connectDevice(BluetoothDevice device) {
			boolean ret = false;

			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.connectDevice(device);
			}
			return ret;
		}

		/**
		 * null when no service.
		 */
		public String getConnectedDeviceName() {
			String ret = null;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getConnectedDeviceName();
				}
			}
			return ret;
		}

		/**
		 * Same null default as the device name getter.
		 */
		public String getConnectedDeviceAddress() {
			String ret = null;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getConnectedDeviceAddress();
				}
			}
			return ret;
		}

		/**
		 * byte -1 default.
		 */
		public byte getConnectState() {
			byte ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getConnectState();
				}
			}
			return ret;
		}

		/**
		 * Starts phonebook sync; progress is read with getPBSyncState and the count with
		 * getPBTotalcnt.
		 */
		public void startPBSync() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.startPBSync();
				}
			}
		}

		/**
		 * Void; no feedback.
		 */
		public void stopPBSync() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.stopPBSync();
				}
			}
		}

		/**
		 * -1 when unavailable.
		 */
		public int getPBTotalcnt() {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getPBTotalcnt();
				}
			}
			return ret;
		}

		/**
		 * i is not bounds-checked here; null default.
		 */
		public String getPBName(int i) {
			String ret = null;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getPBName(i);
				}
			}
			return ret;
		}

		/**
		 * Same index contract as getPBName.
		 */
		public String getPBNumber(int i) {
			String ret = null;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getPBNumber(i);
				}
			}
			return ret;
		}

		/**
		 * Returns -1 when refused.
		 */
		public byte getPBSyncState() {
			byte ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getPBSyncState();
				}
			}
			return ret;
		}

		/**
		 * This and the following call-log getters read by index, unchecked, with a null default.
		 */
		public String getMissCallNumber(int i) {
			String ret = null;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getMissCallNumber(i);
				}
			}
			return ret;
		}

		/**
		 * Index into the accepted-call list.
		 */
		public String getAcceptCallNumber(int i) {
			String ret = null;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getAcceptCallNumber(i);
				}
			}
			return ret;
		}

		/**
		 * Index into the dialed-call list.
		 */
		public String getDialCallNumber(int i) {
			String ret = null;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getDialCallNumber(i);
				}
			}
			return ret;
		}

		/**
		 * Name counterpart of getMissCallNumber.
		 */
		public String getMissCallName(int i) {
			String ret = null;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getMissCallName(i);
				}
			}
			return ret;
		}

		/**
		 * Name counterpart of getAcceptCallNumber.
		 */
		public String getAcceptCallName(int i) {
			String ret = null;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getAcceptCallName(i);
				}
			}
			return ret;
		}

		/**
		 * Name counterpart of getDialCallNumber.
		 */
		public String getDialCallName(int i) {
			String ret = null;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getDialCallName(i);
				}
			}
			return ret;
		}

		/**
		 * Void, no confirmation.
		 */
		public void deleteAllPBRecord() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.deleteAllPBRecord();
				}
			}
		}

		/**
		 * Index-based delete, unchecked.
		 */
		public void deletePBRecord(int i) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.deletePBRecord(i);
				}
			}
		}

		/**
		 * Index-based delete in the missed list.
		 */
		public void deleteMissCall(int i) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.deleteMissCall(i);
				}
			}
		}

		/**
		 * Index-based delete in the dialed list.
		 */
		public void deleteDialCall(int i) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.deleteDialCall(i);
				}
			}
		}

		/**
		 * Index-based delete in the accepted list.
		 */
		public void deleteAcceptCall(int i) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.deleteAcceptCall(i);
				}
			}
		}

		/**
		 * Void.
		 */
		public void deleteAllMissCall() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.deleteAllMissCall();
				}
			}
		}

		/**
		 * Void.
		 */
		public void deleteAllDialCall() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.deleteAllDialCall();
				}
			}
		}

		/**
		 * Void.
		 */
		public void deleteAllAcceptCall() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.deleteAllAcceptCall();
				}
			}
		}

		/**
		 * The name string is forwarded unvalidated.
		 */
		public void setBluetoothName(String name) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.setBluetoothName(name);
				}
			}
		}

		/**
		 * null default.
		 */
		public String getBluetoothName() {
			String ret = null;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getBluetoothName();
				}
			}
			return ret;
		}

		/**
		 * The PIN string is forwarded as given.
		 */
		public void setBluetoothPin(String pin) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.setBluetoothPin(pin);
				}
			}
		}

		/**
		 * null default.
		 */
		public String getBluetoothPin() {
			String ret = null;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getBluetoothPin();
				}
			}
			return ret;
		}

		/**
		 * -1 default.
		 */
		public int getMissCallTotal() {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getMissCallTotal();
				}
			}
			return ret;
		}

		/**
		 * -1 default.
		 */
		public int getAcceptCallTotal() {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getAcceptCallTotal();
				}
			}
			return ret;
		}

		/**
		 * -1 default.
		 */
		public int getDialCallTotal() {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getDialCallTotal();
				}
			}
			return ret;
		}

		/**
		 * Void; the result shows up later through getCallState.
		 */
		public void acceptCall() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.acceptCall();
				}
			}
		}

		/**
		 * Void.
		 */
		public void handupCall() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.handupCall();
				}
			}
		}

		/**
		 * The number string is forwarded unvalidated.
		 */
		public void dialNumber(String number) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.dialNumber(number);
				}
			}
		}

		/**
		 * Void; getLastDialNumber exposes the stored number.
		 */
		public void redialCall() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.redialCall();
				}
			}
		}

		/**
		 * The flag picks the audio path; no result comes back.
		 */
		public void switchAudio(boolean bCarAudio) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.switchAudio(bCarAudio);
				}
			}
		}

		/**
		 * false is both a real answer and the refused default.
		 */
		public boolean getCurrentAudioDevice() {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getCurrentAudioDevice();
				}
			}
			return ret;
		}

		/**
		 * byte -1 default.
		 */
		public byte getCallState() {
			byte ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getCallState();
				}
			}
			return ret;
		}

		/**
		 * null default.
		 */
		public String getCallNumber() {
			String ret = null;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getCallNumber();
				}
			}
			return ret;
		}

		public String getCallName()
		{
			// null default, like getCallNumber.
			String ret = null;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getCallName();
				}
			}
			return ret;
		}

		/**
		 * null default.
		 */
		public String getLastDialNumber() {
			String ret = null;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getLastDialNumber();
				}
			}
			return ret;
		}

		/**
		 * byte -1 default.
		 */
		public byte getMusicState() {
			byte ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getMusicState();
				}
			}
			return ret;
		}

		/**
		 * Void; getMusicState reads the result.
		 */
		public void musicPlay() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.musicPlay();
				}
			}
		}

		/**
		 * Void.
		 */
		public void musicPause() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.musicPause();
				}
			}
		}

		/**
		 * Void.
		 */
		public void musicForward() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.musicForward();
				}
			}
		}

		/**
		 * Void.
		 */
		public void musicBackward() {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.musicBackward();
				}
			}
		}

		/**
		 * The combined condition logs for a missing service too.
		 */
		public void regResume(boolean bFlag) {
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				tmp.regResume(bFlag);
			}
		}

		/**
		 * Combined gate; no arguments and no result.
		 */
		public void notifyResume() {
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				tmp.notifyResume();
			}
		}

		/**
		 * Same gate as notifyResume.
		 */
		public void notifyRevoke() {
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				tmp.notifyRevoke();
			}
		}

		/**
		 * Returns early on refusal.
		 */
		public void removeBond() {
			if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
				return;
			}
			HkServerBinder tmp = (HkServerBinder) mHKService;
			tmp.removeBond();
		}

		/**
		 * -1 default.
		 */
		public int getBondState() {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getBondState();
				}
			}
			return ret;
		}

		/**
		 * false default.
		 */
		public boolean getBluetoothMicState() {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getBluetoothMicState();
				}
			}
			return ret;
		}

		/**
		 * The mute flag is forwarded; no result comes back.
		 */
		public void setBluetoothMicState(boolean bMute) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.setBluetoothMicState(bMute);
				}
			}
		}

		/**
		 * long -1 default, so a caller formatting it as a duration must check for -1 first.
		 */
		public long getTalkingTime() {
			long ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getTalkingTime();
				}
			}
			return ret;
		}

		/**
		 * Void.
		 */
		public void setAutoDeleteBtBook(boolean bEnable) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.setAutoDeleteBtBook(bEnable);
				}
			}
		}

		/**
		 * false default.
		 */
		public boolean getAutoDeleteBtBook() {
			boolean ret = false;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getAutoDeleteBtBook();
				}
			}
			return ret;
		}

		/**
		 * Takes a word and returns nothing; the matches are read afterwards.
		 */
		public void setSearchBookWord(String word) {
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					tmp.setSearchBookWord(word);
				}
			}
		}

		/**
		 * Takes no search word, so its answer depends on state the binder holds, such as a word
		 * set earlier with setSearchBookWord.
		 */
		public int getSearchBookTotal() {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getSearchBookTotal();
				}
			}
			return ret;
		}

		/**
		 * index is not checked here; null default.
		 */
		public String getSearchBookName(int index) {
			String ret = null;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getSearchBookName(index);
				}
			}
			return ret;
		}

		/**
		 * Number counterpart of getSearchBookName.
		 */
		public String getSearchBookNumber(int index) {
			String ret = null;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getSearchBookNumber(index);
				}
			}
			return ret;
		}

		/**
		 * -1 default.
		 */
		public int getSearchFirstWord(String word) {
			int ret = -1;
			if (mHKService != null) {
				if (mHKService.getClass().equals(HkServerBinder.class) == false) {
					Log.d(TAG, "The current app has not permission for this function.");
				} else {
					HkServerBinder tmp = (HkServerBinder) mHKService;
					ret = tmp.getSearchFirstWord(word);
				}
			}
			return ret;
		}
	};

	/**
	 * Purely local state; the service is never asked.
	 */
	public boolean isRightKnobEnable() {
		return mIsRightKnobEnable;
	}

	/**
	 * The value lasts only as long as this HkManager instance.
	 */
	public void setRightKnobEnable(boolean bFlag) {
		mIsRightKnobEnable = bFlag;
	}

	/* aaaaaaaaaaaaaaaaaaaa    Function    aaaaaaaaaaaaaaaaaaaaa */

	// 停止所有第三方apk
	public void stopThirdPartApp() {
		// Reads mContext directly, so createInstance must have run with a non-null Context before
		// this is called.
		int uid = mContext.getApplicationInfo().uid;
		if (uid == android.os.Process.SYSTEM_UID)// 只有系统才处理
		{
			PackageManager pm = mContext.getPackageManager();
			// GET_UNINSTALLED_PACKAGES also lists packages that were uninstalled but kept their
			// data.
			List<ApplicationInfo> lstInfos = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
			for (ApplicationInfo appInfo : lstInfos) {
				// Updated system apps also carry FLAG_SYSTEM, so this test must come first or the
				// second branch would skip them. For example: flags SYSTEM alone means the app is
				// left running; SYSTEM plus UPDATED_SYSTEM_APP means stopped; neither flag means
				// stopped.
				if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
					// 如果是更新过的系统apk
					ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
					am.forceStopPackage(appInfo.packageName);
				} else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					// 不是系统的apk
					ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
					am.forceStopPackage(appInfo.packageName);
				}
			}
		}
	}

	public void writeLog(String str) {

		// Also logs to logcat under the tag "XXX", independently of TAG.
		Log.d("XXX", "write log : " + str);
		StringBuffer sb = new StringBuffer();
		// The entry ends with a line break as well, so consecutive entries are separated by an
		// empty line.
		sb.append("\r\n"); // 先换行
		// 获取当前时间
		Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault());

		// Formatted in the default time zone and locale. H gives an unpadded hour and mm a
		// two-digit minute.
		String mFormat = "MM/dd/yy H;mm"; // 日期格式
		SimpleDateFormat sdf = new SimpleDateFormat(mFormat);
		String result = sdf.format(mCalendar.getTime()); // 格式化当前时间
		sb.append(result);
		sb.append(" ");

		int pid = android.os.Process.myPid(); // 获取当前进程的ID
		sb.append("(" + pid + ") ");

		ActivityManager mActivityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mActivityManager.getMemoryInfo(mi);

		// The shift by 10 divides by 1024, turning bytes into KiB. For example, availMem 536870912
		// becomes 524288, followed by the lowMemory flag and the threshold in KiB.
		String memory = "(" + (mi.availMem >> 10) + " , " + mi.lowMemory + " , " + (mi.threshold >> 10) + ") ";
		sb.append(memory);

		sb.append(str); // 打印出错误信息
		sb.append("\r\n");

		try {
			// Opened in append mode. If the directory does not exist, the constructor throws, the
			// catch below prints it, and nothing is written.
			FileOutputStream fos = new FileOutputStream("/mnt/sdcard/crash/log.txt", true);
			try {
				// getBytes() encodes with the platform's default charset.
				fos.write(sb.toString().getBytes());
			} finally {
				// The nested finally closes the stream even when write throws; that exception then
				// reaches the outer catch.
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* aaaaaaaaaaaaaaaaaaaa HKService调用 aaaaaaaaaaaaaaaaaaaaa */
	// param = 0时才能调用sendCmd(a), a只能表示一个func。

	public boolean sendCmd(int func) {
		// Any exception from the two-argument form is swallowed, so false means refused,
		// unconnected or failed.
		boolean ret = false;
		try {
			ret = sendCmd(func, 0);
		} catch (Exception e) {

		}
		return ret;
	}

	/**
	 * true means the command was forwarded; sendCmd's own outcome is not checked.
	 */
	public boolean sendCmd(int func, int param) {
		boolean ret = false;
		if (mHKService != null) {
			if (mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				tmp.sendCmd(func, param);
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Same contract as sendCmd: true only says the call was handed on.
	 */
	public boolean setInt(int func, int param) {
		boolean ret = false;
		if (mHKService != null) {
			if (mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				tmp.setInt(func, param);
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Delegates with param 0 and swallows any exception, returning -1.
	 */
	public int getInt(int func) {
		int ret = -1;

		try {
			ret = getInt(func, 0);
		} catch (Exception e) {

		}
		return ret;
	}

	public int getInt(int func, int param) {
		int ret = -1;
		// The RemoteException catch compiles because HkServerBinder.getInt declares it; a null
		// service returns -1 without logging.
		try {
			if (mHKService == null) {
				return ret;
			}
			if (mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.getInt(func, param);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * true means forwarded, not confirmed.
	 */
	public boolean setByte(int func, byte param) {
		boolean ret = false;
		if (mHKService != null) {
			if (mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				tmp.setByte(func, param);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * byte -1 default, which collides with a real -1 value.
	 */
	public byte getByte(int func) {
		byte ret = -1;
		if (mHKService != null) {
			if (mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.getByte(func);
			}
		}
		return ret;
	}

	/**
	 * true means forwarded.
	 */
	public boolean setBoolean(int func, boolean param) {
		boolean ret = false;
		if (mHKService != null) {
			if (mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				tmp.setBoolean(func, param);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * false default.
	 */
	public boolean getBoolean(int func) {
		boolean ret = false;
		if (mHKService != null) {
			if (mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.getBoolean(func);
			}
		}
		return ret;
	}

	/**
	 * Combined gate. The caller's array object is handed over as is.
	 */
	public boolean setIntArray(int func, int param[]) {
		boolean ret = false;
		if (mHKService == null || mHKService.getClass().equals(HkServerBinder.class) == false) {
			Log.d(TAG, "The current app has not permission for this function.");
		} else {
			HkServerBinder tmp = (HkServerBinder) mHKService;
			tmp.setIntArray(func, param);
			ret = true;
		}
		return ret;
	}

	/**
	 * null default.
	 */
	public int[] getIntArray(int func) {
		int ret[] = null;
		if (mHKService != null) {
			if (mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.getIntArray(func);
			}
		}
		return ret;
	}

	public String getString(int func) {
		String ret = null;
		if (mHKService != null) {
			if (mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				// Calls the binder with param 0 directly, so it matches getString(func, 0) except
				// that it skips one extra call.
				ret = tmp.getString(func, 0);
			}
		}
		return ret;
	}

	/**
	 * null default.
	 */
	public String getString(int func, int param) {
		String ret = null;
		if (mHKService != null) {
			if (mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.getString(func, param);
			}
		}
		return ret;
	}

	/**
	 * The int comes from the binder, or is -1 when refused.
	 */
	public int setString(int func, String str) {
		int ret = -1;
		if (mHKService != null) {
			if (mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.setString(func, str);
			}
		}
		return ret;
	}

	/**
	 * long -1 default.
	 */
	public long getLong(int func) {
		long ret = -1;
		if (mHKService != null) {
			if (mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.getLong(func);
			}
		}
		return ret;
	}

	/*
	 * 通知HKservice天氣工具啟動
	 */
	public boolean createWeatherUtil(Context context, String path) {
		// context and path are passed in-process; true means the call was made.
		boolean ret = false;
		if (mHKService != null) {
			if (mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				tmp.createWeatherUtil(context, path);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Returns the binder's own object reference; this works only because the binder is a local
	 * object.
	 */
	public HKMPSystem getHKMPSystem() {
		HKMPSystem ret = null;
		if (mHKService != null) {
			if (mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.getHKMPSystem();
			}
		}
		return ret;
	}

	/**
	 * Same in-process object handover as getHKMPSystem.
	 */
	public UsbIpodPlayer getUsbIpodInstance() {
		UsbIpodPlayer ret = null;
		if (mHKService != null) {
			if (mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.getUsbIpodInstance();
			}
		}
		return ret;
	}

	/**
	 * The Bitmap is the same object the binder holds; this layer makes no copy.
	 */
	public Bitmap getNaviBitmap() {
		Bitmap ret = null;
		if (mHKService != null) {
			if (mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.getNaviBitmap();
			}
		}
		return ret;
	}

	public boolean runNavi(int id) {
		// Logged before the gate, so every request is traceable in the log.
		Log.d(TAG, "runNavi. param: " + id);
		boolean ret = false;
		if (mHKService != null) {
			if (mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				tmp.runNavi(id);
				ret = true;
			}
		}
		return ret;
	}

	/*
	 * 系统设置当前srcpage的状态
	 */
	public boolean setCurSrcPageState(boolean flag) {
		// Logged first; the RemoteException catch compiles because setCurSrcPageState declares it.
		Log.d(TAG, "setCurSrcPageState, state: " + flag);
		boolean ret = false;
		try {
			if (mHKService == null) {
				return ret;
			}
			if (mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				tmp.setCurSrcPageState(flag);
				ret = true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/*
	 * 向mcu发送数据
	 */
	public boolean sendDataToMcu(byte cm1, int cm2, byte[] data) {
		// Concatenating a byte[] prints its type and identity hash, not its bytes.
		Log.v(TAG, "sendDataToMcu, data: " + data);
		boolean ret = false;

		try {
			if (mHKService == null) {
				return ret;
			}

			if (mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				// true only if sendDataToMcu returned without throwing. A RemoteException is
				// caught below, while unchecked exceptions propagate to the caller.
				tmp.sendDataToMcu(cm1, cm2, data);
				ret = true;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 调用MCU接口
	 */
	public boolean sendDataToMcuEx(byte[] data) {
		// As in sendDataToMcu, the log line shows the array identity, not its content.
		Log.v(TAG, "sendDataToMcuEx, data: " + data);
		boolean ret = false;

		try {
			if (mHKService == null) {
				return ret;
			}

			if (mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				tmp.sendDataToMcuEx(data);
				ret = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/*
	 * 使能语音
	 */
	public boolean enterVoiceSetup(boolean enter) {
		// Logged first; true means forwarded.
		Log.d(TAG, "enterVoiceSetup, enter: " + enter);
		boolean ret = false;

		if (mHKService != null) {
			if (mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				tmp.enterVoiceSetup(enter);
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * The Dvr reference comes straight from the local binder; null when refused.
	 */
	public Dvr getDvrInstance() {
		Dvr ret = null;
		if (mHKService != null) {
			if (mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.getDvrInstance();
			}
		}
		return ret;
	}

	/**
	 * In-process object reference; null default.
	 */
	public IvtBtMode getIvtBtMode() {
		IvtBtMode ret = null;
		if (mHKService != null) {
			if (mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.getIvtBtMode();
			}
		}
		return ret;
	}

	/**
	 * Returns the local IBluetooth object, or null.
	 */
	public IBluetooth getBluetooth() {
		IBluetooth ret = null;
		if (mHKService != null) {
			if (mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.getBluetooth();
			}
		}
		return ret;
	}

	/**
	 * null default.
	 */
	public IvtUpdate getIvtUpdate() {
		IvtUpdate ret = null;
		if (mHKService != null) {
			if (mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.getIvtUpdate();
			}
		}
		return ret;
	}

	/**
	 * Returns the HkMain object held by the binder, or null.
	 */
	public HkMain getHkMain() {
		HkMain ret = null;
		if (mHKService != null) {
			if (mHKService.getClass().equals(HkServerBinder.class) == false) {
				Log.d(TAG, "The current app has not permission for this function.");
			} else {
				HkServerBinder tmp = (HkServerBinder) mHKService;
				ret = tmp.getHkMain();
			}
		}
		return ret;
	}
}
