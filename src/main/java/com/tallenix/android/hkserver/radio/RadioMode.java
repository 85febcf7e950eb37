package com.tallenix.android.hkserver.radio;

import android.util.Log;

import com.tallenix.android.hkserver.manager.data.HkManagerData;
import com.tallenix.android.hkserver.manager.data.RadioModeData;
import com.tallenix.android.hkserver.manager.data.RadioUtil;
import com.tallenix.android.hkserver.mcu.McuData;
import com.tallenix.android.hkserver.mcu.McuMode;

/**
 * Radio front end. The MCU does the tuning; this class turns the RADIO_* ids of HkManagerData
 * into radio frames (type CMDTYPE_RADIO 0x01) and turns the MCU's RET_RADIO_* frames into its
 * state and into RadioDataListener callbacks with the same ids.
 *
 * Units: a frequency is FM in 10 kHz (8750 = 87.50 MHz) for bands 1-3 and AM in kHz (531) for
 * bands 4-5 (RadioUtil.isFm), sent high byte first. Bands are BAND_FM_1..BAND_AM_2 (1-5); a band
 * outside 1-5 is neither sent nor taken. A preset number is 1-based, 0 = not a preset.
 *
 * App -> MCU, sendCmd(id, value):
 *   1  RADIO_CUR_FREQ          0x16 PLAYBYFREQ   [fH, fL]
 *   3  RADIO_SCAN              0x17 CTRLCMD      [0x0B SCAN]
 *   8  RADIO_STEREO            0x1B STEREOSWITCH [value]
 *   14 RADIO_INC_SEARCH        0x17 CTRLCMD      [0x05 HQ_AUTO]
 *   15 RADIO_DEC_SEARCH        0x17 CTRLCMD      [0x04 LQ_AUTO]
 *   16 RADIO_CUR_AREA          0x0D AREA         [value 0-6]
 *   17 RADIO_CUR_BAND          0x1A BANDSWITCH   [value 1-5]
 *   20 RADIO_SCAN_ALL          0x17 CTRLCMD      [0x07 AS]
 *   21 RADIO_AUTO_SCAN_NEXT    0x17 CTRLCMD      [0x05 HQ_AUTO]
 *   22 RADIO_AUTO_SCAN_PRE     0x17 CTRLCMD      [0x04 LQ_AUTO]
 *   23 RADIO_SAVE_CHANNEL      0x19 FREQSTORE    [preset no]
 *   24 RADIO_LIST              0x13 LIST         []
 *   25 RADIO_MANUAL_SCAN_NEXT  0x17 CTRLCMD      [0x01 HQ_MAN]
 *   26 RADIO_MANUAL_SCAN_PRE   0x17 CTRLCMD      [0x00 LQ_MAN]
 *   27 RADIO_SCAN_PRESET       0x17 CTRLCMD      [0x06 PS]
 *   29 RADIO_LIST_INDEX        0x15 PLAYBYINDEX  [preset no]
 *   30 RADIO_STOP_SCAN         0x17 CTRLCMD      [0x17 STOP_SCAN]
 *   31-34 RADIO_FM_DX..AM_LO   0x0B PARAM        [selector 0x02-0x05 (RADIO_PARAM_*), value]
 *   38 RADIO_FM_SWITCH         0x17 CTRLCMD      [0x09 TO_FM]
 *   39 RADIO_AM_SWITCH         0x17 CTRLCMD      [0x08 TO_AM]
 *
 * MCU -> app, analysisFromMcu(cmd, data), callbacks after the state is set:
 *   0x04 RET_RADIO_FREQ  [band, preset no, fH, fL] -> 17 band, 36 preset no, 1 frequency, then
 *                        18 (FM band) or 19 (AM band) with the same frequency
 *   0x06 RET_RADIO_FLAGS [hi, lo], word bit i = field i of Radio_Flags -> for each changed bit:
 *                        bit0 auto store 2, bit1 inc search 14, bit2 dec search 15, bit3 preset
 *                        scan 27, bit4 AF 4, bit5 TA 5, bit6 REG 6, bit9 scan 3, bit10 TS 7,
 *                        bit12 mono 9, bit13 TP 10, bit14 TA 11, bit15 EON 13 (bit7 no RDS,
 *                        bit8 LOC, bit11 stereo only in the word); then 28 with the word
 *   0x08 RET_RADIO_PTY   [pty] -> 12
 *   0x0C RET_RADIO_PARAM [st, fm_dx, fm_lo, am_dx, am_lo] -> 8, 31, 32, 33, 34
 *   0x0E RET_RADIO_AREA  [area] -> 16
 *   0x14 RET_RADIO_LIST  [list band, n x (fH, fL)] -> 37 list band, 24 with n
 *   Shorter frames and other cmds (NAME, RDS, SUPPORTFUN: no id carries them) are logged and
 *   dropped.
 *
 * getInt(id): 1 frequency, 8 ST, 16 area, 17 band, 18 last FM frequency, 19 last AM frequency,
 * 28 flags word, 31-34 params, 36 preset no, 37 list band; any other id -1. getList(): the
 * frequencies of the last list.
 */
