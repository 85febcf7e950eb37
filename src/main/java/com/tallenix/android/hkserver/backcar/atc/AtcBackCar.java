/*
 * Drives reverse-camera video through the native BackCar API and keeps it in step with the ARM2
 * side, which may already be showing a reverse. Init, delayed signal reports and init-finish work
 * run as messages on a private HandlerThread posted through sendMessage, while the owner calls
 * start() and stop() directly. The owner registers a BackCarDataListener and receives coded
 * events: 0 for work state, 1 for video signal, 2 for surface created or destroyed, and 3 for ARM2
 * reverse start or exit. initBackCar must have run its message before getBackCarView returns a new
 * view.
 */
package com.tallenix.android.hkserver.backcar.atc;

import android.cbm.CBManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.autochips.backcar.BackCar;
import com.tallenix.android.hkserver.backcar.BackCarDataListener;
import com.tallenix.android.hkserver.custom.Custom;
import com.tallenix.android.hkserver.manager.MySurfaceView;

public class AtcBackCar {
	private String TAG = "wzs.hkserver.AtcBackCar";
	private MySurfaceView mMySurfaceView = null;
	
	/**
	 * Binds the ARM2 interface first, so mNeedNotifyArm2 already reflects a reverse in progress,
	 * then starts the thread that all queued messages run on; the CBManager is kept only for its
	 * systemReady call.
	 */
	public AtcBackCar() {
		getArm2BCInterface();
		HandlerThread ht = new HandlerThread("hake.backcar");
		ht.start();
		mHandler = new BackcarHandler(ht.getLooper());
		mCBM = new CBManager();
		mCBM.systemReady();
		mCBM = null;
	}
	
	/**
	 * Once informArm2 has cleared mNeedInit this returns at once; before that, repeated calls
	 * replace the pending init message rather than queueing more.
	 */
	public void initBackCar(){
		if (!mNeedInit) return;
		Log.i(TAG,"initBackCar");
		sendMessage(MSG_INIT_BACKCAR, Custom.getInstance().getUseArm2RvcTime());
	}
	
	/**
	 * Init progress read by start(): IDLE lets it ask ARM2 to start directly, INITING or INITED
	 * makes it wait for informArm2.
	 */
	private static class InitState {
		private static final int IDLE = 0;
		private static final int INITING = 1;
		private static final int INITED = 2;
	}
	private int mInitState = InitState.IDLE;
	private synchronized int getInitState() {
		return mInitState;
	}
	private synchronized void setInitState(int state) {
		mInitState = state;
	}
	/**
	 * Reuses an existing BackCar, reconfigures its port and hooks mListenerSignal, so signal
	 * callbacks can arrive only after this has run.
	 */
	private void initBackCarMode() {
		Log.i(TAG,"initAvinModes");
		if(mBackCar == null){
			mBackCar = new BackCar();
		}
		mBackCar.config(Custom.getInstance().getReversePort());
		mBackCar.setOnSignalListener(mListenerSignal);
		Log.d(TAG,"mBackCar.setOnSignalListener");
	}
	
	public void regBackCarListener(BackCarDataListener backCarListener) {
		mBackCarListener = backCarListener;
	}
	
