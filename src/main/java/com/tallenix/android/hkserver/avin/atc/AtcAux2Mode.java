/*
 * Drives an aux input through two AVIN objects, one for video and one for audio, and also feeds a
 * surface on a second display. openAux sets the sources and routes. getSurfaceView returns a
 * surface whose creation attaches the video display, registers callbacks and starts both streams.
 * stopAux or releaseAuxMode tears the streams down. Signal callbacks record the video size and a
 * 0/1 signal flag, and pass the flag to the registered AuxDataListener. setUISignalState shows or
 * hides a Presentation on the second display, so it has to follow a getSurfaceView call;
 * setRadioAudio reuses the audio object for audio-only playback.
 */
package com.tallenix.android.hkserver.avin.atc;

import android.app.Presentation;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.autochips.inputsource.AVIN;
import com.autochips.inputsource.InputSourceClient;
import com.tallenix.android.hkserver.avin.AuxDataListener;
import com.tallenix.android.hkserver.custom.Custom;
import com.tallenix.android.hkserver.manager.HkManager;
import com.tallenix.android.hkserver.manager.MySurfaceView;

public class AtcAux2Mode {
    private String TAG = "wzs.hkserver.AtcAux2Mode";

    /**
     * Both objects are created lazily by openAux (and setRadioAudio for audio), and are set back
     * to null when stopped or released.
     */
    private AVIN mAVIN_V = null;
    private AVIN mAVIN_A = null;

    private MySurfaceView mMySurfaceView = null;
    private AuxDataListener mAuxDataListener = null;

    /**
     * Becomes true only after openAux has set the routes. getSurfaceView reads it to skip
     * reopening, and stopAux, releaseAuxMode and setRadioAudio(false) reset it.
     */
    private boolean mAuxInit = false;

    //current singal status
    private int mSingal = 0;
    
    /**
     * Video size taken from the last ready signal; it stays 0 until the first one arrives.
     */
    private int mH = 0;
	private int mW = 0;
	
	/**
	 * At least this many displays are needed before a rear Presentation is made; index 1 is used
	 * as the rear display.
	 */
	private static final int DISPLAY_MIN_MUN = 2;
	private Context rearContext = null;
	/**
	 * Stays null until the first getSurfaceView call, which fills it once; later calls reuse the
	 * same array.
	 */
	private Display mDisplay[] = null;
	private DisplayManager mDisplayManager = null;
	/**
	 * Built lazily on the first show, and dropped by each getSurfaceView so that the next show
	 * uses the new context.
	 */
	private AVINRear mAVINRearShow = null;
	private HkManager.UISignalState mSignalState = null;
    
    /**
     * Both AVIN objects must already exist, as they do after openAux; the play return codes are
     * only logged.
     */
    public void AtcAuxTest() {
        Log.i(TAG,"AtcAuxTest");

        int iv = mAVIN_V.play();
        int ia = mAVIN_A.play(); 
        Log.i(TAG,"AtcAuxTest iv:" + iv + " ia" + ia);
    }

    /**
     * A null argument is ignored and keeps the previous listener; a non-null one replaces it.
     */
    public void regAuxListner(AuxDataListener auxListener) {
        if (auxListener == null) {
            Log.i(TAG," error regAuxListner auxListener == null");
            return;
        }

        mAuxDataListener = auxListener;
    }

    /**
     * Opening only sets sources and routes; playback starts later, in surfaceCreated. Passing
     * false stops and releases both streams.
     */
    public void setCurSource(boolean isCurSource) {
        Log.i(TAG,"setCurSource:" + isCurSource);

        if (isCurSource) {
            openAux();
        } else {
            stopAux();
        }
    }
    
	/**
	 * Needs getSurfaceView to have filled mDisplay. The second display is used only when at least
	 * two are known.
	 */
	public void setUISignalState(HkManager.UISignalState state){
		mSignalState = state;
		Log.i(TAG,"setUISignalState : " + state);
		// With a single display this is null, and showHideRearSurface then does nothing because it
		// repeats the same length check.
		Display rearDisplay = mDisplay.length >= DISPLAY_MIN_MUN ? mDisplay[1] : null;
		if (mSignalState == HkManager.UISignalState.HAS_SIGNAL || mSignalState == HkManager.UISignalState.SIGNAL_WARNING) {
			showHideRearSurface(rearDisplay, true);
		}else {
			showHideRearSurface(rearDisplay, false);
		}
	}
		
