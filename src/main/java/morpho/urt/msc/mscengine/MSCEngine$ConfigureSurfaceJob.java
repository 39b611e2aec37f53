/*
 * Passes the camera count from cameraUtils to the surface view's configure and then hides the
 * overlay view; the result is always 0.
 */
package morpho.urt.msc.mscengine;

import android.view.View;

class MSCEngine$ConfigureSurfaceJob implements MSCEngine$IntRunnable {
    final MSCEngine engine;
    
    MSCEngine$ConfigureSurfaceJob(final MSCEngine engine) {
        this.engine = engine;
    }
    
    @Override
    public int run() {
        // Assumes both surfaceView and cameraUtils are non-null; the overlay is hidden here.
        this.engine.surfaceView.configure(this.engine.cameraUtils.getNumCameras());
        this.engine.surfaceView.overlayView.setVisibility(View.INVISIBLE);
        return 0;
    }
}
