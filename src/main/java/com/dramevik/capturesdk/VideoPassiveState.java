/*
 * Holds a FaceVideoPassiveListener, a text that starts empty and a last index that starts at -1.
 */
package com.dramevik.capturesdk;

import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.FaceVideoPassiveListener;

import kotlin.ranges.RangesKt;

public final class VideoPassiveState {
    public FaceVideoPassiveListener listener;
    public String text = "";
    public int lastIndex = -1;

    /**
     * Bounds the value to 0..100; for example, -5 gives 0, 150 gives 100 and 42 stays 42.
     */
    public final int clampToPercent(int value) {
        return RangesKt.coerceIn(value, 0, 100);
    }
}
