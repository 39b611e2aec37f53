/*
 * Turns the engine's four focus corners, given as double parameters, into a FocusPoints_coor kept
 * in engine.focusPoints, and queues a copy in pendingJobs. On a rotated preview the corners are
 * first remapped with an Android Matrix. Unless cameraUtils exists with two cameras, nothing
 * happens and focusPoints keeps its last value.
 */
package morpho.urt.msc.mscengine;

import android.graphics.Matrix;

import java.util.ArrayList;

import morpho.urt.msc.models.MSCCallback;

class MSCEngine$FocusCornersCallback implements MSCCallback {
    final MSCEngine engine;
    
    MSCEngine$FocusCornersCallback(final MSCEngine engine) {
        this.engine = engine;
    }
    
    @Override
    public void Callback() {
        // Reads four corner points and the focus state for two-camera setups only.
        if (this.engine.cameraUtils != null && 2 == this.engine.cameraUtils.getNumCameras()) {
            // Each cast truncates toward zero, so 12.9 becomes 12 and -0.5 becomes 0.
            int x1 = (int)this.engine.GetDoubleParameter(212997);
            int x2 = (int)this.engine.GetDoubleParameter(212999);
            int x3 = (int)this.engine.GetDoubleParameter(213001);
            int x4 = (int)this.engine.GetDoubleParameter(213003);
            int y1 = (int)this.engine.GetDoubleParameter(212998);
            int y2 = (int)this.engine.GetDoubleParameter(213000);
            int y3 = (int)this.engine.GetDoubleParameter(213002);
            int y4 = (int)this.engine.GetDoubleParameter(213004);
            final int focusState = this.engine.GetInt32Parameter(197892);
            final int rotation = this.engine.GetInt32Parameter(MSCEngine$PrivateCommonParam.MSC_PREVIEW_ROTATION.getValue());
            // Rotates the corners about the preview centre; the width and height swap, e.g. a
            // 1920x1080 preview maps its centre 960,540 to 540,960.
            if (rotation != 0) {
                // Width and height are read only for a rotated preview; a rotation of 0 keeps the
                // corners exactly as read.
                final int previewWidth = this.engine.GetInt32Parameter(198152);
                final int previewHeight = this.engine.GetInt32Parameter(198153);
                // src interleaves x and y for each corner, the layout mapPoints expects, and dst
                // receives the results in the same order.
                final float[] src = { x1, y1, x2, y2, x3, y3, x4, y4 };
                final float[] dst = new float[8];
                // Rotate the points around the preview centre into the rotated frame
                final Matrix matrix = new Matrix();
                // Integer halving drops the remainder before the value becomes a float.
                matrix.postTranslate((float)(-previewWidth / 2), (float)(-previewHeight / 2));
                // Android's postRotate takes degrees, so the rotation value is used as degrees and
                // negated; for example, 90 becomes -90.
                matrix.postRotate((float)(-rotation));
                // The second translation swaps height and width, so the result is centred in a
                // frame of height by width.
                matrix.postTranslate((float)(previewHeight / 2), (float)(previewWidth / 2));
                matrix.mapPoints(dst, src);
                x1 = (int)dst[0];
                y1 = (int)dst[1];
                x2 = (int)dst[2];
                y2 = (int)dst[3];
                x3 = (int)dst[4];
                y3 = (int)dst[5];
                x4 = (int)dst[6];
                y4 = (int)dst[7];
            }
            // The shared focus points are reused and updated in place once created.
            if (this.engine.focusPoints == null) {
                // The argument order is x1 to x4 then y1 to y4, unlike src, which pairs each x
                // with its y.
                this.engine.focusPoints = new MSCEngine$FocusPoints_coor(this.engine, x1, x2, x3, x4, y1, y2, y3, y4, focusState);
            }
            else {
                this.engine.focusPoints.SetPoints(x1, x2, x3, x4, y1, y2, y3, y4, focusState);
            }
            // As in FocusBoxCallback, the queue is created on first use.
            if (this.engine.pendingJobs == null) {
                this.engine.pendingJobs = new ArrayList();
            }
            // Each job stores its own copy of the points, so later updates do not change queued
            // jobs.
            this.engine.pendingJobs.add(new MSCEngine$FocusPoints_coor(this.engine, this.engine.focusPoints));
        }
    }
}
