/*
 * Recreates the camera and restarts its preview. The engine field is not final and is set by no
 * constructor, so it must be assigned before run, or run throws a NullPointerException.
 */
package morpho.urt.msc.mscengine;

class MSCEngine$RestartCameraJob implements MSCEngine$IntRunnable {
    MSCEngine engine;
    
    @Override
    public int run() {
        // Replaces the camera with a fresh instance, then restarts the preview from the STOPPED
        // state.
        this.engine.cameraUtils.releaseCamera();
        this.engine.cameraUtils = null;
        this.engine.cameraUtils = new CameraUtils(MSCEngine.getInstance());
        if (this.engine.surfaceView != null) {
            this.engine.runWithMode(true, false, true, new MSCEngine$RestartCameraJob$ConfigureSurface(this));
        }
        // The preview state is forced to STOPPED before the start trigger, whatever it was before
        // the restart.
        this.engine.previewState = MSCEngine$StatePreview.STOPPED;
        this.engine.Trigger_Start_Preview(0);
        return 0;
    }
}
