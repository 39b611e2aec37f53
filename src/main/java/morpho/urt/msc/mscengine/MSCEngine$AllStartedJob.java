/*
 * An engine job that always returns 0. It sets engine.state to IS_START directly, and for any
 * preview type other than SURFACE, or with no surface view, that is its only effect.
 */
package morpho.urt.msc.mscengine;

class MSCEngine$AllStartedJob implements MSCEngine$IntRunnable {
    final MSCEngine engine;
    
    MSCEngine$AllStartedJob(final MSCEngine engine) {
        this.engine = engine;
    }
    
    @Override
    public int run() {
        // Marks the engine started and refreshes the surface preview if one is used.
        this.engine.state = MSCEngine$State.IS_START;
        if (this.engine.previewType == MSCEngine$TypePreview.SURFACE && this.engine.surfaceView != null) {
            this.engine.surfaceView.refresh();
        }
        return 0;
    }
}
