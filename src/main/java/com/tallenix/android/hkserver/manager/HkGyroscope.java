/*
 * Client-side singleton that binds to the hkserver service and forwards gyroscope listener
 * registration to its IHKService. createInstance builds the instance and starts the bind.
 * getInstance returns it only once the connection callback has stored the service binder. destroy
 * unbinds and clears the binder.
 */
package com.tallenix.android.hkserver.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.tallenix.android.hkserver.aidl.GyroscopeListener;
import com.tallenix.android.hkserver.aidl.IHKService;

public class HkGyroscope {

    private static String TAG = "yyp.hkserver.HkGyroscope";
    private String HK_SERVER_NAME = "com.tallenix.android.hkserver.HkServer";
    private Context mContext = null;    		   // 环境引用
    /**
     * Static and set by the connection callbacks and cleared by destroy. It is null before
     * connecting and after a disconnect.
     */
    private static IHKService mHKService = null;
    
    private static HkGyroscope mGyroscope = null;

    private ServiceConnection conn = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            mHKService = null;
            Log.d(TAG, "onServiceDisconnected");
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            mHKService = IHKService.Stub.asInterface(service);
            Log.d(TAG, "onServiceConnected");
        }
    };
    
	/**
	 * Each call constructs a new instance and starts another bind; getInstance sees only the
	 * newest instance.
	 */
	public static boolean createInstance(Context context) {         //创建陀螺仪实例
		mGyroscope = new HkGyroscope(context);
		if (null == mGyroscope) {
			Log.e(TAG, "error createInstance mGyroscope == null");
			return false;
		}
		return true;
	}
    private HkGyroscope(Context context) {
        mContext = context;
        bindHkServer();
	}
	private HkGyroscope() {
	}
	public static HkGyroscope getInstance() {                //get陀螺仪
		if(null == mGyroscope){
			Log.e(TAG, "error getInstance mGyroscope == null");
		}
		// Returns null both before createInstance and while the bind is pending, so callers must
		// check for null.
		if (mGyroscope != null && mGyroscope.isOK() == true) {
			return mGyroscope;
		}else{
			return null;
		}
	}
	private boolean isOK() {          						// service bound
		if (mHKService != null) {
			return true;
		}
		return false;
	}

	private void bindHkServer() {					
		if (null != mContext) {
			Intent intentStart = new Intent();
			intentStart.setAction(HK_SERVER_NAME);
			intentStart.setPackage("com.tallenix.android.hkserver");
			// Flags 0 omit BIND_AUTO_CREATE, so the connection arrives only if the service is
			// already running.
			mContext.bindService(intentStart, conn, 0);
			Log.d(TAG, "bindServer");
		} else {
			Log.e(TAG, "error, mContext is null");
		}
	}
	
	/**
	 * Returns 1 for a null listener and 2 when not connected. Otherwise it returns the service's
	 * result, or -1 if the remote call throws.
	 */
	public int registerGyroscopeListener(GyroscopeListener gyroscopeListener){
		Log.i(TAG, "registerGyroscopeListener, listener: " + gyroscopeListener);
		int ret = -1;
		if (gyroscopeListener == null) {
			Log.i(TAG, "registerGyroscopeListener, listener is null");
			return 1;
		}
		
		if (mGyroscope.isOK() == false) {
			Log.i(TAG, "registerGyroscopeListener, is not OK");
			return 2;
		}

		try {
			// Exceptions are swallowed here, leaving ret at -1.
			ret = mHKService.registerGyroscopeListener(gyroscopeListener);
		} catch (Exception e) {
		}
	
		return ret;
	}
	
	public int unRegisterGyroscopeListener(){
		Log.d(TAG, "unRegisterGyroscopeListener");
		int result = -1;
		try {	
			// Returns 0 only when connected and the remote call completes; otherwise it returns
			// -1.
			if(mGyroscope.isOK()){
				mHKService.unRegisterGyroscopeListener();
				result = 0;
			}		
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Unbinds whether connected or still pending, and clears mHKService.
	 */
	public boolean destroy(){							// unbindService
		Log.d(TAG, "destroy");
		boolean result = false;
		try {	
			// unbindService throws if this connection was never bound; the exception is caught and
			// false is returned.
			mContext.unbindService(conn);
			mHKService = null;
			result = true;
		} catch (Exception e) {
		}
		return result;
	}
}
