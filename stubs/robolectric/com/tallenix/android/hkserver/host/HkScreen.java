// Stand-in for the unit's window system: a view put on the screen gets its surface, and loses it when taken off.
package com.tallenix.android.hkserver.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

/**
 * Robolectric gives a SurfaceView a holder without a surface and never calls its callbacks. Here a
 * view shown on a screen of the given size gets a real Surface: its callbacks hear surfaceCreated
 * and surfaceChanged with the returned holder; hide() sends surfaceDestroyed.
 */
public final class HkScreen implements SurfaceHolder {
    private final SurfaceView mView;
    private final Surface mSurface = new Surface(new SurfaceTexture(false));
    private final Rect mFrame;
    private int mFormat = 0;

    private HkScreen(SurfaceView view, int width, int height) {
        mView = view;
        mFrame = new Rect(0, 0, width, height);
    }

    public static HkScreen show(SurfaceView view, int width, int height) {
        HkScreen screen = new HkScreen(view, width, height);
        for (Callback cb : screen.callbacks()) {
            cb.surfaceCreated(screen);
            cb.surfaceChanged(screen, screen.mFormat, width, height);
        }
        return screen;
    }

    public void hide() {
        for (Callback cb : callbacks()) {
            cb.surfaceDestroyed(this);
        }
        mSurface.release();
    }

    /** The pixel format the program asked for. */
    public int format() {
        return mFormat;
    }

    private ArrayList<Callback> callbacks() {
        return new ArrayList<>(shadowOf(mView).getFakeSurfaceHolder().getCallbacks());
    }

    @Override public void addCallback(Callback callback) { mView.getHolder().addCallback(callback); }
    @Override public void removeCallback(Callback callback) { mView.getHolder().removeCallback(callback); }
    @Override public boolean isCreating() { return false; }
    @Override public void setType(int type) { }
    @Override public void setFixedSize(int width, int height) { }
    @Override public void setSizeFromLayout() { }
    @Override public void setFormat(int format) { mFormat = format; }
    @Override public void setKeepScreenOn(boolean screenOn) { }
    @Override public Canvas lockCanvas() { return null; }
    @Override public Canvas lockCanvas(Rect dirty) { return null; }
    @Override public void unlockCanvasAndPost(Canvas canvas) { }
    @Override public Rect getSurfaceFrame() { return new Rect(mFrame); }
    @Override public Surface getSurface() { return mSurface; }
}
