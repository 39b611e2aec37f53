/*
 * Applies the per-device start-up settings when capture begins, chosen by engine.deviceType and,
 * for some types, by deviceVariant and configId. It works on the shared engine.cameraUtils, which
 * must exist before run. MSCEngine$StopJob reverses these settings using matching device tests.
 * The returned status is always 0.
 */
package morpho.urt.msc.mscengine;

import android.graphics.Rect;
import android.util.Log;

class MSCEngine$StartJob implements MSCEngine$IntRunnable {
    final MSCEngine engine;
    final boolean enabled;
    
    MSCEngine$StartJob(final MSCEngine engine, final boolean enabled) {
        this.engine = engine;
        this.enabled = enabled;
    }
    
    @Override
    public int run() {
        // Each device type needs its own start-up steps; more than one block can run.
        if (this.engine.deviceType == 2) {
            // For type 2 the flag simply follows enabled.
            if (this.enabled) {
                this.engine.cameraUtils.unusedFlagH = true;
            }
            else {
                this.engine.cameraUtils.unusedFlagH = false;
            }
        }
        // Device type 4 turns on the torch unless parameter 197381 equals 1.
        if (this.engine.deviceType == 4 && this.engine.GetInt32Parameter(197381) != 1) {
            // The torch state is set before applyFlashMode is called; StopJob turns the torch off
            // under the same parameter test.
            this.engine.cameraUtils.setTorch(true);
            this.engine.cameraUtils.applyFlashMode();
        }
        // Only configs 135170 and 135175 of variant 65537 on type 32 set a local focus and
        // metering area.
        if (this.engine.deviceType == 32 && this.engine.deviceVariant == 65537 && (this.engine.configId == 135170 || this.engine.configId == 135175)) {
            // The four parameters are read as the area's left, top, width and height; -1 in any of
            // them counts as unset.
            final int left = this.engine.GetInt32Parameter(197384);
            final int top = this.engine.GetInt32Parameter(197385);
            final int width = this.engine.GetInt32Parameter(197386);
            final int height = this.engine.GetInt32Parameter(197387);
            // The stored focus area is replaced only when all four values are set; otherwise the
            // previous area is reused.
            if (left != -1 && top != -1 && width != -1 && height != -1) {
                this.engine.cameraUtils.areaLeft = left;
                this.engine.cameraUtils.areaTop = top;
                this.engine.cameraUtils.areaWidth = width;
                this.engine.cameraUtils.areaHeight = height;
            }
            Log.e("MSC", "Local Focus and CAG");
            // Focus and metering both use the same area; the right and bottom edges are left plus
            // width and top plus height.
            this.engine.cameraUtils.setFocusArea(new Rect(this.engine.cameraUtils.areaLeft, this.engine.cameraUtils.areaTop, this.engine.cameraUtils.areaLeft + this.engine.cameraUtils.areaWidth, this.engine.cameraUtils.areaTop + this.engine.cameraUtils.areaHeight));
            // For example, left -200, top -100, width 400 and height 200 give Rect(-200, -100,
            // 200, 100) for both the focus and metering calls.
            this.engine.cameraUtils.setMeteringArea(new Rect(this.engine.cameraUtils.areaLeft, this.engine.cameraUtils.areaTop, this.engine.cameraUtils.areaLeft + this.engine.cameraUtils.areaWidth, this.engine.cameraUtils.areaTop + this.engine.cameraUtils.areaHeight));
            // Config 135175 focuses at once and applies defaults, while the other config only
            // marks focus as pending.
            if (this.engine.configId == 135175) {
                this.engine.cameraUtils.triggerAutoFocus();
                this.engine.resetMoveControl();
            }
            else {
                this.engine.cameraUtils.focusPending = true;
            }
        }
        // Type 256 only marks focus as pending, for variant 65538 with config 131078, and sets no
        // area.
        if (this.engine.deviceType == 256 && this.engine.deviceVariant == 65538 && this.engine.configId == 131078) {
            this.engine.cameraUtils.focusPending = true;
        }
        return 0;
    }
}