    /*
     * @description: 打开AUX, 初始化AVIN_V,AVIN_A, 设置路由
     */
    public void openAux() {
        Log.i(TAG,"openAux");

        // Existing objects are reused, so a second openAux call reissues setSource on the same
        // instances.
        if (null == mAVIN_V) {
            mAVIN_V = new AVIN();
        }

        if (null == mAVIN_A) {

            mAVIN_A = new AVIN();
        }

        int retVideo = mAVIN_V.setSource(1, 1, 0, 0);   

        // The third argument, 4, equals AtcAVINData.AUX2_AUDIO_PORT_ID; setRadioAudio passes the
        // radio port in this same position.
        int retAudio = mAVIN_A.setSource(1, 0, 4, 0);

        Log.i(TAG,"initAuxMode retVideo:" + retVideo + " retAudio:" + retAudio);

        // When both calls return -6004 the failure is logged and mAuxInit stays false, so a later
        // getSurfaceView opens again. Otherwise setup continues and mAuxInit becomes true.
        if (-6004 == retVideo) {
            if (-6004 == retAudio) {
                Log.i(TAG,"setSource failed retVideo:" + retVideo + " retAudio:" + retAudio);
                return;
            }        
        }

        // Same routes as setDestination(): video goes to 3 and audio to 1. Nothing plays yet.
        mAVIN_V.setDestination(3);
        mAVIN_A.setDestination(1);

        Log.i(TAG,"initAuxMode end");

        mAuxInit = true;	
    }
    
	/*
     * @description: stop and release AVIN_V,AVIN_A
     */

    public void stopAux() {
        // The video display is detached before stop and release. Nulling the fields makes the next
        // openAux create fresh objects; with nothing open, only mAuxInit is reset.
        Log.i(TAG,"stopAux");

        if (null != mAVIN_V) {
            mAVIN_V.setDisplay(null);
            mAVIN_V.stop();
            mAVIN_V.release();
            mAVIN_V = null;
        }

        if (null != mAVIN_A) {

            mAVIN_A.stop();
            mAVIN_A.release();
            mAVIN_A = null;
        }

        mAuxInit = false;
    }
    
	 /*
     * @description: 对外接口, 返回surfaceview对象, 并且判断aux还没打开则打开 , 添加surfaceview 回调
     */
    public MySurfaceView getSurfaceView(Context context) {
        Log.d(TAG,"getAuxSurfaceView");

    	rearContext = context;
    	if (mDisplay == null) {
    		mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
			mDisplay = mDisplayManager.getDisplays();
		}
    	// Dropped so the next show builds a Presentation on this context. The old one is
    	// dismissed first if it is showing.
    	if (mAVINRearShow != null && mAVINRearShow.isShowing()) {
    		mAVINRearShow.dismiss();
    	}
    	mAVINRearShow = null;
       	
       	// Reopens only when not initialised, for example after stopAux, after releaseAuxMode, or
       	// after a failed open.
       	if (!mAuxInit) {
            openAux();
        }

        // A new view is made on every call; playback begins when its surface is created, through
        // mSHCallback.
        mMySurfaceView = new MySurfaceView(context);
        mMySurfaceView.getHolder().addCallback(mSHCallback);
        return mMySurfaceView;
    }
    
    /**
     * Returns 1 after a ready signal and 0 initially or after the signal is lost.
     */
    public int getSingal(){
    	return mSingal;
    }

