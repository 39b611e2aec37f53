/*
 * Each constant stores its driver mode id, read through getModeId: LED_OFF 0 and LED_ON_TORCH 1.
 */
package morpho.urt.msc.mscengine;

/**
 * The LED commands of the tablets' camera driver, with the mode id that the driver takes.
 */
enum CameraUtils$FN_LEDMode {
    LED_OFF(0),
    LED_ON_TORCH(1);

    private final int modeId;

    CameraUtils$FN_LEDMode(final int modeId) {
        this.modeId = modeId;
    }

    int getModeId() {
        return this.modeId;
    }
}
