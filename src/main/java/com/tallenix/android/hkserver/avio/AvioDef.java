/*
 * Integer codes sent through OnAvioListener: callback types name what changed, and signal states
 * are values for SIGNAL_STATE.
 */
package com.tallenix.android.hkserver.avio;

public interface AvioDef {
    class VideoChannel {
    }

    class AudioChannel {

    }

    class AvioCBType {
        public static final int SIGNAL_STATE = 0x00;
        public static final int CBM_STATE = 0x01;
    }

    class SignalState {
        public static final int NO_SIGNAL = 0x00;
        public static final int HAS_SIGNAL = 0x01;
    }


}
