/*
 * Registered as an engine callback, it does no camera work itself: it hands a CaptureSetupJob to
 * runWithMode with the flags true, false and true.
 */
package morpho.urt.msc.mscengine;

import morpho.urt.msc.models.MSCCallback;

class MSCEngine$AutoCaptureQueryCallback implements MSCCallback {
    final MSCEngine engine;
    
    MSCEngine$AutoCaptureQueryCallback(final MSCEngine engine) {
        this.engine = engine;
    }
    
    @Override
    public void Callback() {
        // Defers the focus and capture setup to the camera thread.
        this.engine.runWithMode(true, false, true, new MSCEngine$AutoCaptureQueryCallback$CaptureSetupJob(this));
    }
}