   /*
    * @ description: radio or aux2 mode, only play audio
    */
    public void setRadioAudio(boolean enable) {
        
        // The whole method does nothing when Custom reports radio as disabled.
        if (!Custom.getInstance().isRadioEnable()) {
        	return;
        }
        
        Log.i(TAG,"setRadioAudio enable:" + enable);

        // Plays audio immediately without a surface, and leaves mAVIN_V and mAuxInit untouched.
        if (enable) {
            if (null == mAVIN_A) {
                mAVIN_A = new AVIN();
            }
            int retAudio = mAVIN_A.setSource(1, 0, Custom.getInstance().getRadioPort(), 0);
            Log.i(TAG,"**setRadioAudio retAudio:" + retAudio);
            mAVIN_A.setDestination(1);
            mAVIN_A.setOnCbmCmdListener(mListenerCbmCmd);

            mAVIN_A.play();

        } else {
            // Only audio is released, but mAuxInit is cleared, so the next getSurfaceView reruns
            // openAux and sets both sources again.
            if (null != mAVIN_A) {
                mAVIN_A.stop();
                mAVIN_A.release();
                mAVIN_A = null;
                mAuxInit = false;
            }
        }
    }

   /*
    * @ description:audio&video resource release 
    */
    public void releaseAuxMode() {
        
        // Fields are cleared and mAuxInit is reset, but nothing is stopped first.
        Log.d(TAG,"releaseAuxMode");
        
        if (null != mAVIN_V) {
            mAVIN_V.release();
            mAVIN_V = null;
        }    

        if (null != mAVIN_A) {
            mAVIN_A.release();
            mAVIN_A = null;
        }
        mAuxInit = false;
    }

   /*
    * @ description: set AVINRRoutePath 
    */
    private void setDestination() {
        // Both objects must be non-null; applies the same routes as openAux.
        Log.i(TAG,"setDestination");
        mAVIN_V.setDestination(3);
        mAVIN_A.setDestination(1); 
    }
    
   /*
    * @ description: set AVIN callback functions 
    */
    private void setListener() {
        // The signal listener goes only on video, while the command listener goes on both. This is
        // called from each surfaceCreated, so it runs again on every new surface.
        Log.i(TAG,"setListener");

        mAVIN_V.setOnSignalListener(mListenerSignal);
        mAVIN_V.setOnCbmCmdListener(mListenerCbmCmd);
        mAVIN_A.setOnCbmCmdListener(mListenerCbmCmd);
    }
	
    /*
     * @ description: AVIN signal status callback
     */
    private InputSourceClient.OnSignalListener mListenerSignal = new InputSourceClient.OnSignalListener() {
        // Handles two messages, 0 (ready) and 1 (lost), and ignores the rest. For example,
        // onSignal(0, 720, 480) sets mSingal to 1, mW to 720 and mH to 480, then calls the
        // listener with (4, 1).
        @Override
		public void onSignal(int msg, int p1, int p2) {

            Log.i(TAG,"**********************onSignal msg:" + msg + " p1:" + p1 + " p2:" + p2);
           
            switch (msg) {
	            // signal ready, p1/p2 carry the video size
	            case 0:
	            	Log.i(TAG,"*************onSignal AVIN.SIGNAL_READY");
	            	mSingal = 1;
	            	// A new size only affects the next surfaceCreated; a surface that is already
	            	// live keeps its old fixed size.
	            	mW = p1;
	            	mH = p2;
	            	if (mAuxDataListener != null) {
	            		mAuxDataListener.onAuxDataListener(4, mSingal);	
					}else {
						Log.i(TAG,"mAuxDataListener == null");
					}
	                break;
				// signal lost
				case 1:
					Log.i(TAG,"*********Get SIGNAL_LOST");
					mSingal = 0;
					if (mAuxDataListener != null) {
						mAuxDataListener.onAuxDataListener(4, mSingal);
					}else {
						Log.i(TAG,"mAuxDataListener == null");
					}
	                break;
	                
				default:
	                break;
            }
        }
    };
    
    /**
     * Commands 0 and 2 detach the video display without stopping playback; commands 1 and 3 are
     * only logged.
     */
    private InputSourceClient.OnCbmCmdListener mListenerCbmCmd = new InputSourceClient.OnCbmCmdListener() {
        @Override
        public void onCmd(int msg ,int param1) {
            
            Log.i(TAG,"*******OnCbmCmdListener enter msg: " + msg + " param1: " + param1);  
   
            switch (msg) {
            	// stop commands
            	case 0:
            	case 2: {
                    Log.i(TAG,"**********************************OnCbmCmdListener: CBM_STOP!");
                    if (null != mAVIN_V) {
                        mAVIN_V.setDisplay(null);
                    }
                }
                break;
                
            	// start commands
            	case 1:
            	case 3: {

            		Log.i(TAG,"*********************OnCbmCmdListener CBM_START!");
            	}
                break;
            	
            	default:
            		Log.i(TAG,"OnCbmCmdListener Unknown CMD!");
              	break;
            }
        }
    };
    
