/*
 * Sets up the camera for a capture through parent.engine and its cameraUtils, returning 0 on every
 * path. Config 135170 aims focus and metering at one fixed area. Config 135175 chooses a profile
 * from the image type in parameter 213025 and stores that type in captureImageType. Any other
 * config, or a missing camera, changes nothing.
 */
package morpho.urt.msc.mscengine;

import android.graphics.Rect;
import android.util.Log;

/**
 * Applies focus and capture settings for the current config on the camera thread.
 */
class MSCEngine$AutoCaptureQueryCallback$CaptureSetupJob implements MSCEngine$IntRunnable {
    final MSCEngine$AutoCaptureQueryCallback parent;
    
    MSCEngine$AutoCaptureQueryCallback$CaptureSetupJob(final MSCEngine$AutoCaptureQueryCallback parent) {
        this.parent = parent;
    }
    
    @Override
    public int run() {
        // CloseJob sets cameraUtils to null, so a setup that runs after close stops here without
        // touching the camera.
        if (this.parent.engine.cameraUtils == null) {
            return 0;
        }
        // Global mode sets focus and metering to one fixed rectangle and marks focus as pending.
        if (this.parent.engine.configId == 135170) {
            Log.e("MSC", "Global Focus and CAG");
            // The two rectangles are identical, spanning -1000 to 1000 across and 0 to 1000 down.
            this.parent.engine.cameraUtils.setFocusArea(new Rect(-1000, 0, 1000, 1000));
            this.parent.engine.cameraUtils.setMeteringArea(new Rect(-1000, 0, 1000, 1000));
            this.parent.engine.cameraUtils.focusSkipPending = true;
            this.parent.engine.cameraUtils.focusPending = true;
        }
        else if (this.parent.engine.configId == 135175) {
            // This branch clears focusSkipPending, which the global branch sets. It also presets
            // skipFrame to 10, so unlisted types keep 10 as well.
            this.parent.engine.cameraUtils.focusSkipPending = false;
            this.parent.engine.cameraUtils.skipFrame = 10;
            // The requested image type picks the LED, exposure and register profile; types 2 to 6
            // skip 10 frames and request focus.
            final int imageType = this.parent.engine.GetInt32Parameter(213025);
            final String captureName = "Capture " + imageType + "_" + this.parent.engine.cameraUtils.getImageType(imageType).replace("MSC_DOC_IMAGE_TYPE_", "");
            // Used as a flag: every listed case sets it to 1, and focusPending is raised only
            // then.
            int pendingCount = 0;
            // Unlisted image types fall back to the default settings and request no focus.
            switch (imageType) {
                default: {
                    // Nothing else changes here; LEDs, registers and exposure lock stay as the
                    // previous capture left them.
                    this.parent.engine.resetMoveControl();
                    break;
                }
                case 6: {
                    // Type 6 calls configureLed with false, false and 0, as type 3 does, then
                    // writes the DEBUG register set.
                    this.parent.engine.configureLed(false, false, 0);
                    this.parent.engine.cameraUtils.writeRegisters("DEBUG");
                    this.parent.engine.cameraUtils.skipFrame = 10;
                    pendingCount = 1;
                    break;
                }
                case 5: {
                    // Type 5 matches type 2, except that it skips the register reads and writes
                    // DEBUG instead of AUTO registers. Both lock exposure and set manual white
                    // balance at 8000.
                    this.parent.engine.cameraUtils.applyExposureLock(true);
                    this.parent.engine.setWhiteBalance(true, "manual", 8000);
                    final int uvPower = this.parent.engine.GetInt32Parameter(MSCEngine$PrivateMorphoTabParam.MSC_MOVE_POWER_UV.getValue());
                    // A UV power of -1 skips configureLed and keeps the earlier LED setting; any
                    // other value, 0 included, is passed on.
                    if (uvPower != -1) {
                        this.parent.engine.configureLed(false, true, uvPower);
                    }
                    this.parent.engine.cameraUtils.writeRegisters("DEBUG");
                    this.parent.engine.cameraUtils.skipFrame = 10;
                    pendingCount = 1;
                    break;
                }
                case 4: {
                    // Type 4 only writes DEBUG registers and leaves LEDs, exposure lock and white
                    // balance as they were.
                    this.parent.engine.cameraUtils.writeRegisters("DEBUG");
                    this.parent.engine.cameraUtils.skipFrame = 10;
                    pendingCount = 1;
                    break;
                }
                case 3: {
                    // Type 3 is type 6 with AUTO registers in place of DEBUG.
                    this.parent.engine.configureLed(false, false, 0);
                    this.parent.engine.cameraUtils.writeRegisters("AUTO");
                    this.parent.engine.cameraUtils.skipFrame = 10;
                    pendingCount = 1;
                    break;
                }
                case 2: {
                    this.parent.engine.cameraUtils.applyExposureLock(true);
                    // The two registers are read only while value202 is still -1, so the first
                    // values read are kept across later captures.
                    if (this.parent.engine.cameraUtils.value202 == -1) {
                        this.parent.engine.cameraUtils.value202 = this.parent.engine.cameraUtils.readRegister(CameraUtils.reg202);
                        this.parent.engine.cameraUtils.value204 = this.parent.engine.cameraUtils.readRegister(CameraUtils.reg204);
                    }
                    this.parent.engine.setWhiteBalance(true, "manual", 8000);
                    final int uvPower = this.parent.engine.GetInt32Parameter(MSCEngine$PrivateMorphoTabParam.MSC_MOVE_POWER_UV.getValue());
                    if (uvPower != -1) {
                        this.parent.engine.configureLed(false, true, uvPower);
                    }
                    this.parent.engine.cameraUtils.writeRegisters("AUTO");
                    this.parent.engine.cameraUtils.skipFrame = 10;
                    pendingCount = 1;
                    break;
                }
            }
            // Unlisted types leave focusPending as it was rather than clearing it.
            if (pendingCount == 1) {
                this.parent.engine.cameraUtils.focusPending = true;
            }
            // captureImageType records the image type itself, not the local pendingCount flag.
            this.parent.engine.cameraUtils.captureImageType = imageType;
        }
        return 0;
    }
}
