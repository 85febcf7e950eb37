/*
 * Callback AvIO uses to report an AvioCBType code with its value.
 */
package com.tallenix.android.hkserver.avio;

public interface OnAvioListener {
    void onAvioListen(int type, int data);

}
