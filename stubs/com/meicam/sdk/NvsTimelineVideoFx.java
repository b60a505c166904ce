// Stand-in for the Meishe streaming SDK (com.meicam.sdk); not the maker's code. An effect over a
// span of the whole timeline.
package com.meicam.sdk;

public class NvsTimelineVideoFx extends NvsFx {
    final long inPoint;
    final long outPoint;

    NvsTimelineVideoFx(long inPoint, long duration, String packageId) {
        super(packageId, true);
        this.inPoint = inPoint;
        this.outPoint = inPoint + duration;
    }
}
