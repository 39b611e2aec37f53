/*
 * Acts only when cameraUtils exists and reports two cameras; otherwise the requested values stay
 * in their parameters unchanged. Both SET parameters are read before either is written, so the
 * first write cannot change the second read.
 */
package morpho.urt.msc.mscengine;

import morpho.urt.msc.models.MSCCallback;

class MSCEngine$ExposureSetCallback implements MSCCallback {
    final MSCEngine engine;
    
    MSCEngine$ExposureSetCallback(final MSCEngine engine) {
        this.engine = engine;
    }
    
    @Override
    public void Callback() {
        if (this.engine.cameraUtils == null) {
            return;
        }
        // Pushes the requested exposure and sensitivity to the camera, then writes back the values
        // the camera actually applied.
        if (this.engine.cameraUtils.getNumCameras() == 2) {
            final double exposureTime = this.engine.GetDoubleParameter(MSCEngine$PrivateCommonParam.MSC_CAMERA_INFO_EXPOSURE_TIME_SET.getValue());
            final double sensitivity = this.engine.GetDoubleParameter(MSCEngine$PrivateCommonParam.MSC_CAMERA_INFO_SENSIBILITY_SET.getValue());
            // Sensitivity is truncated to int and exposure narrowed to float, so the stored values
            // can differ from those requested.
            final double appliedSensitivity = this.engine.cameraUtils.getDefaultInt((int)sensitivity);
            final double appliedExposure = this.engine.cameraUtils.getFloatDefault((float)exposureTime);
            this.engine.SetDoubleParameter(MSCEngine$PrivateCommonParam.MSC_CAMERA_INFO_EXPOSURE_TIME_SET.getValue(), appliedExposure);
            this.engine.SetDoubleParameter(MSCEngine$PrivateCommonParam.MSC_CAMERA_INFO_SENSIBILITY_SET.getValue(), appliedSensitivity);
        }
    }
}