public class RadioMode {

    private final String TAG = "example.RadioMode";

    private static final int[] FLAG_IDS = {
            HkManagerData.RADIO_AUTO_STORE, HkManagerData.RADIO_INC_SEARCH,
            HkManagerData.RADIO_DEC_SEARCH, HkManagerData.RADIO_SCAN_PRESET,
            HkManagerData.RADIO_AF_ON, HkManagerData.RADIO_TA_ON, HkManagerData.RADIO_REG_ON,
            0, 0, HkManagerData.RADIO_SCAN, HkManagerData.RADIO_TS_STATE,
            0, HkManagerData.RADIO_MONO, HkManagerData.RADIO_TP_F, HkManagerData.RADIO_TA_F,
            HkManagerData.RADIO_EON_SIGNAL};

    private RadioDataListener mRadioDataListener = null;
    private McuMode mMcuMode = null;

    private int mBand = 0;
    private int mPresetNo = 0;
    private int mFreq = 0;
    private int mFmFreq = 0;
    private int mAmFreq = 0;
    private int mArea = 0;
    private int mFlags = 0;
    private RadioModeData.Radio_Param mParam = new RadioModeData.Radio_Param();
    private int mListBand = 0;
    private int[] mList = new int[0];

    public static RadioMode createInstance(RadioDataListener radioDataListener) {
        return new RadioMode(radioDataListener);
    }

    private RadioMode(RadioDataListener radioDataListener) {
        Log.d(TAG, "new RadioMode");
        mRadioDataListener = radioDataListener;
    }

    public void registerMcuMode(McuMode mcuMode) {
        mMcuMode = mcuMode;
    }

