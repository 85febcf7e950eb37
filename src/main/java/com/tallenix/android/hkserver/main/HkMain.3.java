package com.tallenix.android.hkserver.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.input.InputManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import com.tallenix.android.hkserver.custom.Custom;
import com.tallenix.android.hkserver.mcu.McuMode;

public class HkMain {
    private String TAG = "haoke.HkMain.yyp";


    private Context mContext = null;

    private Custom mCustom = null;

    private McuMode mMcuMode = null;

    private long mKeyTick = 0;

    private void registerVirtualKeyBroadcast() {
        String VIRTUAL_KEY_ACTION = "com.hk.mcu.action.systemkeycode";
        String HK_VOLUME_STATE = "com.tallenix.volume.state.changed";

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(1000);
        intentFilter.addAction(VIRTUAL_KEY_ACTION);
        intentFilter.addAction(HK_VOLUME_STATE);
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action != null && action.equals("com.hk.mcu.action.systemkeycode")) {
                    int code = intent.getIntExtra("keycode", -1);
                    int longpress = intent.getIntExtra("longpress", 0);
                    Log.d(TAG, "VIRTUAL_KEY_ACTION, code: " + code + ", longpress: " + longpress);
                    switch (code) {
                        //call
                        case KeyEvent.KEYCODE_CALL:
                            Log.d(TAG, "VIRTUAL_KEY_ACTION, KeyEvent.KEYCODE_CALL");
                            sendKeyToMcu(0xAE, longpress);
                            break;
                        //F6
                        case KeyEvent.KEYCODE_F6:
                            Log.d(TAG, "VIRTUAL_KEY_ACTION, KeyEvent.KEYCODE_F6");
                            if (Custom.getInstance().getProjectID().equals("BD6031") ||
                                    mCustom.getProjectID().equals("BD6021") ||
                                    mCustom.getProjectID().equals("BD6036")) {
                                sendKeyToMcu(0xA7, longpress);
                            }
                            break;
                        //F8
                        case KeyEvent.KEYCODE_F8:
                            Log.d(TAG, "VIRTUAL_KEY_ACTION, KeyEvent.KEYCODE_F8");
                            sendKeyToMcu(0x52, longpress);
                            break;
                        //F5
                        case KeyEvent.KEYCODE_F5:
                            Log.d(TAG, "VIRTUAL_KEY_ACTION, KeyEvent.KEYCODE_F5");
                            sendKeyToMcu(0x5a, longpress);
                            break;
                        //S
                        case KeyEvent.KEYCODE_S:
                            Log.d(TAG, "VIRTUAL_KEY_ACTION, KeyEvent.KEYCODE_S");
                            sendKeyToMcu(0x70, longpress);
                            break;
                        //volume
                        case KeyEvent.KEYCODE_VOLUME_UP:
                            Log.d(TAG, "VIRTUAL_KEY_ACTION, KeyEvent.KEYCODE_VOLUME_UP");
                            sendKeyToMcu(0xA3, longpress);
                            break;
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                            Log.d(TAG, "VIRTUAL_KEY_ACTION, KeyEvent.KEYCODE_VOLUME_DOWN");
                            sendKeyToMcu(0xA4, longpress);
                            break;
                        case KeyEvent.KEYCODE_VOLUME_MUTE:
                            Log.d(TAG, "VIRTUAL_KEY_ACTION, KeyEvent.KEYCODE_VOLUME_MUTE");
                            sendKeyToMcu(0x1D, longpress);
                            break;

                        case 226:
                            sendKeyToMcu(0xA8, longpress);
                            break;
                        case 227:
                            sendKeyToMcu(0xAD, longpress);
                            break;

                        default:
                            Log.i(TAG, "VIRTUAL_KEY_ACTION, no case");
                            break;
                    }
                } else if (action != null && action.equals("com.tallenix.volume.state.changed")) {
                    int cmd = intent.getIntExtra("cmd", -1);
                    Log.d(TAG, "HK_VOLUME_STATE, cmd: " + cmd);
                }
            }
        }, intentFilter);
    }

    private void sendKeyToMcu(int key, int longPress) {
        // power state 6 means powered off; only key 0xA7 passes then
        if (mMcuMode.getPowerState() == 6 && 0xA7 != key) {
            Log.d(TAG, "sendKeyToMcu, BD_POWER_OFF return!!!  key: " + key);
            return;
        }
        long time = System.currentTimeMillis();
        if ((time - mKeyTick) > 300) {
            mKeyTick = time;
            if (null != mMcuMode) {
                byte[] data = new byte[2];
                data[0] = (byte) (0 == longPress ? 0x03 : 0x04);
                data[1] = (byte) key;
                mMcuMode.sendDataToMcu((byte) 0x0c, 1, data, true);
            }
        } else if (time <= mKeyTick) {
            mKeyTick = 0;
            if (null != mMcuMode) {
                byte[] data = new byte[2];
                data[0] = (byte) (0 == longPress ? 0x03 : 0x04);
                data[1] = (byte) key;
                mMcuMode.sendDataToMcu((byte) 0x0c, 1, data, true);
            }
        }
    }

    public static void sendSystemKey(int key, boolean twice) {
        long downTime = 0;
        downTime = SystemClock.uptimeMillis();
        KeyEvent down = new KeyEvent(downTime, SystemClock.uptimeMillis(),
                KeyEvent.ACTION_DOWN, key, 0,
                0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                0x48, 0x101);
        InputManager.getInstance().injectInputEvent(down, InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);

        if (twice) {
            try {
                Thread.sleep(80);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            KeyEvent up = new KeyEvent(downTime, SystemClock.uptimeMillis(),
                    KeyEvent.ACTION_UP, key, 0,
                    0, KeyCharacterMap.VIRTUAL_KEYBOARD, 0,
                    0x48, 0x101);
            InputManager.getInstance().injectInputEvent(up, InputManager.INJECT_INPUT_EVENT_MODE_ASYNC);
        }
    }
}
