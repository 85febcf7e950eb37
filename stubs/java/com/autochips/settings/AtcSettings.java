// Stand-in for the head unit's vendor SDK audio DSP and panel settings, and the audio policy members its Android adds to AudioManager/AudioTrack.
package com.autochips.settings;

import java.util.HashMap;
import java.util.Map;

public class AtcSettings {

    public static class Audio {

        /** Output channel of a balance gain, numbered as the DSP numbers it. */
        public enum BalanceType {
            FRONT_LEFT, FRONT_RIGHT, REAR_LEFT, REAR_RIGHT, CENTER, SUBWOOFER;

            public static BalanceType nativeToType(int type) {
                return values()[type];
            }
        }

        private static int sDspMixCh = 0;
        private static boolean sUpMix = false;
        private static int[] sUpMixGain = null;
        private static AudSpeakerLayout sSpeakerLayout = null;
        private static final int[] sBalance = new int[BalanceType.values().length];
        private static int sHWVolMax = 0;
        // slot 0 master gain, then 10 bands
        private static final int[] sEQValues = new int[11];
        private static int sAvinBypassVolume = 0;
        private static int sPrimaryMic = 0;
        private static final int[] sPCMConfig = new int[2];
        private static boolean sMicMute = false;
        // stream type -> priority
        private static final Map<Integer, Integer> sPolicyPriority = new HashMap<Integer, Integer>();
        // stream type -> (other stream type -> value)
        private static final Map<Integer, Map<Integer, Integer>> sPolicyStrategy =
                new HashMap<Integer, Map<Integer, Integer>>();
        private static boolean sGISEventCB = false;

        public static synchronized void SetDspMixCh(int channels) {
            sDspMixCh = channels;
        }

        public static synchronized void SetUpMix(boolean enable, int[] gains) {
            sUpMix = enable;
            sUpMixGain = gains == null ? null : gains.clone();
        }

        public static synchronized void ClientSetSpeakerLayout(AudSpeakerLayout layout) {
            // kept as a copy, as the DSP takes the values at the call
            AudSpeakerLayout l = new AudSpeakerLayout();
            l.u4SpeakerLayoutType = layout.u4SpeakerLayoutType;
            l.u2FrontSize = layout.u2FrontSize;
            l.u2CenterSize = layout.u2CenterSize;
            l.u2RearSize = layout.u2RearSize;
            l.u2SubSize = layout.u2SubSize;
            l.u4SubForceOut = layout.u4SubForceOut;
            sSpeakerLayout = l;
        }

        public static synchronized void SetBalance(BalanceType type, int gain) {
            sBalance[type.ordinal()] = gain;
        }

        public static synchronized void setAudHWVolMax(int max) {
            sHWVolMax = max;
        }

        /** 0 when the 11 values (master gain and 10 bands) are taken, -1 otherwise. */
        public static synchronized int SetEQValues(int[] values) {
            if (values == null || values.length != sEQValues.length) {
                return -1;
            }
            System.arraycopy(values, 0, sEQValues, 0, sEQValues.length);
            return 0;
        }

        public static synchronized void SetAvinBypassVolume(int volume) {
            sAvinBypassVolume = volume;
        }

        public static synchronized void SetPrimaryMic(int mic) {
            sPrimaryMic = mic;
        }

        public static synchronized void GetPCMConfig(int[] config) {
            System.arraycopy(sPCMConfig, 0, config, 0, Math.min(config.length, sPCMConfig.length));
        }

        public static synchronized void SetPCMConfig(int[] config) {
            System.arraycopy(config, 0, sPCMConfig, 0, Math.min(config.length, sPCMConfig.length));
        }

        public static synchronized int SetMicMute(boolean mute) {
            sMicMute = mute;
            return 0;
        }

        /** The vendor AudioManager.setAudPolicyPriority. */
        public static synchronized void setAudPolicyPriority(int stream, int priority) {
            sPolicyPriority.put(stream, priority);
        }

        /** The vendor AudioManager.setAudPolicyStrategy. */
        public static synchronized void setAudPolicyStrategy(int stream, int otherStream, int value) {
            Map<Integer, Integer> m = sPolicyStrategy.get(stream);
            if (m == null) {
                m = new HashMap<Integer, Integer>();
                sPolicyStrategy.put(stream, m);
            }
            m.put(otherStream, value);
        }

        /** The vendor AudioTrack.setGISEventCB. */
        public static synchronized void setGISEventCB() {
            sGISEventCB = true;
        }

        /** For a run or test: the gain last set on an output channel. */
        public static synchronized int balance(BalanceType type) {
            return sBalance[type.ordinal()];
        }

        /** For a run or test: the master gain and the 10 band gains last taken. */
        public static synchronized int[] eqValues() {
            return sEQValues.clone();
        }
    }

    public static class Display {

        private static int sBackLight = 0;
        private static int sBrightness = 0;
        private static int sContrast = 0;
        private static int sSaturation = 0;
        private static int sHue = 0;
        private static int sYGain = 0;
        private static int sUGain = 0;
        private static int sVGain = 0;

        public static synchronized void SetBackLightLevel(int level) {
            sBackLight = level;
        }

        public static synchronized void SetBrightnessLevel(int level) {
            sBrightness = level;
        }

        public static synchronized void SetContrastLevel(int level) {
            sContrast = level;
        }

        public static synchronized void SetSaturationLevel(int level) {
            sSaturation = level;
        }

        public static synchronized void SetHueLevel(int level) {
            sHue = level;
        }

        public static synchronized void SetYGainLevel(int level) {
            sYGain = level;
        }

        public static synchronized void SetUGainLevel(int level) {
            sUGain = level;
        }

        public static synchronized void SetVGainLevel(int level) {
            sVGain = level;
        }

        /** For a run or test: the backlight and the hue the screen shows now. */
        public static synchronized int backLight() {
            return sBackLight;
        }

        public static synchronized int hue() {
            return sHue;
        }
    }
}
