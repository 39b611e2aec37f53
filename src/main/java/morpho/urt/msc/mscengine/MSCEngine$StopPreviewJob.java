/*
 * Stops the preview, releases the camera and lets go of the surface view; destroy removes that
 * view from the list that MorphoSurfaceView.findSurfaceView searches.
 */
package morpho.urt.msc.mscengine;

import android.view.View;

class MSCEngine$StopPreviewJob implements MSCEngine$IntRunnable {
    final MSCEngine engine;
    
    MSCEngine$StopPreviewJob(final MSCEngine engine) {
        this.engine = engine;
    }
    
    @Override
    public int run() {
        // Turns the LED off before the camera is released.
        if (this.engine.useFnCallback) {
            this.engine.cameraUtils.setCustomParam("FN_LED", 0);
        }
        this.engine.cameraUtils.releaseCamera();
        this.engine.previewState = MSCEngine$StatePreview.STOPPED;
        if (this.engine.surfaceView != null) {
            this.engine.surfaceView.overlayView.setVisibility(View.INVISIBLE);
            this.engine.surfaceView.destroy();
            // After this, jobs that test surfaceView for null skip their view work until a view is
            // set again.
            this.engine.surfaceView = null;
            // In preview mode 1 the preview type is reset so a later start can choose it again.
            if (this.engine.getPreviewMode() == 1) {
                this.engine.previewType = MSCEngine$TypePreview.UNKNOWN;
            }
        }
        return 0;
    }
}
