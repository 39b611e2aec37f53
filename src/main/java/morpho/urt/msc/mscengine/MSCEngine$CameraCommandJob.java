/*
 * Executes the single pending camera command held in parameter 197378, then always calls
 * applyCameraParam and returns 0. Commands are matched by value: focus mode, resolution, 1
 * autofocus, 2 and 3 torch on and off, and 12 and 13 flash on and off. A handled command clears
 * the parameter, except a resolution change while the preview runs. An unrecognised positive value
 * stays pending.
 */
package morpho.urt.msc.mscengine;

class MSCEngine$CameraCommandJob implements MSCEngine$IntRunnable {
    final MSCEngine engine;
    
    MSCEngine$CameraCommandJob(final MSCEngine engine) {
        this.engine = engine;
    }
    
    @Override
    public int run() {
        // Parameter 197378 holds a pending camera command; each handled command resets it to 0.
        final int command = this.engine.GetInt32Parameter(197378);
        // Zero and negative values skip every command branch.
        if (command > 0) {
            // The focus mode chosen is remembered in requestedFocusMode for later focus requests.
            if (command == MSCEngine$PrivateCommonValues.MSC_CAMERA_SET_FOCUS_MODE.getValue()) {
                final int focusMode = this.engine.GetInt32Parameter(MSCEngine$PrivateCommonParam.MSC_CAMERA_FOCUS_MODE.getValue());
                // Locked focus mode also locks auto exposure.
                if (focusMode == MSCEngine$PrivateCommonValues.MSC_CAMERA_FOCUS_MODE_LOCKED.getValue()) {
                    this.engine.cameraUtils.setExposureLock(true);
                }
                // Autofocus is triggered now only while the preview runs; with the preview
                // stopped, only the stored mode changes.
                if (focusMode == MSCEngine$PrivateCommonValues.MSC_CAMERA_FOCUS_MODE_AUTO.getValue() && this.engine.previewState == MSCEngine$StatePreview.STARTED) {
                    this.engine.cameraUtils.triggerAutoFocus();
                }
                this.engine.cameraUtils.requestedFocusMode = focusMode;
                this.engine.SetInt32Parameter(197378, 0);
            }
            else if (command == MSCEngine$PrivateCommonValues.MSC_CAMERA_SET_RESOLUTION.getValue()) {
                // Resolution changes are applied only while the preview is stopped; otherwise the
                // command stays pending and is retried on a later run.
                if (this.engine.previewState == MSCEngine$StatePreview.STOPPED) {
                    final int resolution = this.engine.GetInt32Parameter(MSCEngine$PrivateCommonParam.MSC_CAMERA_RESOLUTION.getValue());
                    this.engine.cameraUtils.onFrameStart(resolution);
                    this.engine.SetInt32Parameter(197378, 0);
                }
            }
            else if (command == 1) {
                // Command 1 forces AUTO as the remembered focus mode, whatever was requested
                // before, and triggers autofocus regardless of the preview state.
                this.engine.cameraUtils.triggerAutoFocus();
                this.engine.cameraUtils.requestedFocusMode = MSCEngine$PrivateCommonValues.MSC_CAMERA_FOCUS_MODE_AUTO.getValue();
                this.engine.SetInt32Parameter(197378, 0);
            }
            else if (command == 3) {
                // Commands 2 and 3 only switch the torch; unlike 12 and 13, they do not consult
                // torchRequested.
                this.engine.cameraUtils.setTorch(false);
                this.engine.SetInt32Parameter(197378, 0);
            }
            else if (command == 2) {
                this.engine.cameraUtils.setTorch(true);
                this.engine.SetInt32Parameter(197378, 0);
            }
            else if (command == 12) {
                // The flash choice is always stored but is applied now only while no torch is
                // requested. For example, command 12 with torchRequested true just records the
                // flag.
                this.engine.cameraUtils.setFlashEnabled(true);
                if (!this.engine.cameraUtils.torchRequested) {
                    this.engine.cameraUtils.applyFlashMode();
                }
                this.engine.SetInt32Parameter(197378, 0);
            }
            else if (command == 13) {
                this.engine.cameraUtils.setFlashEnabled(false);
                if (!this.engine.cameraUtils.torchRequested) {
                    this.engine.cameraUtils.applyFlashMode();
                }
                this.engine.SetInt32Parameter(197378, 0);
            }
        }
        // Parameters are refreshed even when no command was pending.
        this.engine.applyCameraParam();
        return 0;
    }
}
