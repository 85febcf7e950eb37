/*
 * Callback for aux status; AtcAux2Mode passes index 4 and a signal flag of 1 or 0.
 */
package com.tallenix.android.hkserver.avin;

public interface AuxDataListener {
    void onAuxDataListener(int index, int msg);
}
