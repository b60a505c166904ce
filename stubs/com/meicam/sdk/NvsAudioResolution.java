// Stand-in for the Meishe streaming SDK (com.meicam.sdk); not the maker's code. A timeline's audio
// format.
package com.meicam.sdk;

public class NvsAudioResolution {
    public int sampleRate;
    public int channelCount;
}