	/**
	 * Runs on the handler thread right after initBackCarMode. If ARM2 is reversing it marks a
	 * pending notification and waits 500 ms before informing ARM2. BackCar.init runs only on the
	 * first pass, and the camera starts here only if start() set state 0 during init and ARM2 is
	 * not reversing; MSG_INIT_FINISH follows 4000 ms later.
	 */
	public void informArm2() {
		setInitState(InitState.INITING);
		if(BackCar.isARM2Reversing()) {
			mNeedNotifyArm2 = true;
			try {
				Log.i(TAG,"initBackCar arm2 is revsing sleep 500ms");
				Thread.sleep(500);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		BackCar.InformArm2();
		if (mNeedInit == true) {
			BackCar.init();
			mNeedInit = false;
			setInitState(InitState.INITED);
			if(!BackCar.isARM2Reversing() && (getState() == 0)) {
				Log.i(TAG,"informArm2, enter reverse");
				BackCar.start();
				mNeedNotifyArm2 = false;
			}
			sendMessage(MSG_INIT_FINISH, 4000);
			Log.i(TAG,"informArm2, End of BackCar.Init()!");
		}
	}

	
	public void wakeUp() {
		Log.d(TAG, "wakeUp");
		mCBM = new CBManager();
		mCBM.systemReady();
		mCBM = null;
	}
	
//**************************For Backcar**************************//
	private BackCarDataListener mBackCarListener = null;
	
	private int mState = 1;  //0: do work, 1: finish work
	private int mSingal = 0; //0: signal off, 1: signal on
	
	private boolean mIsStop = false;
	private CBManager mCBM = null;
	private boolean mARM2BCstatus = true;
	/**
	 * True until informArm2 runs BackCar.init; gates initBackCar, getBackCarView and the direct
	 * start path in start().
	 */
	private boolean mNeedInit = true;
	/**
	 * Gates signal reports in onSignalChanged; MSG_INIT_FINISH sets it.
	 */
	private boolean mInited = true;
	private BackCar mBackCar = null;

	/**
	 * Frame size from the latest signal-on callback, 720x480 until then; shown code only logs it.
	 */
	private int mWidth = 720;
	private int mHeight = 480;

	private synchronized void setState(int state){
		mState = state;
	}
	
	/**
	 * Reports 1 (not working) whenever ARM2 is reversing, whatever mState holds, so start() and
	 * informArm2 never treat an ARM2 reverse as local work.
	 */
	public synchronized int getState(){
		Log.d(TAG, "getState, mState: " + mState);
		if (BackCar.isARM2Reversing()) {
			return 1;
		}
		Log.d(TAG, "getState--");
		return mState;
	}
	
	public int getSingal(){
		return mSingal;
	}
	
	private Handler mHandler;
	private static final int MSG_SIGNAL_CHANGED = 101;
	private static final int MSG_STOP_BACK_CAR = 102;
	private static final int MSG_INIT_FINISH = 103;
	private static final int MSG_INIT_BACKCAR = 104;
	
	/**
	 * Loops on BackCar.getEvent until it yields null or the thread is interrupted, mapping each
	 * event code to mState and reporting it as type 0. Start and running events cancel a queued
	 * signal report; stop also clears the signal. The message is recycled before notifying, so
	 * only its code is used.
	 */
	private void createBackCarThread() {
		Thread backCarThread = new Thread(new Runnable() {
			public void run() {
				Log.i(TAG,"backCarThread");
				Message msg = null;
				Log.i(TAG,"backCarThread  222");
				while (!Thread.interrupted()) {
					Log.i(TAG,"BackCar Service Thread entry");
					msg = BackCar.getEvent();
					if (null == msg) {
						break;
					}
					
					switch (msg.what) {
					case 1: // EVENT_BACKCAR_START
						Log.i(TAG,"EVENT_BACKCAR_START");
						removeMessage(MSG_SIGNAL_CHANGED);
						mIsStop = false;
						BackCar.start();
						Log.i(TAG,"BackCar.start() end");
						mState = 0;
						break;
					case 3: // EVENT_BACKCAR_STOP
						Log.i(TAG,"EVENT_BACKCAR_STOP");
						mIsStop = true;
						BackCar.stop();
						mState = 1;
						mSingal = 0;
						break;
					case 2: // EVENT_BACKCAR_RUNNING
						Log.i(TAG,"EVENT_BACKCAR_RUNNING");
						removeMessage(MSG_SIGNAL_CHANGED);
						mState = 0;
						break;
					case 4: // EVENT_BACKCAR_ERROR
						Log.i(TAG,"EVENT_BACKCAR_ERROR");
						mState = 1;
						break;
					default:
						Log.e(TAG,"EVENT_BACKCAR  no case");
						mState = 1;
						break;
					}
					msg.recycle();
					msg = null;
					if (mBackCarListener != null) {
						Log.i(TAG,"*********onBackCarDataListener" + "     mState:" + mState);
						mBackCarListener.onBackCarDataListener(0, mState);
					} else {
						Log.i(TAG,"*********mBackCarListener == null");
					}
				}// end while
			}
		
		});
		backCarThread.start();
	}

	/**
	 * Builds a fresh view on each call once init is done; before that it returns the previous
	 * view, which is null on the first call.
	 */
	public MySurfaceView getBackCarView(Context context){
		Log.i(TAG, "getBackCarView, mNeedInit: " + mNeedInit + ", context:" + context);
		if (!mNeedInit){
		    mMySurfaceView = new MySurfaceView(context);	
		    mMySurfaceView.getHolder().addCallback(mSHCallback);
		}
		return mMySurfaceView;
	}

	//init surface
	SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int arg1, int arg2, int arg3) {
			Log.i(TAG, "*** surfaceChanged arg1:" + arg1 + " arg2:" + arg2 + " arg3:" + arg3);
			Surface surface = holder.getSurface();
			BackCar.setVideoSurface(surface);

			int rect[] = Custom.getInstance().getRvcRect();
			if(Custom.getInstance().getProjectID().equals("BD6023")||
					   Custom.getInstance().getProjectID().equals("BD6028")||Custom.getInstance().getProjectID().equals("BD6029")){
				BackCar.SetSourceRect(0,0,720,568);
			}
			else if(Custom.getInstance().getProjectID().equals("BD6025")) {
				BackCar.SetSourceRect(0,0,720,560);
			} else {
				BackCar.SetSourceRect(rect[0], rect[1], rect[2], rect[3]);
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.i(TAG, "*** surfaceCreated");
			Surface surface = holder.getSurface();
			Log.i(TAG, "*** surfaceCreated surface:" + surface);
			if(null != surface){
				Log.i(TAG, "*** surfaceCreated setVideoSurface");
				holder.setFormat(0x32315659);
				int rect[] = Custom.getInstance().getRvcRect();
				BackCar.SetSourceRect(rect[0], rect[1], rect[2], rect[3]);
				Log.i(TAG, "*** surfaceCreated setVideoSurface   mW="+mWidth+", mH="+mHeight);
				mBackCarListener.onBackCarDataListener(2, 1);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.i(TAG, "*** surfaceDestroyed");
			mBackCarListener.onBackCarDataListener(2,0);
			BackCar.setVideoSurface(null);
		}
	};

	//callback for signal signal
	private BackCar.OnSignalListener mListenerSignal = new BackCar.OnSignalListener() {
		@Override
		public void onSignal(int msg, int param1, int param2) {
			Log.i(TAG, "onSignal msg:" + msg);
			long delayed = 0;
			switch(msg){ 
			case 0: // signal on
				Log.i(TAG, "**Signal is on param1:" + param1 + " param2:" + param2);
				mSingal = 1;
				mWidth = param1;
				mHeight = param2;
				delayed = 0;
				break;
			case 1: // signal off
				Log.i(TAG, "***Signal is off!");
				mSingal = 0;
				delayed = 0;
				break;
			default:
				return;
			}
			
			if (delayed != 0) {
				sendMessage(MSG_SIGNAL_CHANGED, delayed);
			} else {
				onSignalChanged();
			}
			
		}
	};
	/**
	 * Removes any queued message with the same code first, so at most one of each kind is pending;
	 * the delay is in milliseconds.
	 */
	private void sendMessage(int message, long delayed) {
		Log.v(TAG, "sendMessage, msg: " + message + ", delayed: " + delayed + ", mHandler: " + mHandler);
		if (mHandler != null) {
			mHandler.removeMessages(message);
			Message msg = mHandler.obtainMessage();
			msg.what = message;
			mHandler.sendMessageDelayed(msg, delayed);
		}
	}
	
	private void removeMessage(int message) {
		Log.v(TAG, "removeMessage, msg: " + message + ", mHandler: " + mHandler);
		if (mHandler != null) {
			mHandler.removeMessages(message);
		}
	}
	
	/**
	 * Reports type 1 with the current signal; dropped while no listener is set or before mInited.
	 */
	private void onSignalChanged() {
		Log.v(TAG, "onSignalChanged, mBackCarListener: " + mBackCarListener 
				+ ", mSingal: " + mSingal + ", mIsStop: " + mIsStop);
		if (mBackCarListener != null && mInited) {
			mBackCarListener.onBackCarDataListener(1,mSingal);
		}
	}
	boolean needReset = true;
    //	request start backcar
	public void start(){
		removeMessage(MSG_SIGNAL_CHANGED);
		mIsStop = false;
		if (getState() != 0 && !BackCar.isARM2Reversing()) {
			Log.v(TAG, "BackCar.start();");
			if (needReset) {
				needReset = false;
			}
			if (mNeedInit == false && mInited == true) {
				BackCar.start();
			} else {
				mNeedNotifyArm2 = true;
				if (getInitState() == InitState.IDLE) {
					inforArm2BCStart();
				} else {
					Log.d(TAG, "arm2 is initing, wait for inited, getInitState(): " + getInitState());
				}
			}
		}
		setState(0);
	}

	//	request stop backcar
	public void stop(){
		mIsStop = true;
		if (!BackCar.isARM2Reversing()) {
			Log.v(TAG, "BackCar.stop();");
			BackCar.stop();
		} else {
			mNeedNotifyArm2 = false;
			exitArm2Reverse();
		}
		setState(1);
		mSingal = 0;
	}
	
	/**
	 * True while ARM2 reverses or a start request is still waiting for init.
	 */
	public boolean isArm2Reversing() {
		return (BackCar.isARM2Reversing() || mNeedNotifyArm2);
	}

	public void sendMcuData(byte[] data) {
		BackCar.sendMcuData(data);
	}

	/**
	 * Reports type 3 value 1 before telling ARM2 to stop.
	 */
	public void exitArm2Reverse(){
		Log.v(TAG, "exitArm2Reverse");
		if(mBackCarListener != null) {
			mBackCarListener.onBackCarDataListener(3, 1);
		}
	    inforArm2BCStop();
	}
	/**
	 * Runs on the hake.backcar thread; the stop message repeats stop() except that it leaves
	 * mNeedNotifyArm2 unchanged.
	 */
	public class BackcarHandler extends Handler {
		public BackcarHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SIGNAL_CHANGED:
				onSignalChanged();
				break;
			case MSG_STOP_BACK_CAR:
				mIsStop = true;
				if (!BackCar.isARM2Reversing()) {
					Log.v(TAG, "BackCar.stop();");
					BackCar.stop();
				} else {
					exitArm2Reverse();
				}
				setState(1);
				mSingal = 0;
				break;
			case MSG_INIT_FINISH:
				mInited = true;
				break;
			case MSG_INIT_BACKCAR:
				initBackCarMode();
				informArm2();
				break;
			default:
				break;
			}
		}
	}

public void inforArm2BCStop() {
	Log.v(TAG, "inforArm2BCStop");
	BackCar.inforArm2BCStop();
}

/**
 * Tells ARM2 to start, then reports type 3 value 0 if a listener is set.
 */
public void inforArm2BCStart() {
	Log.v(TAG, "inforArm2BCStart++");
	BackCar.inforArm2BCStart();
	if(mBackCarListener != null) {
		mBackCarListener.onBackCarDataListener(3, 0);
	}
	Log.v(TAG, "inforArm2BCStart--");
}

/**
 * Marks a pending ARM2 notification when ARM2 is already reversing at construction time.
 */
public void getArm2BCInterface() {
	Log.v(TAG, "getArm2BCInterface");
	BackCar.getArm2BCInterface();
	if (BackCar.isARM2Reversing()) {
		mNeedNotifyArm2 = true;
	}
}

private boolean mNeedNotifyArm2 = false;
/**
 * @return the mNeedNotifyArm2
 */
public boolean needNotifyArm2() {
	return mNeedNotifyArm2;
}

}
