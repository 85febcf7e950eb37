/*
 * Callback contract whose three methods each take an int id first.
 */
package com.tallenix.android.hkserver.bt;

public interface BtDataListener {

    public void onBtDataListener(int id, int data);
    public void requestSource(int id);
    public void sendData(int id, byte[] data);
}
