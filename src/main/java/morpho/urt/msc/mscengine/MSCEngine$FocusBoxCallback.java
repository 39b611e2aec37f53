/*
 * Keeps one FocusPoints_obox in engine.focusPoints, built from the first event and updated in
 * place by SetPoints afterwards. FocusCornersCallback keeps its points in the same field.
 */
package morpho.urt.msc.mscengine;

import java.util.ArrayList;

import morpho.urt.msc.models.MSCCallback;

class MSCEngine$FocusBoxCallback implements MSCCallback {
    final MSCEngine engine;
    
    MSCEngine$FocusBoxCallback(final MSCEngine engine) {
        this.engine = engine;
    }
    
    @Override
    public void Callback() {
        // Reads the box position, size, orientation and focus state into the shared focus points.
        final int x = this.engine.GetInt32Parameter(204802);
        final int y = this.engine.GetInt32Parameter(204803);
        final int width = this.engine.GetInt32Parameter(204804);
        final int height = this.engine.GetInt32Parameter(204805);
        final int orientation = this.engine.GetInt32Parameter(204806);
        final int focusState = this.engine.GetInt32Parameter(197892);
        if (this.engine.focusPoints == null) {
            // The constructor and SetPoints take focusState before orientation, the reverse of the
            // order in which the parameters are read above.
            this.engine.focusPoints = new MSCEngine$FocusPoints_obox(this.engine, x, y, width, height, focusState, orientation);
        }
        else {
            this.engine.focusPoints.SetPoints(x, y, width, height, focusState, orientation);
        }
        // A job copy is queued only on two-camera setups, though the shared points update in every
        // case.
        if (this.engine.cameraUtils != null && 2 == this.engine.cameraUtils.getNumCameras()) {
            // pendingJobs is made on first use as a raw ArrayList and is shared with
            // FocusCornersCallback.
            if (this.engine.pendingJobs == null) {
                this.engine.pendingJobs = new ArrayList();
            }
            this.engine.pendingJobs.add(new MSCEngine$FocusPoints_obox(this.engine, this.engine.focusPoints));
        }
        // Draws the points only on a started surface preview.
        if (this.engine.previewType == MSCEngine$TypePreview.SURFACE && this.engine.previewState == MSCEngine$StatePreview.STARTED && this.engine.surfaceView != null) {
            this.engine.surfaceView.drawFocusPoints();
        }
    }
}
