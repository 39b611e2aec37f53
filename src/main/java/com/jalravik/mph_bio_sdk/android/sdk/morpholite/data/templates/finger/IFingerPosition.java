/*
 * The box is an android.graphics.RectF with float coordinates.
 */
package com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.finger;

import android.graphics.RectF;

/** Where a finger stands in the image its template was extracted from. */
public interface IFingerPosition {
    RectF getPosition();

    void setPosition(RectF position);
}
