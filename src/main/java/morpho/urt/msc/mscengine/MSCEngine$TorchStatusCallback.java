/*
 * Applies the torch status parameter to the camera each time the engine calls back; nothing is
 * done while cameraUtils is null.
 */
package morpho.urt.msc.mscengine;

import morpho.urt.msc.models.MSCCallback;

class MSCEngine$TorchStatusCallback implements MSCCallback {
    final MSCEngine engine;
    
    MSCEngine$TorchStatusCallback(final MSCEngine engine) {
        this.engine = engine;
    }
    
    @Override
    public void Callback() {
        if (this.engine.cameraUtils != null) {
            final int torchStatus = this.engine.GetInt32Parameter(MSCEngine$PrivateCommonParam.MSC_TORCH_STATUS.getValue());
            // Torch status 0 also disables continuous autofocus.
            if (torchStatus == 0) {
                this.engine.cameraUtils.continuousAutoFocus = false;
            }
            // Exposure is locked unless the torch is on, and the torch is on only for status 1.
            this.engine.cameraUtils.setExposureLock(torchStatus != 1);
            this.engine.cameraUtils.setTorch(torchStatus == 1);
        }
    }
}
