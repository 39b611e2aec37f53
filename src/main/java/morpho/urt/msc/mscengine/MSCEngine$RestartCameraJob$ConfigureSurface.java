/*
 * Runs the view part of a camera restart, which MSCEngine$RestartCameraJob passes through
 * runWithMode.
 */
package morpho.urt.msc.mscengine;

import android.view.View;

class MSCEngine$RestartCameraJob$ConfigureSurface implements MSCEngine$IntRunnable {
    final MSCEngine$RestartCameraJob parent;
    
    MSCEngine$RestartCameraJob$ConfigureSurface(final MSCEngine$RestartCameraJob parent) {
        this.parent = parent;
    }
    
    @Override
    public int run() {
        // Assumes surfaceView and cameraUtils are non-null; the overlay is hidden after
        // configuring.
        this.parent.engine.surfaceView.configure(this.parent.engine.cameraUtils.getNumCameras());
        this.parent.engine.surfaceView.overlayView.setVisibility(View.INVISIBLE);
        return 0;
    }
}
