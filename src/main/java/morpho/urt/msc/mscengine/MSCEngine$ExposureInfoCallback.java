/*
 * Reacts to the engine's exposure-info event and does nothing without a camera. The two-camera
 * path writes no parameter itself and leaves the work to takePictureSync. Every other camera count
 * overwrites any earlier exposure figures with zero.
 */
package morpho.urt.msc.mscengine;

import morpho.urt.msc.models.MSCCallback;

class MSCEngine$ExposureInfoCallback implements MSCCallback {
    final MSCEngine engine;
    
    MSCEngine$ExposureInfoCallback(final MSCEngine engine) {
        this.engine = engine;
    }
    
    @Override
    public void Callback() {
        // Without a camera there is nothing to report.
        if (this.engine.cameraUtils == null) {
            return;
        }
        // Only two-camera setups read exposure from the camera; otherwise both exposure info
        // parameters are reported as zero.
        if (this.engine.cameraUtils.getNumCameras() == 2) {
            this.engine.cameraUtils.takePictureSync();
        }
        else {
            this.engine.SetDoubleParameter(MSCEngine$PrivateCommonParam.MSC_CAMERA_INFO_EXPOSURE_TIME.getValue(), 0.0);
            this.engine.SetDoubleParameter(MSCEngine$PrivateCommonParam.MSC_CAMERA_INFO_SENSIBILITY.getValue(), 0.0);
        }
    }
}
