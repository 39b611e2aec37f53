/*
 * StartPreviewJob sets STARTED; StopPreviewJob and RestartCameraJob set STOPPED.
 */
package morpho.urt.msc.mscengine;

/**
 * The camera preview: stopped, asked to start, started.
 */
enum MSCEngine$StatePreview {
    STOPPED, START_ASKED, STARTED
}
