/*
 * Runnable that delivers one capture update to a BioCaptureCR2DListener when run. The point
 * constructors make it report a current or a target point, chosen by the point's runtime type; the
 * count constructor leaves point null, so run reports the targets condition instead.
 */
package com.dramevik.capturesdk;

import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dCurrentPoint;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dPoint;
import com.jalravik.mph_bio_sdk.android.sdk.msc.data.Cr2dTargetPoint;
import com.jalravik.mph_bio_sdk.android.sdk.msc.listeners.BioCaptureCR2DListener;

public class Cr2dUpdateDispatcher implements Runnable {

    public Cr2dPoint point;
    public BioCaptureCR2DListener listener;
    public int count;
    public int condition;

    public Cr2dUpdateDispatcher(Cr2dCurrentPoint point, BioCaptureCR2DListener listener) {
        this.point = point;
        this.listener = listener;
    }

    public Cr2dUpdateDispatcher(Cr2dTargetPoint point, BioCaptureCR2DListener listener) {
        this.point = point;
        this.listener = listener;
    }

    public Cr2dUpdateDispatcher(BioCaptureCR2DListener onCR2DCaptureListener, int count, int condition) {
        this.listener = onCR2DCaptureListener;
        this.count = count;
        this.condition = condition;
    }

    @Override
    public void run() {
        if (point != null && listener != null) {
            if (point instanceof Cr2dCurrentPoint) {
                listener.onCurrentUpdated((Cr2dCurrentPoint) point);
            } else if (point instanceof Cr2dTargetPoint) {
                listener.onTargetUpdated((Cr2dTargetPoint) point);
            }
        } else if (listener != null && point == null) {
            // Arguments go condition first, then count, the reverse of the constructor's order;
            // with a null listener run does nothing at all.
            listener.onTargetsConditionUpdated(condition, count);
        }
    }
}
