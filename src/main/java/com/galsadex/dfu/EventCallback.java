/*
 * Receives decoded DFU events; DfuTool forwards those from EventParser to a registered
 * implementation.
 */
package com.galsadex.dfu;

public interface EventCallback {

    public void onDfuUpdateStart(int dfuType);

    public void onDfuUpdateProgress(int dfuType, int progress);

    public void onDfuUpdateComplete(int dfuType);

    public void onDfuUpdateFail(int dfuType);

}