    /*
     * @ description: main surface callback
     */
    SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        // Uses YV12 and the last signalled size, attaches the video, registers listeners and plays
        // both streams, all inside one try block. If the AVIN objects were nulled, for example by
        // stopAux, the resulting NullPointerException is caught and logged.
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

            Log.i(TAG,"*** surfaceChanged holder:" + holder + " w:" + w + " h:" + h);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {

            Log.i(TAG,"*** surfaceCreated holder:" + holder);
            Surface surface = holder.getSurface();
            holder.setFormat(ImageFormat.YV12);
            // If no ready signal has arrived yet, the size passed here is 0 by 0.
            holder.setFixedSize(mW, mH);

            if (null != surface) {
                Log.i(TAG,"surfaceCreated surface:" + surface);
            }

            try
            {            
                Log.i(TAG,"surfaceCreated setDisplay");
                mAVIN_V.setDisplay(holder);
                setListener(); 
                Log.i(TAG,"surfaceCreated play");
                mAVIN_V.play();
                mAVIN_A.play();
            }
            catch(Exception e) {
                Log.e(TAG,"expection ="+e);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder arg0) {

            Log.i(TAG,"*** surfaceDestroyed mAVIN_V:" + mAVIN_V);
            
            // Destroying the surface only detaches the display; audio and video keep playing.
            if (null != mAVIN_V) {
                mAVIN_V.setDisplay(null);
            }
        }
    };
    
    /**
     * The rear surface is handed over in surfaceChanged, after surfaceCreated has set the format,
     * and detached when destroyed. Nothing happens if the video object is null.
     */
    SurfaceHolder.Callback mRearSHCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int w,
				int h) {
			Log.i(TAG,"*** surfaceChanged holder:" + holder + " w:" + w + " h:" + h);
            if (mAVIN_V != null) {
				mAVIN_V.setRearDisplay(holder);
            }
		}
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.i(TAG,"*** surfaceCreated holder:" + holder);
			holder.setFormat(ImageFormat.YV12);
		}
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.d(TAG,"mRearSHCallback surfaceDestroyed...");
			if (mAVIN_V != null) {
				mAVIN_V.setRearDisplay(null);
            }
		}
	};
	
	/**
	 * Presentation on the rear display holding one SurfaceView, whose holder reports to
	 * mRearSHCallback.
	 */
	private final class AVINRear extends Presentation {

		public AVINRear(Context outerContext, Display display) {
			super(outerContext, display);

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			Log.d(TAG, "AVINRear onCreate");
			super.onCreate(savedInstanceState);
			FrameLayout layout = new FrameLayout(getContext());
			SurfaceView rearSurfaceView = new SurfaceView(getContext());

			layout.addView(rearSurfaceView);
			setContentView(layout);
			rearSurfaceView.getHolder().addCallback(mRearSHCallback);
		}

	}
	
	/**
	 * Show creates the Presentation once, with rearContext from getSurfaceView. The display
	 * argument is used only at that point, so later calls reuse the first display until
	 * getSurfaceView drops the instance. Hide dismisses it but keeps it for the next show.
	 */
	private void showHideRearSurface(Display display, boolean flag) {
		Log.d(TAG, "showHideRearSurface flag : " + flag);
		if (flag) {// show
			if (mDisplay.length >= DISPLAY_MIN_MUN) {
				if (null == mAVINRearShow) {
					mAVINRearShow = new AVINRear(rearContext, display);
				}

				if (mAVINRearShow != null) {
					mAVINRearShow.show();
				}

			}
		} else {// hide
			// Hiding before any show finds mAVINRearShow null and does nothing.
			if (mDisplay.length >= DISPLAY_MIN_MUN && mAVINRearShow != null) {

				if (mAVINRearShow.isShowing()) {
					mAVINRearShow.dismiss();
				}
			}
		}
	}
	
}
