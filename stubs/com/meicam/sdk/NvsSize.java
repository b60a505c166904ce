// Stand-in for the Meishe streaming SDK (com.meicam.sdk); not the maker's code. A width and height.
package com.meicam.sdk;

public class NvsSize {
    public int width;
    public int height;

    public NvsSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
