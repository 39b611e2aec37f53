/*
 * Redraws the overlay when the engine reports a detection, but only for surface previews; a
 * texture or unknown preview type leaves it unchanged.
 */
package morpho.urt.msc.mscengine;

import morpho.urt.msc.models.MSCCallback;

class MSCEngine$FpvDetectCallback implements MSCCallback {
    final MSCEngine engine;
    
    MSCEngine$FpvDetectCallback(final MSCEngine engine) {
        this.engine = engine;
    }
    
    @Override
    public void Callback() {
        try {
            // Redraw applies only to surface previews; any exception from the redraw is swallowed
            // so the callback never throws.
            if (this.engine.previewType == MSCEngine$TypePreview.SURFACE && this.engine.surfaceView != null) {
                // redraw shows the overlay's current bitmap without erasing it.
                this.engine.surfaceView.redraw();
            }
        }
        catch (Exception ex) {}
    }
}
