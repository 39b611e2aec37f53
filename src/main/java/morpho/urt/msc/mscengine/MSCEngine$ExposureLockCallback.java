/*
 * Maps the engine's exposure-lock parameter onto cameraUtils.setExposureLock and logs the value
 * read at info level. With no camera, nothing is read or logged.
 */
package morpho.urt.msc.mscengine;

import android.util.Log;

import morpho.urt.msc.models.MSCCallback;

class MSCEngine$ExposureLockCallback implements MSCCallback {
    final MSCEngine engine;
    
    MSCEngine$ExposureLockCallback(final MSCEngine engine) {
        this.engine = engine;
    }
    
    @Override
    public void Callback() {
        if (this.engine.cameraUtils != null) {
            final int exposureLock = this.engine.GetInt32Parameter(MSCEngine$PrivateCommonParam.MSC_CAMERA_EXPOSURE_LOCK.getValue());
            Log.i("MSCEngine", "MSC_CB_CAMERA_EXPOSURE_LOCK = " + exposureLock);
            // Only 0 and 1 change the lock; any other value leaves the camera untouched.
            if (exposureLock == 0) {
                this.engine.cameraUtils.setExposureLock(false);
            }
            else {
                // For example, a value of 2 is logged and then ignored, leaving whatever lock was
                // set before.
                if (exposureLock != 1) {
                    return;
                }
                this.engine.cameraUtils.setExposureLock(true);
            }
        }
    }
}
