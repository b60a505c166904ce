// Stand-in for the Meishe streaming SDK (com.meicam.sdk); not the maker's code. A timeline's
// picture size and pixel aspect ratio.
package com.meicam.sdk;

public class NvsVideoResolution {
    public int imageWidth;
    public int imageHeight;
    public NvsRational imagePAR;
}
