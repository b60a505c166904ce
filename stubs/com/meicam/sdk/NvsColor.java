// Stand-in for the Meishe streaming SDK (com.meicam.sdk); not the maker's code. A colour with
// channels from 0 to 1.
package com.meicam.sdk;

public class NvsColor {
    public float r;
    public float g;
    public float b;
    public float a;

    public NvsColor(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    @Override
    public String toString() {
        return String.format(java.util.Locale.US, "rgba(%.3f,%.3f,%.3f,%.3f)", r, g, b, a);
    }
}
