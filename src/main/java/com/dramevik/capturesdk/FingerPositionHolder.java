/*
 * Holds one finger's rectangle for IFingerPosition in a public field that starts as an empty
 * RectF.
 */
package com.dramevik.capturesdk;

import android.graphics.RectF;

import com.jalravik.mph_bio_sdk.android.sdk.morpholite.data.templates.finger.IFingerPosition;

public class FingerPositionHolder implements IFingerPosition {
    public RectF position = null;

    public FingerPositionHolder() {
        this.position = new RectF();
    }

    @Override
    public RectF getPosition() {
        return this.position;
    }

    @Override
    public void setPosition(RectF position) {
        // Stores the given reference without copying it, so later edits to that RectF show through
        // getPosition.
        this.position = position;
    }
}
