/*
 * Releases the camera before destroying the surface view, then drops both references and resets
 * timestamp to 0 and lastResult to null. The result is always 0.
 */
package morpho.urt.msc.mscengine;

/**
 * Tears down the camera and surface and resets engine state; each release is null-guarded, so
 * running it twice is harmless.
 */
class MSCEngine$CloseJob implements MSCEngine$IntRunnable {
    final MSCEngine engine;
    
    MSCEngine$CloseJob(final MSCEngine engine) {
        this.engine = engine;
    }
    
    @Override
    public int run() {
        // State is cleared before release and again after, so it reads NONE throughout the
        // teardown.
        this.engine.state = MSCEngine$State.NONE;
        if (this.engine.cameraUtils != null) {
            this.engine.cameraUtils.releaseCamera();
        }
        this.engine.previewState = MSCEngine$StatePreview.STOPPED;
        if (this.engine.surfaceView != null) {
            this.engine.surfaceView.destroy();
        }
        this.engine.surfaceView = null;
        // Both references are cleared only after their release calls, so jobs that test
        // cameraUtils for null, such as CaptureSetupJob, skip their work from here on.
        this.engine.cameraUtils = null;
        this.engine.state = MSCEngine$State.NONE;
        this.engine.timestamp = 0L;
        this.engine.lastResult = null;
        return 0;
    }
}
