/*
 * Holds the DFU command format, whose four hex fields DfuTool fills, and the event tags
 * EventParser matches.
 */
package com.galsadex.dfu;

public class Constants {

    // DFU commands
    public static final String CMD_DFU = "AT#DFU%02X%08X%02X%02X";

    // DFU events
    public static final String EVT_DFU_START = "DS";
    public static final String EVT_DFU_PROGRESS = "DP";
    public static final String EVT_DFU_COMPLETE = "DC";
    public static final String EVT_DFU_FAIL = "DF";

}
