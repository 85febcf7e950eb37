// Stand-in for the head unit's vendor SDK AV input (AUX, AUX2, DTV, DVR, TBox and IVT Bluetooth audio).
package com.autochips.inputsource;

public class AVIN extends InputSourceClient {

    private int mFlag = 0;
    private int mAudioBypass = 0;

    public AVIN() {
    }

    /**
     * type 1 = AV input, 7 = Bluetooth/TBox audio. Answers -6005 when the source is usable,
     * -6004 when it is not (released, unknown type or no such port).
     */
    public synchronized int setSource(int type, int videoPort, int audioPort, int flag) {
        if (mReleased || (type != 1 && type != 7) || videoPort < 0 || audioPort < 0) {
            mSourceSet = false;
            return -6004;
        }
        mType = type;
        mVideoPort = videoPort;
        mAudioPort = audioPort;
        mFlag = flag;
        mSourceSet = true;
        return -6005;
    }

    /** 1 routes the input straight to the amplifier, 0 takes it back. */
    public synchronized void setAudioBypass(int bypass) {
        mAudioBypass = bypass;
    }
}
