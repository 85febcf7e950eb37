/*
 * Port numbers for each AV input source (aux, aux2, back car, radio, DTV), split into video and
 * audio. Values repeat across sources: for example, AUX2_AUDIO_PORT_ID and RADIO_AUDIO_PORT_ID are
 * both 4.
 */
package com.tallenix.android.hkserver.avin;

public class  AtcAVINData { 
    

    //aux
    public final static int AUX_VIDEO_PORT_ID = 0;
    public final static int AUX_AUDIO_PORT_ID = 1;

    //aux2
    public final static int AUX2_VIDEO_PORT_ID = 1;
    public final static int AUX2_AUDIO_PORT_ID = 4;

    //back car
    public final static int BACKCAR_VIDEO_PORT_ID = 3;
    public final static int BACKCAR_AUDIO_PORT_ID = 0;

    //radio
    public final static int RADIO_AUDIO_PORT_ID = 4;

    //DTV
    public final static int DTV_AUDIO_PORT_ID = 2;
    public final static int DTV_VIDEO_PORT_ID = 4;

}
