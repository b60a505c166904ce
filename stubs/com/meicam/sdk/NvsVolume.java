// Stand-in for the Meishe streaming SDK (com.meicam.sdk); not the maker's code. A left and right
// gain.
package com.meicam.sdk;

public class NvsVolume {
    public float leftVolume;
    public float rightVolume;

    public NvsVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }
}
