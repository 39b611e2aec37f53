/*
 * Starts the camera preview after applying the engine's camera parameters, and returns the status
 * from startPreview as the job's result.
 */
package morpho.urt.msc.mscengine;

class MSCEngine$StartPreviewJob implements MSCEngine$IntRunnable {
    final MSCEngine engine;
    
    MSCEngine$StartPreviewJob(final MSCEngine engine) {
        this.engine = engine;
    }
    
    @Override
    public int run() {
        // Parameters are applied on every path, even when the preview is only marked STARTED.
        this.engine.applyCameraParam();
        // A single-camera surface preview whose status is 0 is only marked STARTED; the camera
        // preview is not started again.
        if (this.engine.previewType == MSCEngine$TypePreview.SURFACE && this.engine.surfaceView != null && this.engine.cameraUtils.getNumCameras() == 1 && this.engine.surfaceView.getCameraPreview().status == 0 && this.engine.surfaceView.getCameraPreview().status == 0) {
            this.engine.previewState = MSCEngine$StatePreview.STARTED;
            return 0;
        }
        // previewState is not changed on this path; only the early return sets STARTED.
        final int result = this.engine.cameraUtils.startPreview();
        if (this.engine.useFnCallback) {
            // With function callbacks enabled, LED, gain and shutter are reset to -1 after
            // starting.
            this.engine.cameraUtils.setCustomParam("FN_LED", -1);
            this.engine.cameraUtils.setCustomParam("FN_Gain", -1);
            this.engine.cameraUtils.setCustomParam("FN_Shutter", -1);
        }
        return result;
    }
}
