/*
 * Single-method listener receiving an action code and an untyped value.
 */
package com.tallenix.android.hkserver.media;

public interface OnMediaListener {
    public void onMediaAction(int action, Object value);
}
