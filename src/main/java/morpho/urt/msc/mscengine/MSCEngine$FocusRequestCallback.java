/*
 * Reacts to a focus request when two cameras are reported. It reads and resets the focus-ask
 * parameter, starts a zoom-driven focus change at most once per request, and then empties the
 * queued jobs.
 */
package morpho.urt.msc.mscengine;

import morpho.urt.msc.models.MSCCallback;

class MSCEngine$FocusRequestCallback implements MSCCallback {
    final MSCEngine engine;
    
    MSCEngine$FocusRequestCallback(final MSCEngine engine) {
        this.engine = engine;
    }
    
    @Override
    public void Callback() {
        // With a null cameraUtils or any camera count other than 2, the callback does nothing and
        // pendingJobs is not cleared.
        if (this.engine.cameraUtils != null && 2 == this.engine.cameraUtils.getNumCameras()) {
            // Handles a focus request only when requestedFocusMode is at least 3; the request flag is
            // cleared once read.
            if (this.engine.cameraUtils.requestedFocusMode >= 3) {
                // pendingCount takes the asked count before the parameter is reset to 0, so the
                // same request is not read twice.
                this.engine.pendingCount = this.engine.GetInt32Parameter(MSCEngine$PrivateCommonParam.MSC_CAMERA_ASK_FP_FOCUS.getValue());
                this.engine.SetInt32Parameter(MSCEngine$PrivateCommonParam.MSC_CAMERA_ASK_FP_FOCUS.getValue(), 0);
                // Focus starts only when jobs exist, exactly one was requested and no focus is
                // running.
                if (this.engine.pendingJobs != null && this.engine.pendingCount == 1 && !this.engine.cameraUtils.focusBusy) {
                    // The count is reset before the focus change starts, so a later callback does
                    // not start it again.
                    this.engine.pendingCount = 0;
                    this.engine.cameraUtils.onZoomChanged(this.engine.cameraUtils.requestedFocusMode);
                }
            }
            // Queued focus jobs are dropped after every callback.
            if (this.engine.pendingJobs != null) {
                this.engine.pendingJobs.clear();
            }
        }
    }
}
