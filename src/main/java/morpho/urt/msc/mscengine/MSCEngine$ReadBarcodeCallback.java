/*
 * Asks the surface preview to show its overlay again when a barcode result arrives; with a texture
 * preview or no view, nothing happens.
 */
package morpho.urt.msc.mscengine;

import morpho.urt.msc.models.MSCCallback;

/**
 * The engine's read barcode event: the surface preview draws the new result, as for the other
 * detection events.
 */
class MSCEngine$ReadBarcodeCallback implements MSCCallback {
    final MSCEngine engine;

    MSCEngine$ReadBarcodeCallback(final MSCEngine engine) {
        this.engine = engine;
    }

    @Override
    public void Callback() {
        if (this.engine.previewType == MSCEngine$TypePreview.SURFACE && this.engine.surfaceView != null) {
            this.engine.surfaceView.redraw();
        }
    }
}
