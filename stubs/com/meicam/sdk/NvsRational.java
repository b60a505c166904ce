// Stand-in for the Meishe streaming SDK (com.meicam.sdk); not the maker's code. A fraction (frame
// rates, pixel aspect ratios).
package com.meicam.sdk;

public class NvsRational {
    public int num;
    public int den;

    public NvsRational(int num, int den) {
        this.num = num;
        this.den = den;
    }
}
