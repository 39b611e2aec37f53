/*
 * Holds one preset code, given as an int through getValue like the parameter enums.
 */
package morpho.urt.msc.mscengine;

/**
 * Device variants (presets) that the camera code tells apart.
 */
enum MSCEngine$PrivateProfile {
    MSC_PRESET_RECORD(65539);

    private final int value;

    MSCEngine$PrivateProfile(final int value) {
        this.value = value;
    }

    int getValue() {
        return this.value;
    }
}
