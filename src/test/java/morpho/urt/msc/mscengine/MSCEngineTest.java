/*
 * Drives MSCEngine, backed by its native library, under Robolectric. start registers a back camera
 * in ShadowCamera, runs Init with a logger that fills log, and gives the singleton engine an
 * Activity context. Tests then fire engine events by integer code, register no-argument callbacks
 * that read results back through the engine's getters, and push NV21 frames through the shadow
 * camera's preview callback. The last test swaps in a CameraManager shadow that refuses every
 * open, to check the lock CameraUtils2 holds while opening. After each test the engine is closed,
 * because all tests share one instance.
 */
package morpho.urt.msc.mscengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.os.Handler;
import android.os.Looper;

import morpho.urt.msc.models.RTBuffer;
import morpho.urt.msc.models.RTImage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MSCEngineTest {
    /**
     * Codes for TriggerEvent, RegisterCallback and GetImageParameter, given as the engine takes
     * them.
     */
    private static final int START_PREVIEW = 328451;
    private static final int STOP_PREVIEW = 328450;
    private static final int CAMERA = 328449;
    private static final int IMAGE_READY = 262401;
    private static final int PREVIEW_STATUS = 262403;
    private static final int CAMERA_IMAGE = 198145;

    static {
        // Runs at class load, so the native code is present before any MSCEngine call.
        System.loadLibrary("mscengine");
    }

    /**
     * Filled by the logger passed to Init in start; one message is checked at the end of the first
     * test.
     */
    private final List<String> log = new ArrayList<>();

    /**
     * The back camera info must be registered under id 0 before Init, since a status later reports
     * it as REAR. An Init result other than 0 fails the test here.
     */
    private MSCEngine start() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        assertEquals(0, MSCEngine.Init(3, 1, 0, 0, "/data", (level, message) -> log.add(message), 0, new RTBuffer[0]));
        MSCEngine engine = MSCEngine.getInstance();
        engine.setContext(Robolectric.buildActivity(Activity.class).setup().get());
        return engine;
    }

    @After
    public void close() {
        // getInstance hands out one engine for the whole test run, so each test closes it to leave
        // nothing started for the next.
        MSCEngine.getInstance().Close();
    }

    @Test
    public void engineStartsTakesAFrameAndReportsThroughItsCallbacks() {
        MSCEngine engine = start();
        List<String> status = new ArrayList<>();
        List<RTImage> frames = new ArrayList<>();
        // Callbacks get no arguments, so each reads the value it needs back from the engine while
        // it runs.
        engine.RegisterCallback(PREVIEW_STATUS, () -> status.add(engine.GetStringParameter(197382)));
        engine.RegisterCallback(IMAGE_READY, () -> frames.add(engine.GetImageParameter(CAMERA_IMAGE)));
        assertEquals(MSCEngine$State.IS_INIT, engine.getState());

        assertEquals(0, engine.TriggerEvent(START_PREVIEW));
        assertEquals(MSCEngine$StatePreview.STARTED, engine.previewState);
        assertEquals(1, status.size());
        assertTrue(status.get(0), status.get(0).contains("\"Type\":\"REAR\""));

        int w = engine.cameraUtils.getPreviewWidth();
        int h = engine.cameraUtils.getPreviewHeight();
        // NV21 holds a full luma plane plus half as much chroma: for example, 640 by 480 gives
        // 307200 plus 153600, or 460800 bytes.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // A marker byte, so the frame's data can be shown to come from this buffer.
        nv21[0] = 42;
        ShadowCamera camera = Shadows.shadowOf(engine.cameraUtils.camera);
        // invokePreviewCallback calls the preview callback directly, so IMAGE_READY has fired
        // before the next line.
        camera.invokePreviewCallback(nv21);

        assertEquals(1, frames.size());
        RTImage frame = frames.get(0);
        assertNotNull(frame);
        assertEquals(w, frame.getWidth());
        assertEquals(h, frame.getHeight());
        assertEquals(6, frame.getColorSpace());
        assertEquals(42, frame.getData().getData()[0]);
        assertEquals(0, engine.TriggerEvent(STOP_PREVIEW));
        assertEquals(MSCEngine$StatePreview.STOPPED, engine.previewState);
        // Init's logger is called with a message containing "initialised" before anything else is
        // logged.
        assertTrue(log.toString(), log.get(0).contains("initialised"));
    }

    @Test
    public void previewStepsRefuseOutOfOrder() {
        // With these arguments and no logger, Init returns -16 rather than 0. The engine is then
        // left unstarted, and events answer -1000.
        assertEquals(-16, MSCEngine.Init(2, 1, 0, 0, "/data", null, 0, new RTBuffer[0]));
        assertEquals(-1000, MSCEngine.getInstance().TriggerEvent(START_PREVIEW));
        MSCEngine engine = start();
        // Stopping before a start is refused, and so is a second start while the preview runs.
        assertEquals(-1000, engine.TriggerEvent(STOP_PREVIEW));
        assertEquals(0, engine.TriggerEvent(START_PREVIEW));
        assertEquals(-1000, engine.TriggerEvent(START_PREVIEW));
    }

    @Test
    public void switchingToTheFrontCameraTakesItsRotationAndMirror() {
        MSCEngine engine = start();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // CameraUtils caches the camera list statically; clearing it makes the front camera added
        // above show up when cameras are listed again.
        CameraUtils.cameraInfos = null;
        for (int id = 0; id < 2; id++) {
            Camera probe = Camera.open(id);
            probe.getParameters().set("focal-length", "4.0"); // read when the cameras are listed
            probe.release();
        }
        assertEquals(0, engine.TriggerEvent(START_PREVIEW));
        byte[] nv21 = new byte[engine.cameraUtils.getPreviewWidth() * engine.cameraUtils.getPreviewHeight() * 3 / 2];
        Shadows.shadowOf(engine.cameraUtils.camera).invokePreviewCallback(nv21);
        // The back camera's frames are not mirrored.
        assertFalse(engine.cameraUtils.mirrored);

        // With 197377 set to 1, the CAMERA event moves to the front camera, as the mirrored flag
        // and rotation then show. Its orientation of 270 comes out as a frameRotation of 90.
        engine.SetInt32Parameter(197377, 1);
        assertEquals(0, engine.TriggerEvent(CAMERA));
        Shadows.shadowOf(engine.cameraUtils.camera).invokePreviewCallback(nv21);
        assertTrue(engine.cameraUtils.mirrored);
        assertEquals(90, engine.cameraUtils.frameRotation);
    }

    @Test
    @Config(shadows = RefusingCameraManager.class)
    public void aRefusedCameraOpenHandsTheOpeningLockBackOnce() {
        // The first pass refuses only by exception; the second also posts onError. The permit
        // count is checked after each pass.
        CameraUtils2 utils = new CameraUtils2(start());
        for (boolean onError : new boolean[] {false, true}) {
            RefusingCameraManager.alsoOnError = onError;
            utils.openCamera(0, 0); // times out on the lock if an earlier open kept the permit
            // Runs the onError posted to the main looper, if any, before the permit count is
            // checked.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // Exactly one permit: releasing it both on the exception and in onError would leave 2.
            assertEquals(1, utils.cameraLock2.availablePermits());
        }
    }

    /** The camera service refuses every open; as on a device, some refusals also call onError. */
    @Implements(CameraManager.class)
    public static class RefusingCameraManager extends ShadowCameraManager {
        /**
         * Static, because Robolectric creates the shadow itself; the test sets it before each
         * open.
         */
        static boolean alsoOnError;

        @Implementation
        protected void openCamera(String cameraId, CameraDevice.StateCallback callback, Handler handler) throws CameraAccessException {
            if (alsoOnError) {
                // newInstanceOf skips the constructor, so the fields are set by reflection:
                // mDeviceExecutor to an executor that drops every task, and mClosing to a fresh
                // false flag.
                CameraDevice device = Shadow.newInstanceOf(CameraDeviceImpl.class);
                ReflectionHelpers.setField(device, "mDeviceExecutor", (Executor) closed -> { });
                ReflectionHelpers.setField(device, "mClosing", new AtomicBoolean());
                // Posted rather than called directly, so onError arrives after the exception
                // below, when the test idles the main looper.
                new Handler(Looper.getMainLooper()).post(() -> callback.onError(device, CameraDevice.StateCallback.ERROR_CAMERA_DISABLED));
            }
            throw new CameraAccessException(CameraAccessException.CAMERA_DISABLED);
        }
    }
}
