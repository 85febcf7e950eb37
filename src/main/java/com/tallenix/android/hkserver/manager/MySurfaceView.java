/*
 * SurfaceView whose measured size follows a zoom mode applied to a fixed 1024x600 video size.
 * setScale posts the mode to a Handler, which calls setZoomMode on the Handler's thread;
 * setZoomMode stores the mode and requests layout, and the next onMeasure passes the available
 * space to setvideoSize, which shrinks width or height to fit the mode. Until a valid mode
 * arrives, mZoomMode is -1 and the view takes the full default size.
 */
package com.tallenix.android.hkserver.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

public class MySurfaceView extends SurfaceView {

	private String TAG = "wzs.hkserver.MySurfaceView";

	public static final int ZOOM_AUTO_RATIO 			= 0;
	public static final int ZOOM_FULL_SCREEN_SCREEN_RATIO = 1;
	public static final int ZOOM_ORIGIN_SIZE 			= 2;
	public static final int ZOOM_4R3  					= 3;
	public static final int ZOOM_16R9 					= 4;

	/**
	 * -1 matches no case in setvideoSize, so the available size is used unchanged until setScale
	 * is called.
	 */
	private int mZoomMode		= -1;
	private int mVideoWidth		= 1024;
	private int mVideoHeight	= 600;


	public MySurfaceView(Context context) {
		super(context);
		Log.i(TAG, "MySurfaceView  context:" + context);
	}


	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Log.i(TAG, "MySurfaceView  context:" + context + " attrs:" + attrs);
	}


	public MySurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Log.i(TAG, "MySurfaceView  context:" + context + " attrs:" + attrs + " defStyle:" + defStyle);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize gives the spec size for EXACTLY or AT_MOST and falls back to the video
		// size for UNSPECIFIED.
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		if (mVideoWidth > 0 && mVideoHeight > 0) {
			setvideoSize(width, height);
		} else {
			setMeasuredDimension(width, height);
		}
	}


	private void setvideoSize(int width, int height) {
		Log.i(TAG, "setvideoSize: " + width + "x" + height);
		switch (mZoomMode) {
		case ZOOM_AUTO_RATIO:
			// Cross-multiplying compares aspect ratios without division: with 800x800 available,
			// 1024*800 > 800*600, so height becomes 800*600/1024 = 468 by integer division.
			if (mVideoWidth * height > width * mVideoHeight) {
				height = width * mVideoHeight / mVideoWidth;
			} else if (mVideoWidth * height < width * mVideoHeight) {
				width = height * mVideoWidth / mVideoHeight;
			}
			break;
		case ZOOM_FULL_SCREEN_SCREEN_RATIO:
			break;
		case ZOOM_ORIGIN_SIZE:
			// Never enlarges past the video size; it only caps each side separately.
			if (width > mVideoWidth) {
				width = mVideoWidth;
			}
			if (height > mVideoHeight) {
				height = mVideoHeight;
			}
			break;
		case ZOOM_16R9:
			// Keeps the limiting side and shrinks the other: 1280x600 gives 1280*9 = 11520 > 9600,
			// so width becomes 600*16/9 = 1066.
			if (width * 9 > 16 * height) {
				width = height * 16 / 9;
			} else {
				height = width * 9 / 16;
			}
			break;
		case ZOOM_4R3:
			if (width * 3 > 4 * height) {
				width = height * 4 / 3;
			} else {
				height = width * 3 / 4;
			}
			break;
		default:
			break;
		}
		setMeasuredDimension(width, height);
	}


	/**
	 * Posts the mode to mHandler, so it can be called from any thread; the change is applied on
	 * the thread that created the view.
	 */
	public void setScale(int mode) {
		Message msg = mHandler.obtainMessage();
		msg.what = mode;
		mHandler.sendMessage(msg);
	}


	private void setZoomMode(int mode) {
		// Skipping an unchanged mode avoids a needless buffer resize and layout pass.
		if (mode == mZoomMode) {
			return;
		}
		mZoomMode = mode;
		if (mVideoWidth > 0 && mVideoHeight > 0) {

			// Fixes the surface buffer at the video size while the view itself is resized by
			// onMeasure.
			getHolder().setFixedSize(mVideoWidth, mVideoHeight);
			requestLayout();
		}
	}

	/**
	 * Created at field initialization, so it uses the Looper of the thread that constructs the
	 * view; values other than the five zoom constants are dropped.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ZOOM_AUTO_RATIO:
			case ZOOM_FULL_SCREEN_SCREEN_RATIO:
			case ZOOM_ORIGIN_SIZE:
			case ZOOM_16R9:
			case ZOOM_4R3:
				setZoomMode(msg.what);
				break;
			default:
				break;
			}

		};
	};

}
