/*
 * Stacks three children that fill the frame: the camera SurfaceView, the TextureView and the
 * overlay ImageView, added last so it draws on top. Every view that is built joins a static list
 * shared by all instances, and leaves it only through destroy. configure picks which preview child
 * is visible, and CameraPreview's surface callbacks keep the status that MSCEngine$StartPreviewJob
 * reads.
 */
package morpho.urt.msc.mscengine;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The view that shows the engine's camera preview in a layout: a SurfaceView for the camera API 1
 * (CameraPreview), a TextureView for camera2, and above them the overlay on which the engine draws
 * focus areas, guides and detections. The engine finds the views that are in use through
 * getCount and findSurfaceView.
 */
public class MorphoSurfaceView extends FrameLayout {
    /**
     * Every read and change of the list synchronizes on the list itself.
     */
    private static final List<MorphoSurfaceView> views = new ArrayList<>();

    final CameraPreview cameraPreview;
    final TextureView textureView;
    final ImageView overlayView;
    final MorphoOverlay overlay;
    final PreviewHolderCallback previewHolderCallback = new PreviewHolderCallback();
    /** 1 to fill the view with the preview (cropping it), 0 to fit it whole. */
    int scaleMode = 0;

    public MorphoSurfaceView(Context context) {
        this(context, null);
    }

    public MorphoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cameraPreview = new CameraPreview(context);
        textureView = new TextureView(context);
        overlayView = new ImageView(context);
        // FIT_XY stretches the square overlay bitmap over the whole view, so its width and height
        // scale separately.
        overlayView.setScaleType(ImageView.ScaleType.FIT_XY);
        overlay = new MorphoOverlay(this);
        addView(cameraPreview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(overlayView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.BLACK);
        // Each construction adds the view once; destroy or onDestroy removes it.
        synchronized (views) {
            views.add(this);
        }
    }

    static int getCount() {
        synchronized (views) {
            return views.size();
        }
    }

    /**
     * The view for the camera asked for (parameter 197377): the views do not tell cameras apart, so
     * the first one in use is taken.
     */
    static MorphoSurfaceView findSurfaceView(MSCEngine engine, int cameraId) {
        synchronized (views) {
            // The engine and cameraId play no part in the choice; the result is null when the list
            // is empty.
            return views.isEmpty() ? null : views.get(0);
        }
    }

    /** Shows the preview of the camera API in use (1: SurfaceView, 2: TextureView). */
    void configure(int cameraApi) {
        // Any value other than 1 or 2 hides both previews, leaving only the overlay over the black
        // background.
        cameraPreview.setVisibility(cameraApi == 1 ? VISIBLE : GONE);
        textureView.setVisibility(cameraApi == 2 ? VISIBLE : GONE);
    }

    CameraPreview getCameraPreview() {
        return cameraPreview;
    }

    /** The camera now draws into the SurfaceView. */
    void onPreviewDisplaySet() {
        // Sets the same ready status that surfaceCreated sets.
        cameraPreview.status = 0;
    }

    void drawFocusPoints() {
        // Reads focusPoints from the engine singleton; nothing is drawn when it is null.
        overlay.drawFocusPoints(MSCEngine.getInstance().focusPoints);
    }

    void redraw() {
        // Mode 0 keeps the drawing so that later calls add to it.
        overlay.update(0);
    }

    void refresh() {
        // Mode -1 shows the drawing one last time and then erases it, so the next drawing starts
        // from an empty bitmap.
        overlay.update(-1);
    }

    /** The engine no longer uses this view. */
    void destroy() {
        // Clearing first posts a transparent bitmap so that nothing stays on screen after the view
        // is released.
        overlay.clear(Color.TRANSPARENT);
        synchronized (views) {
            views.remove(this);
        }
    }

    /** To be called by the host when its screen goes away. */
    public void onDestroy() {
        destroy();
    }

    /** The SurfaceView into which the camera API 1 draws; status is 0 once it may be drawn on. */
    static class CameraPreview extends android.view.SurfaceView implements SurfaceHolder.Callback {
        /**
         * volatile so that a value written in a surface callback is seen by other threads that
         * read it.
         */
        volatile int status = -1;

        CameraPreview(Context context) {
            super(context);
            getHolder().addCallback(this);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            status = 0;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // While status is -1, a surface preview goes through the full startPreview path in
            // MSCEngine$StartPreviewJob.
            status = -1;
        }
    }

    /** Keeps the holder that the camera draws into. */
    static class PreviewHolderCallback {
        /**
         * null until setSurfaceHolder is called.
         */
        SurfaceHolder holder;

        void setSurfaceHolder(SurfaceHolder holder) {
            this.holder = holder;
        }
    }
}