    public void sendCmd(int id, int value) {
        Log.d(TAG, "sendCmd, id: " + id + ", value: " + value);
        switch (id) {
            case HkManagerData.RADIO_CUR_FREQ:
                send(McuData.CMD_RADIO_PLAYBYFREQ, new byte[]{(byte) (value >> 8), (byte) value});
                break;
            case HkManagerData.RADIO_SCAN:
                sendCtrl(RadioModeData.RADIO_CTL_SCAN);
                break;
            case HkManagerData.RADIO_STEREO:
                send(McuData.CMD_RADIO_STEREOSWITCH, new byte[]{(byte) value});
                break;
            case HkManagerData.RADIO_INC_SEARCH:
            case HkManagerData.RADIO_AUTO_SCAN_NEXT:
                sendCtrl(RadioModeData.RADIO_CTL_HQ_AUTO);
                break;
            case HkManagerData.RADIO_DEC_SEARCH:
            case HkManagerData.RADIO_AUTO_SCAN_PRE:
                sendCtrl(RadioModeData.RADIO_CTL_LQ_AUTO);
                break;
            case HkManagerData.RADIO_CUR_AREA:
                send(McuData.CMD_RADIO_AREA, new byte[]{(byte) value});
                break;
            case HkManagerData.RADIO_CUR_BAND:
                if (value < RadioModeData.BAND_FM_1 || value > RadioModeData.BAND_AM_2) {
                    Log.w(TAG, "sendCmd, band out of range: " + value);
                    break;
                }
                send(McuData.CMD_RADIO_BANDSWITCH, new byte[]{(byte) value});
                break;
            case HkManagerData.RADIO_SCAN_ALL:
                sendCtrl(RadioModeData.RADIO_CTL_AS);
                break;
            case HkManagerData.RADIO_SAVE_CHANNEL:
                send(McuData.CMD_RADIO_FREQSTORE, new byte[]{(byte) value});
                break;
            case HkManagerData.RADIO_LIST:
                send(McuData.CMD_RADIO_LIST, null);
                break;
            case HkManagerData.RADIO_MANUAL_SCAN_NEXT:
                sendCtrl(RadioModeData.RADIO_CTL_HQ_MAN);
                break;
            case HkManagerData.RADIO_MANUAL_SCAN_PRE:
                sendCtrl(RadioModeData.RADIO_CTL_LQ_MAN);
                break;
            case HkManagerData.RADIO_SCAN_PRESET:
                sendCtrl(RadioModeData.RADIO_CTL_PS);
                break;
            case HkManagerData.RADIO_LIST_INDEX:
                send(McuData.CMD_RADIO_PLAYBYINDEX, new byte[]{(byte) value});
                break;
            case HkManagerData.RADIO_STOP_SCAN:
                sendCtrl(RadioModeData.RADIO_CTL_STOP_SCAN);
                break;
            case HkManagerData.RADIO_FM_DX:
                send(McuData.CMD_RADIO_PARAM, new byte[]{RadioModeData.RADIO_PARAM_FM_DX, (byte) value});
                break;
            case HkManagerData.RADIO_FM_LO:
                send(McuData.CMD_RADIO_PARAM, new byte[]{RadioModeData.RADIO_PARAM_FM_LO, (byte) value});
                break;
            case HkManagerData.RADIO_AM_DX:
                send(McuData.CMD_RADIO_PARAM, new byte[]{RadioModeData.RADIO_PARAM_AM_DX, (byte) value});
                break;
            case HkManagerData.RADIO_AM_LO:
                send(McuData.CMD_RADIO_PARAM, new byte[]{RadioModeData.RADIO_PARAM_AM_LO, (byte) value});
                break;
            case HkManagerData.RADIO_FM_SWITCH:
                sendCtrl(RadioModeData.RADIO_CTL_TO_FM);
                break;
            case HkManagerData.RADIO_AM_SWITCH:
                sendCtrl(RadioModeData.RADIO_CTL_TO_AM);
                break;
            default:
                Log.w(TAG, "sendCmd unknow id :" + id);
                break;
        }
    }

    private void sendCtrl(byte ctrl) {
        send(McuData.CMD_RADIO_CTRLCMD, new byte[]{ctrl});
    }

    private void send(int cmd, byte[] data) {
        if (null == mMcuMode) {
            Log.w(TAG, "send: null == mMcuMode");
            return;
        }
        mMcuMode.sendDataToMcu(McuData.CMDTYPE_RADIO, cmd, data, true);
    }

    /**
     * The second parameter is not used.
     */
    public int getInt(int id, int value) {
        switch (id) {
            case HkManagerData.RADIO_CUR_FREQ:
                return mFreq;
            case HkManagerData.RADIO_STEREO:
                return mParam.st;
            case HkManagerData.RADIO_CUR_AREA:
                return mArea;
            case HkManagerData.RADIO_CUR_BAND:
                return mBand;
            case HkManagerData.RADIO_FM1_FREQ:
                return mFmFreq;
            case HkManagerData.RADIO_AM1_FREQ:
                return mAmFreq;
            case HkManagerData.RADIO_FLAG:
                return mFlags;
            case HkManagerData.RADIO_FM_DX:
                return mParam.fm_dx;
            case HkManagerData.RADIO_FM_LO:
                return mParam.fm_lo;
            case HkManagerData.RADIO_AM_DX:
                return mParam.am_dx;
            case HkManagerData.RADIO_AM_LO:
                return mParam.am_lo;
            case HkManagerData.RADIO_PRESTORE_NO:
                return mPresetNo;
            case HkManagerData.RADIO_LIST_BAND:
                return mListBand;
        }
        return -1;
    }

