/*
 * Has the same body as FaceDetectCallback: it redraws the surface view when the preview type is
 * SURFACE and the view exists, without checking previewState or the camera.
 */
package morpho.urt.msc.mscengine;

import morpho.urt.msc.models.MSCCallback;

/**
 * The engine's finger detection event: the surface preview draws the new result, as for the other
 * detection events.
 */
class MSCEngine$FingerDetectedCallback implements MSCCallback {
    final MSCEngine engine;

    MSCEngine$FingerDetectedCallback(final MSCEngine engine) {
        this.engine = engine;
    }

    @Override
    public void Callback() {
        if (this.engine.previewType == MSCEngine$TypePreview.SURFACE && this.engine.surfaceView != null) {
            this.engine.surfaceView.redraw();
        }
    }
}
