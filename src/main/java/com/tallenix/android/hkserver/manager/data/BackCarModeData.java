/*
 * Function codes for the back-car mode, and value sets that reuse 0 and 1 with different meanings
 * per function.
 */
package com.tallenix.android.hkserver.manager.data;

public class BackCarModeData {

    public static final int FUNC_STATE = 0;
    public static final int FUNC_SINAGL = 1;
    public static final int FUNC_SURFACEVIEW_STS = 2;
    public static final int FUNC_ARM2_STS = 3;

    public static final int NO_SIGNAL = 0;
    public static final int HAS_SIGNAL = 1;

    /**
     * STATE_START and STATE_DESTROY are both 0, so a value is read by the function it belongs to
     * and not on its own.
     */
    public static final int STATE_START = 0;
    public static final int STATE_STOP = 1;

    public static final int STATE_CREATE = 1;
    public static final int STATE_DESTROY = 0;
}
