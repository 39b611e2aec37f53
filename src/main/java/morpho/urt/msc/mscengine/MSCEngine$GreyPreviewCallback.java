/*
 * Turns each grey frame from the engine into ARGB pixels in engine.paramArray. It then hands the
 * frame to a MSCEngine$PreviewRunnable on the UI thread, which shows it on the overlay. The frame
 * is read and converted while the engine's shared lock is held.
 */
package morpho.urt.msc.mscengine;

import android.app.Activity;

import morpho.urt.msc.models.MSCCallback;
import morpho.urt.msc.models.RTImage;

class MSCEngine$GreyPreviewCallback implements MSCCallback {
    final MSCEngine engine;
    
    MSCEngine$GreyPreviewCallback(final MSCEngine engine) {
        this.engine = engine;
    }
    
    @Override
    public void Callback() {
        // If the lock is held the frame is dropped rather than waited for.
        if (this.engine.lock.tryLock()) {
            final RTImage imageParameter = this.engine.GetImageParameter(198146);
            // A new array is made for every frame, width times height long; for example a 640 by
            // 480 frame gives 307200 ints.
            this.engine.paramArray = new int[imageParameter.getWidth() * imageParameter.getHeight()];
            // Convert the 8-bit grayscale image into opaque ARGB pixels
            for (int i = 0; i < this.engine.paramArray.length; ++i) {
                // Each grey byte n is copied into R, G and B with full alpha; for example 0x80
                // becomes 0xFF808080.
                final int n = (imageParameter.getData().getData()[i] & 0xFF) & 0xFF;
                this.engine.paramArray[i] = ((n << 16 & 0xFF0000) | (n << 8 & 0xFF00) | (n & 0xFF) | 0xFF000000);
            }
            // Width, height and mirroring are read under the lock so that the runnable gets values
            // that match this frame.
            final int width = imageParameter.getWidth();
            final int height = imageParameter.getHeight();
            final boolean mirrored = this.engine.cameraUtils.mirrored;
            // The lock is released before posting to the UI thread, so drawing does not hold it.
            this.engine.lock.unlock();
            // Without a surface view the frame is still converted but is not shown.
            if (this.engine.surfaceView != null) {
                ((Activity)this.engine.surfaceView.getContext()).runOnUiThread(new MSCEngine$PreviewRunnable(this.engine, width, height, this.engine.surfaceView.overlayView, mirrored));
            }
        }
    }
}
