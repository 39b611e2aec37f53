/*
 * Callbacks for a frame stream: start, each timestamped bitmap, stop, finish.
 */
package com.dramevik.capturesdk;

import android.graphics.Bitmap;

public interface FrameListener {
    void onStart();

    void onFrame(Bitmap bitmap, long timestamp);

    void onStop();

    void onFinish();
}
