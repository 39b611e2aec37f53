/*
 * Pairs each name with its int value, but the values are not unique. MSC_CAMERA_SET_FOCUS_MODE
 * shares 4 with MSC_CAMERA_FOCUS_MODE_FP_MIDDLE, and MSC_CAMERA_SET_RESOLUTION shares 5 with
 * MSC_CAMERA_FOCUS_MODE_FP_RING, so a lookup by value cannot tell them apart.
 */
package morpho.urt.msc.mscengine;

/**
 * Values of the camera parameters: focus modes (the finger-point modes are 3 and above, which
 * ask for focus on points) and the camera commands of parameter 197378 beside 1, 2, 3, 12 and 13.
 */
enum MSCEngine$PrivateCommonValues {
    MSC_CAMERA_FOCUS_MODE_AUTO(1),
    MSC_CAMERA_FOCUS_MODE_LOCKED(2),
    MSC_CAMERA_FOCUS_MODE_FP_INDEX(3),
    MSC_CAMERA_FOCUS_MODE_FP_MIDDLE(4),
    MSC_CAMERA_FOCUS_MODE_FP_RING(5),
    MSC_CAMERA_FOCUS_MODE_FP_LITTLE(6),
    MSC_CAMERA_FOCUS_MODE_DOC_DATAPAGE(7),
    MSC_CAMERA_SET_FOCUS_MODE(4),
    MSC_CAMERA_SET_RESOLUTION(5);

    private final int value;

    MSCEngine$PrivateCommonValues(final int value) {
        this.value = value;
    }

    int getValue() {
        return this.value;
    }
}
