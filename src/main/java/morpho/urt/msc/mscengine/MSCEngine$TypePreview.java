/*
 * StopPreviewJob resets it to UNKNOWN in preview mode 1.
 */
package morpho.urt.msc.mscengine;

/**
 * Where the camera preview goes: not chosen yet, a SurfaceTexture, or a MorphoSurfaceView.
 */
enum MSCEngine$TypePreview {
    UNKNOWN, TEXTURE, SURFACE
}
