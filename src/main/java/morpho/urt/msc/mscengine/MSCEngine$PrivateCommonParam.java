/*
 * Gives names to the int codes that are passed to GetInt32Parameter and SetInt32Parameter.
 * FocusRequestCallback reads and resets MSC_CAMERA_ASK_FP_FOCUS, and TorchStatusCallback reads
 * MSC_TORCH_STATUS, each through getValue().
 */
package morpho.urt.msc.mscengine;

/**
 * The engine's common camera parameter codes (Get/Set...Parameter).
 */
enum MSCEngine$PrivateCommonParam {
    MSC_CAMERA_ASK_FP_FOCUS(199681),
    MSC_CAMERA_EXPOSURE_LOCK(199682),
    MSC_CAMERA_FOCUS_FRAMERATE(199683),
    MSC_CAMERA_FOCUS_MODE(199684),
    MSC_CAMERA_INFO_APERTURE(199685),
    MSC_CAMERA_INFO_AVAILABLE(199686),
    MSC_CAMERA_INFO_EXPOSURE_TIME(199687),
    MSC_CAMERA_INFO_EXPOSURE_TIME_SET(199688),
    MSC_CAMERA_INFO_SENSIBILITY(199689),
    MSC_CAMERA_INFO_SENSIBILITY_SET(199690),
    MSC_CAMERA_RESOLUTION(199691),
    MSC_CAMERA_STILL_HEIGHT(199692),
    MSC_CAMERA_STILL_WIDTH(199693),
    MSC_PREVIEW_ROTATION(199694),
    MSC_TORCH_STATUS(199695);

    private final int value;

    MSCEngine$PrivateCommonParam(final int value) {
        this.value = value;
    }

    /**
     * The codes rise by one from 199681 to 199695 in declaration order.
     */
    int getValue() {
        return this.value;
    }
}