    public int[] getList() {
        return mList;
    }

    public void analysisFromMcu(int cmd, byte[] data) {
        int len = data.length;
        Log.d(TAG, "analysisFromMcu, radioCmd:" + cmd + ", len: " + len);

        switch (cmd) {
            case McuData.RET_RADIO_FREQ: {
                if (len < 4) break;
                int band = data[0] & 0xFF;
                if (band < RadioModeData.BAND_FM_1 || band > RadioModeData.BAND_AM_2) {
                    Log.w(TAG, "analysisFromMcu, band out of range: " + band);
                    return;
                }
                mBand = band;
                mPresetNo = data[1] & 0xFF;
                mFreq = ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
                boolean isFm = RadioUtil.isFm(band);
                if (isFm) {
                    mFmFreq = mFreq;
                } else {
                    mAmFreq = mFreq;
                }
                report(HkManagerData.RADIO_CUR_BAND, mBand);
                report(HkManagerData.RADIO_PRESTORE_NO, mPresetNo);
                report(HkManagerData.RADIO_CUR_FREQ, mFreq);
                report(isFm ? HkManagerData.RADIO_FM1_FREQ : HkManagerData.RADIO_AM1_FREQ, mFreq);
                return;
            }
            case McuData.RET_RADIO_FLAGS: {
                if (len < 2) break;
                int flags = ((data[0] & 0xFF) << 8) | (data[1] & 0xFF);
                int changed = flags ^ mFlags;
                mFlags = flags;
                for (int i = 0; i < FLAG_IDS.length; i++) {
                    if (FLAG_IDS[i] != 0 && (changed & (1 << i)) != 0) {
                        report(FLAG_IDS[i], (flags >> i) & 1);
                    }
                }
                report(HkManagerData.RADIO_FLAG, mFlags);
                return;
            }
            case McuData.RET_RADIO_PTY:
                if (len < 1) break;
                report(HkManagerData.RADIO_PTY, data[0] & 0xFF);
                return;
            case McuData.RET_RADIO_PARAM:
                if (len < 5) break;
                mParam.st = data[0] & 0xFF;
                mParam.fm_dx = data[1] & 0xFF;
                mParam.fm_lo = data[2] & 0xFF;
                mParam.am_dx = data[3] & 0xFF;
                mParam.am_lo = data[4] & 0xFF;
                report(HkManagerData.RADIO_STEREO, mParam.st);
                report(HkManagerData.RADIO_FM_DX, mParam.fm_dx);
                report(HkManagerData.RADIO_FM_LO, mParam.fm_lo);
                report(HkManagerData.RADIO_AM_DX, mParam.am_dx);
                report(HkManagerData.RADIO_AM_LO, mParam.am_lo);
                return;
            case McuData.RET_RADIO_AREA:
                if (len < 1) break;
                mArea = data[0] & 0xFF;
                report(HkManagerData.RADIO_CUR_AREA, mArea);
                return;
            case McuData.RET_RADIO_LIST: {
                if (len < 1) break;
                int[] list = new int[(len - 1) / 2];
                for (int i = 0; i < list.length; i++) {
                    list[i] = ((data[1 + 2 * i] & 0xFF) << 8) | (data[2 + 2 * i] & 0xFF);
                }
                mListBand = data[0] & 0xFF;
                mList = list;
                report(HkManagerData.RADIO_LIST_BAND, mListBand);
                report(HkManagerData.RADIO_LIST, list.length);
                return;
            }
            default:
                Log.w(TAG, "analysisFromMcu unknow command :" + cmd);
                return;
        }
        Log.w(TAG, "analysisFromMcu, short data for command :" + cmd + ", len: " + len);
    }

    private void report(int id, int value) {
        if (null == mRadioDataListener) {
            Log.w(TAG, "notify: null == mRadioDataListener");
            return;
        }
        mRadioDataListener.onRadioDataListener(id, value);
    }
}
