package morpho.urt.msc.mscengine;

class MSCEngine$2$1 implements MSCEngine$IntRunnable {
    final MSCEngine$2 parent;
    
    MSCEngine$2$1(final MSCEngine$2 parent) {
        this.parent = parent;
    }
    
    @Override
    public int run() {
        // Assumes surfaceView and cameraUtils are non-null; the overlay is hidden after
        // configuring.
        this.parent.engine.surfaceView.configure(this.parent.engine.cameraUtils.getNumCameras());
        this.parent.engine.surfaceView.overlayView.setVisibility(4);
        return 0;
    }
}
