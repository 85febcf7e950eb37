// Stand-in for the head unit's vendor SDK speaker layout record (com.autochips.settings).
package com.autochips.settings;

public class AudSpeakerLayout {
    public int u4SpeakerLayoutType;
    public int u2FrontSize;
    public int u2CenterSize;
    public int u2RearSize;
    public int u2SubSize;
    public int u4SubForceOut;

    public AudSpeakerLayout() {
    }
}
