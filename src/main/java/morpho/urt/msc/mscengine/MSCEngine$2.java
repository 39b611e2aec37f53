package morpho.urt.msc.mscengine;

class MSCEngine$2 implements MSCEngine$IntRunnable {
    MSCEngine engine;
    
    @Override
    public int run() {
        // Replaces the camera with a fresh instance, then restarts the preview from the STOPPED
        // state.
        this.engine.cameraUtils.releaseCamera();
        this.engine.cameraUtils = null;
        this.engine.cameraUtils = new CameraUtils(MSCEngine.getInstance());
        if (this.engine.surfaceView != null) {
            this.engine.runWithMode(true, false, true, new MSCEngine$2$1(this));
        }
        this.engine.previewState = MSCEngine$StatePreview.STOPPED;
        this.engine.Trigger_Start_Preview(0);
        return 0;
    }
}
