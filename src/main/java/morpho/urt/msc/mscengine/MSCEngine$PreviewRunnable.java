/*
 * Built by GreyPreviewCallback with the frame size and mirroring taken under the lock, then run on
 * the UI thread.
 */
package morpho.urt.msc.mscengine;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * Shows on the overlay, on the UI thread, the grey picture that the engine made (its pixels are in
 * engine.paramArray as opaque ARGB), mirrored for a front camera.
 */
class MSCEngine$PreviewRunnable implements Runnable {
    final MSCEngine engine;
    private final int width;
    private final int height;
    private final ImageView target;
    private final boolean mirrored;

    MSCEngine$PreviewRunnable(final MSCEngine engine, final int width, final int height, final ImageView target, final boolean mirrored) {
        this.engine = engine;
        this.width = width;
        this.height = height;
        this.target = target;
        this.mirrored = mirrored;
    }

    @Override
    public void run() {
        final int[] pixels = this.engine.paramArray;
        // The array is read when the runnable runs, not when it was posted. A missing or too short
        // array skips the frame instead of letting createBitmap throw.
        if (pixels == null || pixels.length < width * height) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        if (mirrored) {
            Matrix flip = new Matrix();
            // Scaling x by -1 swaps left and right; the transformed bitmap keeps the size width by
            // height.
            flip.preScale(-1, 1);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
        }
        target.setImageBitmap(bitmap);
        // The overlay is made visible here; StopPreviewJob and the restart's configure step hide
        // it again.
        target.setVisibility(ImageView.VISIBLE);
    }
}
