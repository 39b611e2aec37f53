/*
 * Ends capture by marking the engine IS_STOP and reversing, for each device type, the settings
 * that MSCEngine$StartJob turns on.
 */
package morpho.urt.msc.mscengine;

class MSCEngine$StopJob implements MSCEngine$IntRunnable {
    final MSCEngine engine;
    
    MSCEngine$StopJob(final MSCEngine engine) {
        this.engine = engine;
    }
    
    @Override
    public int run() {
        // Stops capture by unlocking exposure and undoing the per-device start-up changes.
        this.engine.state = MSCEngine$State.IS_STOP;
        this.engine.cameraUtils.setExposureLock(false);
        if (this.engine.deviceType == 2) {
            this.engine.cameraUtils.unusedFlagH = false;
            // Type 2 also clears the engine's busy flag.
            this.engine.busy = false;
        }
        // This uses the same 197381 test as StartJob, so a torch that start left alone is not
        // touched here.
        if (this.engine.deviceType == 4 && this.engine.GetInt32Parameter(197381) != 1) {
            this.engine.cameraUtils.setTorch(false);
        }
        // Restores auto exposure and switches the LED off for this config.
        if (this.engine.deviceType == 32 && this.engine.configId == 135175) {
            this.engine.setWhiteBalance(false, "auto", -1);
            this.engine.sleepMs("test", 500);
            this.engine.configureLed(false, false, 0);
        }
        // Clears any pending focus so it is not carried into the next start.
        this.engine.cameraUtils.focusPending = false;
        if (this.engine.previewType == MSCEngine$TypePreview.SURFACE && this.engine.surfaceView != null) {
            // refresh shows the overlay once more and then erases its bitmap, so old drawings do
            // not come back.
            this.engine.surfaceView.refresh();
        }
        return 0;
    }
}
