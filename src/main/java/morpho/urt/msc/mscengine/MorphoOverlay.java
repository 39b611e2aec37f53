/*
 * Draws into one 1000 by 1000 offscreen bitmap and shows a copy of it on the owning view's
 * overlayView. Each draw call adds to what is already there and then posts a snapshot through
 * update. Drawings therefore pile up until update with a negative mode, or clear, erases them.
 */
package morpho.urt.msc.mscengine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * What the engine draws over the preview of a MorphoSurfaceView: focus areas, the focus points
 * found, guides and the recording frame. Areas are in camera area coordinates (-1000 to 1000 on
 * both axes); drawing is shown on the view's overlay.
 */
class MorphoOverlay {
    private static final int SIZE = 1000;
    private final MorphoSurfaceView view;
    /**
     * The bitmap is a fixed square, and the overlay's FIT_XY scaling stretches it to the view's
     * shape.
     */
    private final Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
    private final Canvas canvas = new Canvas(bitmap);
    private final Paint paint = new Paint();

    MorphoOverlay(MorphoSurfaceView view) {
        this.view = view;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.GREEN);
    }

    /**
     * Fills the bitmap with the given colour and shows it; MorphoSurfaceView.destroy passes
     * transparent.
     */
    void clear(int color) {
        bitmap.eraseColor(color);
        update(0);
    }

    void drawFocusRect(Rect area) {
        drawArea(area);
    }

    /** The area as a rectangle, mapped from camera area coordinates to the overlay. */
    void drawArea(Rect area) {
        canvas.drawRect(toOverlay(area), paint);
        update(0);
    }

    void drawFocusAndRoi() {
        // A fixed centred square of 250 each way, which maps to 375 through 625 on the bitmap.
        drawArea(new Rect(-250, -250, 250, 250));
    }

    /** Thirds of the view, to help place the document. */
    void drawGuides() {
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(i * SIZE / 3f, 0, i * SIZE / 3f, SIZE, paint);
            canvas.drawLine(0, i * SIZE / 3f, SIZE, i * SIZE / 3f, paint);
        }
        update(0);
    }

    void drawRecordFrame() {
        // The frame is inset by 3 so the 6-pixel stroke, which is centred on the edge, is not cut
        // off.
        canvas.drawRect(3, 3, SIZE - 3, SIZE - 3, paint);
        update(0);
    }

    /** The box or the corners that the engine found, in camera area coordinates. */
    void drawFocusPoints(MSCEngine$FocusPoints points) {
        if (points == null) {
            return;
        }
        if (points instanceof MSCEngine$FocusPoints_obox) {
            // Half the width and height go on each side of the centre; with integer division a
            // width of 101 gives 50 on each side, so the box is 100 wide.
            drawArea(new Rect(points.x - points.width / 2, points.y - points.height / 2,
                    points.x + points.width / 2, points.y + points.height / 2));
        } else {
            int[] xs = {points.x1, points.x2, points.x3, points.x4};
            int[] ys = {points.y1, points.y2, points.y3, points.y4};
            for (int i = 0; i < 4; i++) {
                // (i + 1) % 4 joins the fourth corner back to the first, closing the shape.
                canvas.drawLine(toOverlay(xs[i]), toOverlay(ys[i]), toOverlay(xs[(i + 1) % 4]), toOverlay(ys[(i + 1) % 4]), paint);
            }
            update(0);
        }
    }

    /** Shows what is drawn; a negative mode also clears it for the next frame. */
    void update(int mode) {
        // A copy is posted because the live bitmap may be drawn on or erased before the UI thread
        // uses it.
        final Bitmap shown = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        view.overlayView.post(() -> view.overlayView.setImageBitmap(shown));
        if (mode < 0) {
            bitmap.eraseColor(Color.TRANSPARENT);
        }
    }

    private static float toOverlay(int c) {
        // For example, -1000 gives 0, 0 gives 500 and 1000 gives 1000.
        return (c + 1000) * SIZE / 2000f;
    }

    private static RectF toOverlay(Rect r) {
        return new RectF(toOverlay(r.left), toOverlay(r.top), toOverlay(r.right), toOverlay(r.bottom));
    }
}
