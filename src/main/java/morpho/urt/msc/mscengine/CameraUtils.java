/*
 * Drives one android.hardware.Camera for an MSCEngine. It opens and selects a camera, then sets
 * the preview size, format, frame rate, focus and metering areas, flash or torch, and vendor
 * sensor values. It then forwards each preview frame to the engine. The preview callback counts
 * frames, starts autofocus at intervals, and takes a still picture when focusPending is set. The
 * picture callback turns the JPEG or raw bytes into pictureData or pictureBytes, and an AsyncTask
 * passes them to the engine and restarts the preview. Most branches key on engine.deviceType,
 * deviceVariant, configId and isMorphoDevice. Vendor camera methods are looked up by reflection on
 * first use, and most setters read parameters from the camera that startPreview opened.
 */
package morpho.urt.msc.mscengine;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * Its SensorEventListener methods have empty bodies here, so sensor events change none of the
 * arrays declared below.
 */
class CameraUtils implements SensorEventListener {

    /**
     * Static, so every instance shares it. selectCamera fills it on its first call with one
     * CameraUtils$camerainfo per camera that could be opened, and later calls reuse it without
     * opening cameras again.
     */
    static List cameraInfos;

    /**
     * Key through which readRegister reads a register value back and writeRegister passes the
     * value to write.
     */
    public static final String KEY_SET_SENSOR_PARAMS = "set-sensor-params";

    // ---- Sensor register addresses
    public static final int reg200 = 0x40000200;
    /**
     * Written by writeRegisters and included in the dump built by readRegisters.
     */
    public static final int reg202 = 0x40000202;
    public static final int reg204 = 0x40000204;

    /**
     * Holds the still that goes to engine.previewCallback, either decoded pixels or raw bytes.
     * AsyncWait sets it to null after handing it over.
     */
    byte[] pictureData;
    /**
     * Copy of the encoded still, with its byte count, for the engine.pushImage path. Used by every
     * configuration that is not routed through pictureData.
     */
    byte[] pictureBytes;
    int pictureLength;
    int pictureWidth;
    int pictureHeight;
    int pictureOrientation;

    Camera camera;

    final int MODE_OFF = 0x00;
    private final int MODE_ON = 0x01;
    /**
     * Fixed sizes for RAW stills, where the bytes are not decoded and the dimensions cannot be
     * read from them: 3264x2448 is 7,990,272 pixels and 4160x3120 is 12,979,200 pixels.
     */
    private final int RAW_WIDTH_8M = 3264;
    private final int RAW_HEIGHT_8M = 2448;
    private final int RAW_WIDTH_13M = 4160;
    private final int RAW_HEIGHT_13M = 3120;

    /**
     * Index passed to Camera.open. selectCamera stores 13 as is, and startPreview treats 13
     * specially; a failed search leaves -1.
     */
    int cameraId = 0;
    /**
     * Counts preview frames while no autofocus is running. The continuous-focus path compares it
     * against the frame interval and resets it when it starts an autofocus.
     */
    protected int previewFrameCount = 0;
    boolean faceDetected = false;
    private boolean pendingFlag = false;
    protected boolean focusLocked = false;
    protected boolean flashRequested = false;
    private boolean stillPending = false;
    boolean isCapturing = false;
    /**
     * Request for a still picture. Each capture path clears it when it starts a shot, and the
     * skip-frame path sets it again while frames are still being skipped.
     */
    protected boolean focusPending = false;
    /**
     * When set together with focusPending on the deviceType 32, variant 65537, configId 135170 or
     * 135175 path, the camera runs one autofocus before the frame countdown and the shot.
     */
    protected boolean refocusPending = false;
    /**
     * Passed as the last argument of engine.previewCallback. The continuous-focus capture sets it
     * to false, and only AsyncWait for deviceType 128 with variant 65537 sets it back to true.
     */
    protected boolean frameReady = true;
    /**
     * True from the moment camera.autoFocus is started until its callback runs. restartPreview and
     * startPreview also clear it so a lost callback cannot block later cycles.
     */
    protected boolean focusBusy = false;
    int previewWidth = 0;
    int previewHeight = 0;
    /**
     * -1 means not yet computed. The first preview frame then calls updateDisplayRotation, and
     * releaseCamera sets -1 again so each opening computes it anew.
     */
    int frameRotation = -1;
    int displayOrientation = 0;
    /**
     * True for a front camera, or when the rotation could not be computed. In the non-continuous
     * path it gates the capture that runs without focusing.
     */
    boolean mirrored = false;
    protected MSCEngine engine = null;

    /**
     * A texture supplied from elsewhere is kept across releases. One created by startPreview is
     * marked by ownsTexture and dropped by releaseCamera.
     */
    SurfaceTexture previewTexture = null;
    private boolean ownsTexture = false;

    /**
     * Kept so that setLedValues can change one LED and still resend both powers in one call.
     */
    private int ledPower1 = 0;
    private int ledPower2 = 0;

    boolean continuousAutoFocus = false;
    private boolean bufferRegistered = false;
    /**
     * Frames between autofocus runs in continuous mode. applyFocusStrategy reloads it from the
     * engine, and -1 keeps the defaults of 15 or 25 frames.
     */
    int focusFrameRate = -1;

    /**
     * Focus rectangle given as left, top, width and height. The defaults become Rect(-700, 0, 700,
     * 900). Engine parameters 197384 to 197387 replace it only when all four are not -1.
     */
    int areaLeft = -700;
    int areaTop = 0;
    int areaWidth = 1400;
    int areaHeight = 900;

    /**
     * Looked up on the runtime Camera.Parameters class by initSensorReflection. They stay null
     * when the platform lacks the methods.
     */
    private Method setSensorParamsMethod = null;
    private Method getIntMethod = null;
    /**
     * Serializes setTorch and setExposureLock, which read and write the same Parameters.
     */
    private Object cameraLock = new Object();

    /**
     * Frames to wait before a pending shot on the skip-frame path. The refocus callback sets it to
     * 10 and each waiting frame decrements it.
     */
    public int skipFrame = 0;
    int requestedFocusMode = 0;
    /** The image type of the last move-control capture (type 32, config 135175). */
    int captureImageType = 0;
    boolean focusSkipPending = false;
    boolean unusedFlagH = false;

    /**
     * When true, frames arrive through setPreviewCallbackWithBuffer, and the callback queues a new
     * buffer for each frame it receives.
     */
    boolean useCallbackBuffers = false;

    /**
     * Vendor methods found on the runtime Camera class by initCameraReflection. Any that were not
     * found are left null, and their callers then do nothing.
     */
    private Method expControlMethod = null;
    private Method ledControlMethod = null;
    private Method nativeCallbackMethod = null;
    /**
     * Exposure command (1, 1) is sent once before the first gain or shutter command after each
     * opening. releaseCamera clears this flag, together with bufferAllocated.
     */
    private boolean shutterInitialized = false;
    /**
     * Ensures the two FN-mode callback buffers are added only once per camera opening.
     */
    private boolean bufferAllocated = false;

    // ---- FN gain, shutter, led
    private int gain = 16;
    /**
     * Last FN gain, shutter and LED values. setCustomParam uses them when it receives -1, so a -1
     * call re-sends the stored value.
     */
    private int shutterSpeed = 5000;
    private int ledLevel = 255;

    /**
     * Rectangles in Camera.Area coordinates. spotArea is used for deviceType 4, and mediumArea for
     * deviceType 2 and 128.
     */
    Rect spotArea = new Rect(-100, -100, 100, 400);
    Rect mediumArea = new Rect(-250, -250, 250, 250);
    Rect wideArea = new Rect(-600, -600, 600, 600);

    public int frameNum = 0;

    byte[] scratchBuffer = new byte[256];

    /**
     * flashEnabled picks flash mode on or off for stills. torchRequested holds the last torch
     * request so startPreview and restartPreview can apply it again.
     */
    boolean flashEnabled = false;
    boolean torchRequested = false;
    boolean exposureLocked = false;
    int errorCount = 0;

    private Method flashValueMethod = null;

    /**
     * Register values that writeRegisters("AUTO") writes back; -1 means there is nothing to write.
     */
    public int value202 = -1;
    public int value204 = -1;

    // ---- Sensor values
    float[] accelValues = new float[3];
    float[] gyroValues = new float[3];
    float[] magnetValues = new float[3];
    float[] orientationValues = new float[3];

    /**
     * Hands a captured still to the engine from a background thread, then restarts the preview in
     * onPostExecute on the main thread.
     */
    class AsyncWait extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            // These three conditions match the branches of the picture callback that fill
            // pictureData; all other configurations filled pictureBytes instead. Because && binds
            // tighter than ||, each line is a separate alternative.
            if (engine.deviceType == 32 && engine.deviceVariant == 65537 && engine.configId == 135170
                    || engine.deviceType == 128 && engine.deviceVariant == 65537
                    || engine.deviceType == 32 && engine.configId == 135175) {

                // The final true marks the frame as ready. Setting the field to null afterwards
                // releases the large still buffer.
                engine.previewCallback(pictureData, pictureOrientation, pictureWidth, pictureHeight, true);
                pictureData = null;

                // Only this configuration marks live frames ready again; the others keep the value
                // that capturePicture set.
                if (engine.deviceType == 128 && engine.deviceVariant == 65537) {
                    frameReady = true;
                }

            } else {
                engine.pushImage(pictureBytes, pictureLength);
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {

            // Camera.takePicture stops the preview, so it must be started again. This is skipped
            // without a surface view and for deviceType 32 with configId 135175.
            if (engine.surfaceView != null &&
                    (engine.deviceType != 32 || engine.configId != 135175)) {
                engine.cameraUtils.restartPreview();
            }
            super.onPostExecute(result);
        }
    }

    public CameraUtils(MSCEngine engine) {
        super();
        this.engine = engine;
    }


    /**
     * Takes one still and routes its bytes by configuration. When torch and flash are both
     * requested, it first applies flash mode on or off and waits 50 ms before the shot. Only the
     * third callback of takePicture is supplied, so no shutter or raw callbacks run.
     */
    private void capturePicture() {

        this.getCameraParameters(this.camera);
        if (this.torchRequested && this.flashEnabled) {

            this.applyFlashMode();
            try {
                Thread.sleep(50L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        camera.takePicture((Camera.ShutterCallback) null, (Camera.PictureCallback) null, new Camera.PictureCallback() {
            public void onPictureTaken(byte[] data, Camera camera) {
                // The timer covers the time since lastTimeA, which the autofocus callback set just
                // before the capture, and then starts timing the next stage.
                engine.lastTimeB = System.currentTimeMillis();
                engine.logCallback.LogCallback(1, "GAME_TIMING timer Still capture = " + (engine.lastTimeB - engine.lastTimeA) + " ms");
                engine.lastTimeA = System.currentTimeMillis();
                if (engine.deviceType == 32 &&
                        engine.deviceVariant == 65537 &&
                        engine.configId == 135170) {
                    // Decodes the JPEG, then keeps one byte of luma per pixel. For example,
                    // 1920x1080 gives a 2,073,600-byte array filled by the converter that matches
                    // the bitmap config.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    pictureWidth = bitmap.getWidth();
                    pictureHeight = bitmap.getHeight();
                    pictureData = new byte[pictureWidth * pictureHeight];
                    if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
                        MSCEngine.ARGB8888toY800(pictureData, bitmap);
                    }
                    if (bitmap.getConfig() == Bitmap.Config.RGB_565) {
                        MSCEngine.RGB565toY800(pictureData, bitmap);
                    }

                } else if ((engine.deviceType == 128 && engine.deviceVariant == 65537)
                        || (engine.deviceType == 32 && engine.configId == 135175)) {

                    // When string parameter 197898 equals "RAW", the bytes are kept as they are.
                    // The width and height come from the fixed constants: 8M for deviceType 128
                    // and 13M otherwise.
                    String format = engine.GetStringParameter(197898);
                    if (format != null && format.compareTo("RAW") == 0) {
                        if (engine.deviceType == 128) {
                            pictureWidth = RAW_WIDTH_8M;
                            pictureHeight = RAW_HEIGHT_8M;
                        } else {
                            pictureWidth = RAW_WIDTH_13M;
                            pictureHeight = RAW_HEIGHT_13M;
                        }
                        pictureData = data;
                    } else {
                        // Otherwise the bytes are decoded and the pixels copied in the bitmap's
                        // own layout. For example, ARGB_8888 at 4160x3120 needs 4 bytes per pixel,
                        // or 51,916,800 bytes.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        pictureWidth = bitmap.getWidth();
                        pictureHeight = bitmap.getHeight();
                        Log.e("MSC", "width == " + pictureWidth);
                        Log.e("MSC", "Height == " + pictureHeight);
                        Log.e("MSC", "size == " + bitmap.getByteCount());
                        ByteBuffer byteBuffer = ByteBuffer.allocate(bitmap.getByteCount());
                        bitmap.copyPixelsToBuffer(byteBuffer);
                        pictureData = byteBuffer.array().clone();
                        engine.lastTimeB = System.currentTimeMillis();
                        engine.logCallback.LogCallback(1, "GAME_TIMING jpeg decompression = " + (engine.lastTimeB - engine.lastTimeA) + " ms");
                        engine.lastTimeA = System.currentTimeMillis();
                    }
                } else {
                    // Every other configuration passes the callback bytes on encoded, copied so
                    // the camera's array is not kept.
                    pictureBytes = data.clone();
                    pictureLength = data.length;
                }

                // Starts the background handoff. The task is not kept, and its result only matters
                // to onPostExecute.
                CameraUtils.AsyncWait wait = (CameraUtils.AsyncWait) (new CameraUtils.AsyncWait()).execute(new Integer[]{Integer.valueOf(0)});
            }
        });
    }


    /**
     * Processes each frame in this order: count it, set the rotation, draw focus overlays, handle
     * autofocus or capture, clear the overlay, forward the frame, and queue a buffer.
     */
    Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        public void onPreviewFrame(byte[] data, Camera camera) {

            // ---- Counters
            if (!focusBusy) {
                // Counting stops while autofocus runs, so the interval is measured from the end of
                // one focus cycle.
                previewFrameCount++;
            }

            try {
                // ---- Rotation
                if (-1 == frameRotation) {
                    // An exception while computing rotation drops this frame entirely, and the
                    // next frame tries again because frameRotation stays -1.
                    updateDisplayRotation();
                }
            } catch (Exception e) {
                return;
            }

            // ---- Focus callback
            if (engine.deviceType != 32 || engine.deviceVariant != 65537 || engine.configId != 135175) {
                // Overlays are drawn for every configuration except deviceType 32, variant 65537
                // with configId 135175.
                dispatchFocusEvents();
            }

            // There are three capture strategies: periodic autofocus followed by a shot, an
            // immediate shot for mirrored cameras, and a frame-countdown shot with optional
            // refocus.
            if (continuousAutoFocus) {

                int numFrames;

                // ---- Choose number of frames between autofocus
                if (16 == engine.deviceType ||
                        64 == engine.deviceType ||
                        128 == engine.deviceType) {

                    // Example: deviceType 128 refocuses every 15 counted frames and other types
                    // every 25. At 30 frames per second that is about 0.5 s or 0.83 s, unless
                    // focusFrameRate overrides it.
                    numFrames = 15;

                } else {

                    numFrames = 25;
                }

                if (focusFrameRate != -1) {
                    numFrames = focusFrameRate;
                }

                // ---- Focus and take a picture
                if (!focusBusy && (previewFrameCount >= numFrames)) {

                    previewFrameCount = 0;
                    focusBusy = true;

                    engine.lastTimeA = System.currentTimeMillis();

                    Camera.AutoFocusCallback callback = new Camera.AutoFocusCallback() {

                        // The success flag is ignored. A shot is taken only if one was requested,
                        // and focusBusy is cleared in every case so the next interval can begin.
                        public void onAutoFocus(boolean success, Camera camera) {

                            if (focusPending) {

                                engine.lastTimeB = System.currentTimeMillis();
                                engine.logCallback.LogCallback(1, "GAME_TIMING focus = " + (engine.lastTimeB - engine.lastTimeA) + " ms");
                                engine.lastTimeA = System.currentTimeMillis();

                                // Frames forwarded while the still is being taken are marked not
                                // ready.
                                frameReady = false;

                                engine.cameraUtils.capturePicture();

                                focusPending = false;
                            }

                            focusBusy = false;
                        }
                    };

                    // Returns at once, and the callback runs later on the camera's callback
                    // thread.
                    camera.autoFocus(callback);

                }

            } else if (engine.deviceType != 32 || engine.deviceVariant != 65537 ||
                    engine.configId != 135170 && engine.configId != 135175) {

                // On this path only a mirrored camera takes the pending shot, and it does so
                // without focusing first.
                if (mirrored && focusPending) {
                    engine.cameraUtils.capturePicture();
                    focusPending = false;
                }

            } else if (focusPending) {

                // Cleared first, and set again only while frames remain to skip.
                focusPending = false;
                if (!refocusPending) {
                    // ---- Wait the requested number of frames before the shot
                    if (skipFrame <= 0) {
                        engine.cameraUtils.capturePicture();
                    } else {
                        skipFrame--;
                        focusPending = true;
                    }
                } else {
                    refocusPending = false;
                    // refocusPending is cleared before autofocus starts, so the countdown is
                    // entered on the next pending frame instead of focusing again. The callback
                    // starts a 10-frame wait.
                    Camera.AutoFocusCallback callback = new Camera.AutoFocusCallback() {

                        public void onAutoFocus(boolean success, Camera camera) {
                            skipFrame = 10;
                            focusPending = true;
                        }
                    };

                    camera.autoFocus(callback);
                }
            }

            // ---- Draw rectangles on a canvas
            if (engine != null) {

                // The overlay is cleared only when the engine has started, the preview is a
                // surface, activeFlags is exactly 1, and a view exists.
                if (engine.getState() == MSCEngine$State.IS_START &&
                        engine.previewType == MSCEngine$TypePreview.SURFACE &&
                        engine.activeFlags == 1 &&
                        engine.surfaceView != null) {

                    if (4 == engine.deviceType) {
                        engine.surfaceView.overlay.clear(Color.WHITE);    // Clear canvas
                    }

                    if (2 == engine.deviceType) {
                        engine.surfaceView.overlay.clear(Color.BLACK);    // Clear canvas
                    }

                    if (1 == engine.deviceType && engine.activeFlags > 0) {
                        engine.surfaceView.overlay.drawFocusAndRoi();
                    }
                }

                if (engine.deviceType != 32 || engine.deviceVariant != 65537 || engine.configId != 135175) {
                    // Forwards the frame with its rotation and preview size; when startPreview set
                    // the preview format it is NV21. The excluded configuration gets its images
                    // only through AsyncWait.
                    engine.previewCallback(data, frameRotation, previewWidth, previewHeight, frameReady);
                }
            }

            if (useCallbackBuffers) {
                // In buffered mode the camera fills only queued buffers, so one new buffer is
                // queued for each frame received, which keeps the queue length constant.
                CameraUtils.this.camera.addCallbackBuffer(new byte[3110400]);
            }
        }
    };


    /**
     * Packs len bytes into an int, masking each byte with 255 so no sign is extended. With the
     * flag false, b[offset] becomes the most significant byte: {0x12, 0x34} gives 0x1234. With the
     * flag true, the bytes are read from the end backward: {0x12, 0x34} gives 0x3412. For len
     * above 4, only the last four bytes read remain.
     */
    static int bytesToInt(byte[] b, int offset, int len, boolean bigEndian) {

        int value = 0;

        if (bigEndian) {
            offset = offset + (len - 1);
        }

        int pos;
        if (bigEndian) {
            pos = -1;
        } else {
            pos = 1;
        }

        for (; len > 0; --len) {
            value = value << 8 | b[offset] & 255;
            offset += pos;
        }

        return value;
    }


    /**
     * Only records the choice. applyFlashMode or the next capture sends it to the camera.
     */
    void setFlashEnabled(boolean enabled) {

        flashEnabled = enabled;
    }

    /**
     * Records the request first, so startPreview applies it even if no camera is open now. Returns
     * false when there is no camera, the device reports no flash mode, or anything throws. On
     * devices where isMorphoDevice is 1, it also sends LED powers through the vendor setFlashValue
     * method.
     */
    boolean setTorch(boolean enableTorch) {

        int iLed1;
        int iLed2;

        torchRequested = enableTorch;

        synchronized (cameraLock) {

            try {
                if (this.camera == null) {
                    return false;
                }

                Camera.Parameters p = getCameraParameters(camera);

                if (p == null || p.getFlashMode() == null) {
                    return false;
                }

                p.setFlashMode(enableTorch ? "torch" : "off");

                if (1 == engine.isMorphoDevice) {

                    if (enableTorch) {

                        // Get led levels
                        iLed1 = engine.GetInt32Parameter(MSCEngine$PrivateMorphoTabParam.MSC_MTAB_LED1_POWER.getValue());
                        iLed2 = engine.GetInt32Parameter(MSCEngine$PrivateMorphoTabParam.MSC_MTAB_LED2_POWER.getValue());

                        // deviceType 1 takes both powers from ledLevel, the last FN_LED value,
                        // which defaults to 255.
                        if (engine.deviceType == 1) {
                            iLed1 = ledLevel;
                            iLed2 = iLed1;
                        }
                        // If not set (-1), use default value
                        if (iLed1 == -1 || iLed2 == -1) {
                            if (engine.deviceType == 2) {
                                iLed2 = iLed1 = 110;
                            } else {
                                iLed2 = iLed1 = 255;
                            }
                            // ---- Exceptions
                            if (engine.deviceType == 16 ||
                                    engine.deviceType == 32) {
                                iLed1 = 0;
                            }
                        }

                    } else {
                        iLed1 = 0;
                        iLed2 = 0;
                    }

                    if (null == flashValueMethod) {
                        // Looked up lazily. If the lookup fails, the invoke below throws and
                        // setTorch returns false through the catch.
                        initFlashValueMethod();
                    }
                    flashValueMethod.invoke(p, iLed1, iLed2);
                }
                // The flash mode and, through the invoke, the LED powers travel in the same
                // Parameters object, so one apply sends both.
                applyParameters(this.camera, p);

                // The engine's torch status changes only after the parameters were applied without
                // an exception.
                engine.SetInt32Parameter(MSCEngine$PrivateCommonParam.MSC_TORCH_STATUS.getValue(), torchRequested ? 1 : 0);
                return true;

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    int getDefaultFactor() {
        return 1;
    }

    /**
     * Leaves camera null when opening fails, and callers check for that. Later camera errors are
     * passed to the engine through sendCameraError.
     */
    void openCamera(int cameraId) {
        try {
            camera = Camera.open(cameraId);
            camera.setErrorCallback(new Camera.ErrorCallback() {
                @Override
                public void onError(int error, Camera camera) {
                    if (engine != null)
                        engine.sendCameraError();
                }
            });
        } catch (Exception e) {
            camera = null;
        }
    }

    /**
     * led 1 or 2 sets one stored power and 0 sets both; other values change nothing. Values are
     * stored only if the sensor reflection lookup succeeded, and sent only if setFlashValue was
     * already found. The parameters are applied again in every case.
     */
    void setLedValues(int led, int value) {
        Camera.Parameters p = getCameraParameters(camera);
        if (setSensorParamsMethod != null) {
            if (led == 1) {
                ledPower1 = value;
            } else if (led == 2) {
                ledPower2 = value;
            } else if (led == 0) {
                ledPower1 = value;
                ledPower2 = value;
            }

            if (flashValueMethod != null) {
                Log.e("MSC", "invoke Led reflexion " + Long.toString(engine.getMSCHandle()));
                try {

                    flashValueMethod.invoke(p, ledPower1, ledPower2);

                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

                Log.e("MSC", "invoke Led reflection success " + Long.toString(engine.getMSCHandle()));
            }
        }

        applyParameters(camera, p);

    }

    protected boolean isPreviewReady() {

        return true;
    }

    void onSurfaceChanged() {
    }


    /**
     * Does nothing when the cached lock state already matches. Otherwise it makes up to five
     * attempts: set, apply, wait, and read "auto-exposure-lock" back, retrying while the reported
     * string differs from "true" or "false". Any exception ends the attempts. After five
     * mismatches it gives up, even though exposureLocked already holds the requested state.
     */
    void applyExposureLock(boolean exposureLock) {

        String expected = exposureLock ? "true" : "false";

        if (exposureLocked == exposureLock) {
            return; // nothing to do
        }

        int i = 0;
        while (i < 5) {
            try {
                Camera.Parameters p = getCameraParameters(camera);
                p.setAutoExposureLock(exposureLock);
                applyParameters(camera, p);
                exposureLocked = exposureLock;
                engine.sleepMs("setLockExposure_loop", -1);
                // ---- Retry until the camera reports the requested state
                if (!getCameraParameters(camera).get("auto-exposure-lock").equals(expected)) {
                    i++;
                    continue;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            break;
        }
    }


    /**
     * Stores the request even without a camera, and writes it only when the device supports the
     * lock and its current value differs. Returns true on every path, including failures.
     */
    boolean setExposureLock(boolean lock) {

        Log.i("MSC", "setLockExposure " + String.valueOf(lock));


        synchronized (cameraLock) {

            exposureLocked = lock;

            try {
                if (this.camera != null) {
                    Camera.Parameters e = getCameraParameters(camera);

                    if (e != null && e.isAutoExposureLockSupported()) {
                        if (e.getAutoExposureLock() != exposureLocked) {
                            e.setAutoExposureLock(exposureLocked);
                            this.applyParameters(this.camera, e);
                        }
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            return true;
        }
    }


    /**
     * Configures still capture and focus after the preview has started. On devices where
     * isMorphoDevice is 1, it sets sharpness and the picture format. A front camera gets infinity
     * or fixed focus. A back camera gets continuous autofocus where applicable, JPEG quality 100,
     * a chosen picture size, and macro or auto focus. Focus and metering areas come last. Any
     * exception ends the method silently.
     */
    void applyFocusStrategy() {

        try {
            Camera.Parameters p;
            Camera.Size s;
            String stillFormat;
            float ratio;
            int stillWanted;

            if (engine != null && 1 == engine.isMorphoDevice) {

                // For deviceType 1 this call reaches the FN-key branch of setCustomParam, which
                // ignores keys other than FN_Gain, FN_Shutter and FN_LED.
                setCustomParam("sharpness", 0);

                if (engine.deviceType == 128 ||
                        (32 == engine.deviceType && 135175 == engine.configId)) {

                    if (engine.deviceType == 128) {
                        setFocusArea(mediumArea);
                    }

                    stillFormat = engine.GetStringParameter(197898);
                    // RAW selects "yuv422sp" and anything else "jpeg", which decides whether the
                    // picture callback receives raw or decodable bytes.
                    setCustomParam("picture-format",
                            stillFormat != null && stillFormat.compareTo("RAW") == 0 ? "yuv422sp" : "jpeg");
                } else {
                    stillFormat = null;
                }
            } else {
                Log.e("MSC CU", "SetFocusStrategy MSC null or iMorphoTablet != 1");
                stillFormat = null;
            }

            p = getCameraParameters(camera);

            if (isFrontFacing()) {

                if (supportsFocusMode("infinity")) {
                    p.setFocusMode("infinity");
                } else if (supportsFocusMode(Camera.Parameters.FOCUS_MODE_FIXED)) {
                    p.setFocusMode(Camera.Parameters.FOCUS_MODE_FIXED);
                }

                if (engine.deviceType == 2 &&
                        (engine.configId == 139784 || engine.configId == 139783 || engine.configId == 139782
                                || engine.configId == 139521 || engine.configId == 139522 || engine.configId == 139523)) {
                    // For these configurations: the smallest 4:3 size whose area is at least
                    // 320x240 = 76,800 pixels.
                    s = chooseBestPictureSize(p, 320 * 240, 4.0f / 3.0f, -1, -1);
                    Log.i("TEST_RES_DPI", "picselected == " + s.width + " " + s.height + " ratio=" + (float) s.width / s.height);
                    p.setPictureSize(s.width, s.height);
                }
            } else {

                // These configurations use the frame-countdown capture path in the preview
                // callback instead of periodic autofocus.
                if (engine != null && engine.deviceType == 32 && engine.deviceVariant == 65537 &&
                        (engine.configId == 135170 || engine.configId == 135175)) {
                    continuousAutoFocus = false;
                } else {
                    continuousAutoFocus = true;
                }

                p.setJpegQuality(100);

                // For example, a 1920x1080 preview gives about 1.778. Without a preview size the
                // ratio stays 0, and then, unless a width is requested, no size passes the ratio
                // test and the largest one is used.
                ratio = 0;
                if (previewWidth > 0 && previewHeight > 0) {
                    ratio = (float) previewWidth / previewHeight;
                }
                p.getSupportedPictureSizes();

                int stillW;
                int stillH;
                if (1 == engine.isMorphoDevice) {
                    stillW = engine.GetInt32Parameter(MSCEngine$PrivateMorphoTabParam.MSC_STILL_W.getValue());
                    stillH = engine.GetInt32Parameter(MSCEngine$PrivateMorphoTabParam.MSC_STILL_H.getValue());
                } else {
                    stillW = -1;
                    stillH = -1;
                }

                // For example, a request of 4000x3000 gives a target area of 12,000,000 pixels.
                // Without a request the target stays -1.
                if (stillW != -1 && stillH != -1) {
                    stillWanted = stillW * stillH;
                    Log.i("TEST_RES_DPI", "Wantedres == " + stillW + "x" + stillH + "==" + stillWanted
                            + " ratio=" + (float) stillW / stillH + " wanted ratio =" + ratio);
                } else {
                    stillWanted = -1;
                }

                // ---- RAW still sizes
                if (1 == engine.isMorphoDevice &&
                        (engine.deviceType == 128 || engine.deviceType == 32 && engine.configId == 135175) &&
                        stillFormat != null && stillFormat.compareTo("RAW") == 0) {
                    if (engine.deviceType == 128) {
                        stillWanted = RAW_WIDTH_8M * RAW_HEIGHT_8M;
                        ratio = 4.0f / 3.0f;
                    }
                    if (engine.deviceType == 32 && engine.configId == 135175) {
                        stillWanted = RAW_WIDTH_13M * RAW_HEIGHT_13M;
                        ratio = 4.0f / 3.0f;
                    }
                }

                // ---- Default still size
                if (stillWanted == -1) {
                    stillWanted = 7941312;
                }

                if (engine != null) {

                    // ---- Read Focus Speed
                    focusFrameRate = engine.GetInt32Parameter(MSCEngine$PrivateCommonParam.MSC_CAMERA_FOCUS_FRAMERATE.getValue());

                    // --- Read focus area
                    int focusLeft = engine.GetInt32Parameter(197384);
                    int focusTop = engine.GetInt32Parameter(197385);
                    int focusWidth = engine.GetInt32Parameter(197386);
                    int focusHeight = engine.GetInt32Parameter(197387);

                    // All four must be set; a partial set keeps the previous rectangle.
                    if (focusLeft != -1 &&
                            focusTop != -1 &&
                            focusWidth != -1 &&
                            focusHeight != -1) {

                        areaLeft = focusLeft;
                        areaTop = focusTop;
                        areaWidth = focusWidth;
                        areaHeight = focusHeight;
                    }

                    Log.i("TEST_RES_DPI", "SelectPicSize(" + stillWanted + "," + ratio + "," + stillW + "," + stillH);

                    if (1 == engine.isMorphoDevice &&
                            32 == engine.deviceType &&
                            135175 == engine.configId) {
                        // This configuration always targets 3264x2448 = 7,990,272 pixels at 4:3,
                        // whatever still size was requested.
                        s = chooseBestPictureSize(p, 3264 * 2448, 4.0f / 3.0f, -1, -1);
                    } else {
                        s = chooseBestPictureSize(p, stillWanted, ratio, stillW, stillH);
                    }

                    Log.i("TEST_RES_DPI", "picselected == -1 " + s.width + " " + s.height + " ratio=" + (float) s.width / s.height);

                } else {
                    s = null;
                }

                // ---- Still size
                p.setPictureSize(s.width, s.height);

                // ---- Focus Mode
                if (4 == engine.deviceType ||
                        (32 == engine.deviceType && 135175 == engine.configId)) {

                    p.setFocusMode("macro");

                } else {
                    p.setFocusMode("auto");
                }
            }

            Log.e("MSC CU", "setFocusMode " + p.getFocusMode());

            // Picture size, quality and focus mode go in one apply. The area setters below each
            // fetch fresh parameters, so they build on this applied state.
            applyParameters(camera, p);

            if (engine.deviceType == 4) {

                setFocusArea(this.spotArea);
                setMeteringArea(this.spotArea);

                // deviceType 4 reads the parameters back and applies them once more after setting
                // its areas, ignoring any error.
                p = getCameraParameters(camera);
                try {
                    applyParameters(camera, p);
                } catch (Exception ignored) {
                }
            }
            if (engine.deviceType == 2) {

                setFocusArea(this.mediumArea);
                setMeteringArea(this.mediumArea);
            }

            if (32 == engine.deviceType && 135175 == engine.configId) {

                // Converts left, top, width and height into edges. The defaults give Rect(-700, 0,
                // 700, 900).
                Rect area = new Rect(areaLeft, areaTop, areaWidth + areaLeft, areaHeight + areaTop);
                setFocusArea(area);
                setMeteringArea(area);
                if (1 == engine.isMorphoDevice) {
                    setZslMode(true);
                }
            }

        } catch (Exception e) {
        }


    }

    /**
     * Sets one metering area with weight 1000, the highest weight Camera.Area allows. null clears
     * the areas. A device with no metering areas gets its parameters applied again unchanged, and
     * errors are only logged.
     */
    void setMeteringArea(Rect rect) {

        Camera.Parameters p = getCameraParameters(camera);

        try {

            if (rect != null) {

                // ---- Metering
                if (p.getMaxNumMeteringAreas() > 0) {

                    List<Camera.Area> fullArea = new ArrayList<Camera.Area>();
                    fullArea.clear();
                    fullArea.add(new Camera.Area(rect, 1000));
                    p.setMeteringAreas(fullArea);
                }
            }
            else {
                p.setMeteringAreas(null);
            }

            applyParameters(camera, p);

        } catch (Exception e) {

            Log.e("MSC", e.toString());
        }
    }

    /**
     * Same scheme as setMeteringArea, for focus areas: one area with weight 1000, null clears
     * them, and errors are logged.
     */
    void setFocusArea(Rect rect) {

        Camera.Parameters p = getCameraParameters(camera);

        try {

            if (rect != null) {

                // ---- Focus
                if (p.getMaxNumFocusAreas() > 0) {

                    List<Camera.Area> fullArea = new ArrayList<Camera.Area>();
                    fullArea.clear();
                    fullArea.add(new Camera.Area(rect, 1000));
                    p.setFocusAreas(fullArea);
                }
            }
            else {
                p.setFocusAreas(null);
            }

            applyParameters(camera, p);

        } catch (Exception e) {

            Log.e("MSC", e.toString());
        }
    }


    /**
     * Takes one of three routes. On deviceType 1 with isMorphoDevice 1, FN_ keys go to vendor
     * sensor parameters and other keys are ignored. Without the FN callback, the key is written as
     * a plain camera parameter. In FN callback mode, vendor exposure and LED commands are used,
     * and -1 reuses the stored value.
     */
    void setCustomParam(String key, int value) {

        Camera.Parameters p;

        if (1 == engine.isMorphoDevice && engine.deviceType == 1) {

            if (null == setSensorParamsMethod) {
                initSensorReflection();
            }

            if (key.compareTo("FN_Gain") == 0) {

                applySensorParams(517, value);
                return;

            } else if (key.compareTo("FN_Shutter") == 0) {

                // The shutter is sent as two bytes between the commands (260, 1) and (260, 0). For
                // example, 5000 = 0x1388 sends 0x88 = 136 to 515 and 0x13 = 19 to 514.
                applySensorParams(260, 1);
                byte part = (byte) (value & 0xFF);
                applySensorParams(515, (int) part & 0xFF);
                part = (byte) ((value >>> 8) & 0xFF);
                applySensorParams(514, (int) part & 0xFF);
                applySensorParams(260, 0);
                return;

            } else if (key.compareTo("FN_LED") != 0) {
                return;
            }

            setLedValues(0, value);
            Log.e("MSC", "enable torch Set led == " + value);
        }

        else if (!engine.useFnCallback) {

            try {
                p = getCameraParameters(camera);
                p.set(key, value);
                applyParameters(camera, p);
            } catch (Exception e) {
                return;
            }
            return;

        }

        else if (key.compareTo("FN_Gain") == 0) {

            if (value == -1) {
                value = gain;
            }
            setGainValue(value);
            gain = value;
            return;

        } else if (key.compareTo("FN_Shutter") == 0) {

            if (value == -1) {
                value = shutterSpeed;
            }
            setShutterSpeed(value);
            shutterSpeed = value;
            return;

        } else if (key.compareTo("FN_LED") == 0) {

            if (value == -1) {
                value = ledLevel;
            }
            // Zero turns the LED off and returns before ledLevel is updated, so a later -1
            // restores the last non-zero level.
            if (value == 0) {
                sendLedCommand(CameraUtils$FN_LEDMode.LED_OFF, 0);
                return;
            }
            sendLedCommand(CameraUtils$FN_LEDMode.LED_ON_TORCH, value);

        } else {
            return;
        }

        // Reached only by FN_LED with a non-zero level.
        ledLevel = value;
    }

    /**
     * Always writes a plain camera parameter, whatever the device, and swallows any failure.
     */
    void setCustomParam(String key, String value) {
        try {
            Camera.Parameters p = getCameraParameters(camera);
            p.set(key, value);
            applyParameters(camera, p);
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing until initCameraReflection has found the method. Otherwise it sends the mode's
     * id and the level.
     */
    private void sendLedCommand(CameraUtils$FN_LEDMode mode, int value)
    {
        if (null != ledControlMethod)
        {

            try
            {
                ledControlMethod.invoke(camera, mode.getModeId(), value);
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses getMethod, which finds public methods including inherited ones. The lookups run in
     * order, so a missing method leaves it and every later one null.
     */
    private void initCameraReflection()
    {
        Class<?> cameraClass = camera.getClass();

        Class<?> expControlArgs[] = new Class[2];
        expControlArgs[0] = int.class;
        expControlArgs[1] = float.class;

        Class<?> ledControlArgs[] = new Class[2];
        ledControlArgs[0] = int.class;
        ledControlArgs[1] = int.class;

        Class<?> callbackRegisterArgs[] = new Class[2];
        callbackRegisterArgs[0] = long.class;
        callbackRegisterArgs[1] = long.class;

        try
        {
            expControlMethod = cameraClass.getMethod("sendExpControlCommand", expControlArgs);
            ledControlMethod = cameraClass.getMethod("sendLEDControlCommand", ledControlArgs);
            nativeCallbackMethod = cameraClass.getMethod("registerNativePreviewCallback", callbackRegisterArgs);
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Registering passes the engine's direct callback and its handle. Unregistering passes 0 for
     * both, which releaseCamera does before stopping the preview.
     */
    private void registerNativeCallback(boolean register)
    {
        if (nativeCallbackMethod == null)
        {
            initCameraReflection();
        }


        if (null != nativeCallbackMethod)
        {
            try
            {

                if (register)
                {
                    Log.e("MSC", "FN_SetNativeCB " + Long.toString(engine.getMSCHandle()));
                    nativeCallbackMethod.invoke(camera, engine.GetFNDirectCallback(), engine.getMSCHandle());

                }
                else
                {
                    nativeCallbackMethod.invoke(camera, 0, 0);
                }
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * After each opening, command (1, 1) is sent before the first gain command (3, gain).
     */
    private void setGainValue(int gain)
    {
        if (null != expControlMethod)
        {
            try
            {
                if (!shutterInitialized)
                {
                    expControlMethod.invoke(camera, 1, 1);
                    shutterInitialized = true;
                }
                expControlMethod.invoke(camera, 3, gain);
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shares the one-time (1, 1) command with setGainValue, then sends (2, shutter).
     */
    private void setShutterSpeed(int shutter)
    {
        if (null != expControlMethod)
        {
            try
            {
                if (!shutterInitialized)
                {
                    expControlMethod.invoke(camera, 1, 1);
                    shutterInitialized = true;
                }
                expControlMethod.invoke(camera, 2, shutter);
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends command 5 with ten times the rate, for example 30 becomes 300.
     */
    private void setFrameRate(int frameRate)
    {
        if (null != expControlMethod)
        {
            try
            {
                expControlMethod.invoke(camera, 5, frameRate * 10);
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
        }
    }


    /**
     * Examples: clamp(5, -2, 2) is 2 and clamp(-7, -2, 2) is -2. If min exceeds max, the result is
     * min.
     */
    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }


    /**
     * Equal minimum and maximum mean the device reports no compensation range. The offset is used
     * as the new absolute index, not added to the current one: with a range of -12 to 12, an
     * offset of 20 sets 12.
     */
    void adjustExposureCompensation(int offset) {

        try {
            Camera.Parameters e = this.getCameraParameters(this.camera);
            int exposure = e.getExposureCompensation();
            int maxExposureCompensation = e.getMaxExposureCompensation();
            int minExposureCompensation = e.getMinExposureCompensation();
            if (minExposureCompensation == maxExposureCompensation) {
                Log.e("MSC", "setExposureCompensation not supported");
                return;
            }

            int expoCompClamped = clamp(offset, minExposureCompensation, maxExposureCompensation);

            Log.e("MSC", "adjustExposureCompensation offset=" + Integer.toString(offset) + " => ExpoComp = " + Integer.toString(expoCompClamped));
            e.setExposureCompensation(expoCompClamped);

            this.applyParameters(this.camera, e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Writes the "zsl" parameter as "on" or "off". Failures are printed and ignored.
     */
    void setZslMode(boolean zslMode) {

        String shootZsl;

        if (zslMode) {
            shootZsl = "on";
        } else {
            shootZsl = "off";
        }

        try {
            Camera.Parameters e = this.getCameraParameters(this.camera);

            e.set("zsl", shootZsl);
            this.applyParameters(this.camera, e);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Takes a picture and blocks until its EXIF camera info has been stored.
     */
    void takePictureSync() {

        // Starts with zero permits, so acquire blocks until the picture callback releases it.
        // Calling this on the thread that delivers camera callbacks would therefore block forever.
        final Semaphore haltLock = new Semaphore(0);
        this.camera.takePicture((Camera.ShutterCallback) null, (Camera.PictureCallback) null, new Camera.PictureCallback() {
            public void onPictureTaken(byte[] data, Camera camera) {

                CameraUtils$Exif exif = new CameraUtils$Exif(CameraUtils.this);
                exif.parse(data);
                // An exposure time of -1 means no EXIF values were found, and only availability 0
                // is reported. Otherwise the exposure is stored multiplied by 1000, so 0.01
                // becomes 10.0.
                if (exif.exposureTime != -1.0) {

                    engine.SetDoubleParameter(MSCEngine$PrivateCommonParam.MSC_CAMERA_INFO_APERTURE.getValue(), exif.fnumber);
                    engine.SetDoubleParameter(MSCEngine$PrivateCommonParam.MSC_CAMERA_INFO_SENSIBILITY.getValue(), exif.isoSpeedRating);
                    engine.SetDoubleParameter(MSCEngine$PrivateCommonParam.MSC_CAMERA_INFO_EXPOSURE_TIME.getValue(), exif.exposureTime * 1000.0);
                    engine.SetInt32Parameter(MSCEngine$PrivateCommonParam.MSC_CAMERA_INFO_AVAILABLE.getValue(), 1);
                } else {
                    engine.SetInt32Parameter(MSCEngine$PrivateCommonParam.MSC_CAMERA_INFO_AVAILABLE.getValue(), 0);
                }

                // Runs before release because takePicture stopped the preview.
                engine.cameraUtils.restartPreview();
                haltLock.release();

            }
        });

        try {
            haltLock.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    float getDefaultScale() {
        return 1.0F;
    }

    int getDefaultInt(int p) {
        return -1;
    }

    /**
     * Ignores its argument and returns -1.
     */
    float getFloatDefault(float defaultValue) {
        return -1.0F;
    }

    /**
     * Single place where parameters are read. With camera null the call throws
     * NullPointerException, which startPreview catches to reopen the camera.
     */
    Camera.Parameters getCameraParameters(Camera camera) {
        return camera.getParameters();
    }

    /**
     * Returns the supported size exactly equal to the engine's still width and height when both
     * are set. Otherwise it returns the smallest size that reaches targetArea, meets the minimum
     * width and height, and, when no width is wanted, has exactly the given ratio. If nothing
     * qualifies, it returns the largest size. A ratio of -1 is first replaced by the preview
     * ratio.
     */
    Camera.Size chooseBestPictureSize(Camera.Parameters p, int targetArea, float ratio, int wantedWidth, int wantedHeight) {

        if (previewWidth > 0 && previewHeight > 0 && ratio == -1.0F) {
            ratio = (float) previewWidth / previewHeight;
        }

        List<Camera.Size> sizes = p.getSupportedPictureSizes();
        int stillWidth = engine.GetInt32Parameter(MSCEngine$PrivateCommonParam.MSC_CAMERA_STILL_WIDTH.getValue());
        int stillHeight = engine.GetInt32Parameter(MSCEngine$PrivateCommonParam.MSC_CAMERA_STILL_HEIGHT.getValue());

        int index = 0;
        int candidate = -1;
        int maxArea = 0;
        int bestArea = 0;
        int maxIndex = 0;

        // Example: sizes 4160x3120, 3264x2448 and 1920x1080 with a target of 7,990,272 at 4:3. The
        // first size qualifies and becomes the candidate. The second has the same ratio, reaches
        // the target with a smaller area, and replaces it. The third is too small, so 3264x2448 is
        // returned.
        while (true) {
            if (index >= sizes.size()) {
                index = candidate;
                break;
            }

            Camera.Size size = sizes.get(index);
            int area = size.width * size.height;

            if (area > maxArea) {
                maxIndex = index;
                maxArea = area;
            }

            if (stillWidth != -1 && stillHeight != -1) {
                // ---- Exact still size requested
                if (size.width == stillWidth && size.height == stillHeight) {
                    Log.e("MSC", "Res found index = " + index);
                    // Leaves index on the match, so the fallback below is bypassed.
                    break;
                }
            } else if (area >= targetArea && (area < bestArea || bestArea == 0)
                    && (wantedWidth <= 0 || size.width >= wantedWidth)
                    && (wantedHeight <= 0 || size.height >= wantedHeight)
                    && (wantedWidth > 0 || (float) size.width / size.height == ratio)) {
                Log.i("TEST_RES_DPI", "possible pic == " + size.width + " " + size.height
                        + " ratio=" + (float) size.width / size.height);
                candidate = index;
                bestArea = area;
            }
            index++;
        }

        // ---- Fall back to the largest size
        return sizes.get(index == -1 ? maxIndex : index);
    }

    /**
     * Compares case-insensitively against the device's supported focus modes.
     */
    boolean supportsFocusMode(String mode) {
        for (String supported : this.getCameraParameters(this.camera).getSupportedFocusModes()) {
            if (mode.equalsIgnoreCase(supported)) {
                return true;
            }
        }
        return false;
    }

    String toHex(int i) {
        return Integer.toHexString(i).toUpperCase();
    }


    /**
     * Draws overlays for each device type, only when a surface view exists and activeFlags is
     * positive.
     */
    void dispatchFocusEvents() {

        // ---- Draw focus area
        if (engine.surfaceView != null) {

            if (engine.deviceType == 32 && engine.deviceVariant == 65537 &&
                    (engine.configId == 135170 || engine.configId == 135175) &&
                    engine.activeFlags > 0) {

                Rect area = new Rect(areaLeft, areaTop, areaWidth + areaLeft, areaHeight + areaTop);
                engine.surfaceView.overlay.drawFocusRect(area);
            }

            if (16 == engine.deviceType
                    && engine.previewType == MSCEngine$TypePreview.SURFACE
                    && engine.activeFlags > 0) {

                engine.surfaceView.overlay.drawGuides();
            }

            // Record frame for deviceType 256, or for 64 when the variant equals the
            // MSC_PRESET_RECORD profile value.
            if ((256 == engine.deviceType ||
                    (64 == engine.deviceType && engine.deviceVariant == MSCEngine$PrivateProfile.MSC_PRESET_RECORD.getValue()))
                    && engine.previewType == MSCEngine$TypePreview.SURFACE
                    && engine.activeFlags > 0) {

                engine.surfaceView.overlay.drawRecordFrame();
            }

            if (128 == engine.deviceType &&
                    engine.previewType == MSCEngine$TypePreview.SURFACE &&
                    engine.activeFlags > 0) {

                Rect area = new Rect(-400, -400, 400, 400);

                engine.surfaceView.overlay.drawArea(area);
            }
        }
    }

    void onSizeChanged(int w, int h) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    /**
     * Every parameter change goes through here. Camera.setParameters throws a RuntimeException
     * when the driver rejects a value, so callers catch it.
     */
    void applyParameters(Camera mCamera, Camera.Parameters p) {

        mCamera.setParameters(p);

    }

    /**
     * Calls setSensorParams(cameraId, type, value, 0) on a fresh Parameters object and applies it.
     * Without the method, the parameters are applied again unchanged.
     */
    void applySensorParams(int iType, int iValue) {
        Camera.Parameters p = getCameraParameters(camera);

        if (null != setSensorParamsMethod) {
            Log.e("MSC", "invoke reflection " + Long.toString(engine.getMSCHandle()));
            try {

                setSensorParamsMethod.invoke(p, cameraId, iType, iValue, 0);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            Log.e("MSC", "invoke reflection success " + Long.toString(engine.getMSCHandle()));
        }
        applyParameters(camera, p);
    }

    /**
     * Stays null on devices whose Parameters class has no public setFlashValue(int, int).
     */
    private void initFlashValueMethod()
    {
        Camera.Parameters p = getCameraParameters(camera);

        Class<?> paramsClass = p.getClass();

        Class<?> ledControlArgs[] = new Class[2];
        ledControlArgs[0] = int.class;
        ledControlArgs[1] = int.class;

        try
        {
            flashValueMethod = paramsClass.getMethod("setFlashValue", ledControlArgs);
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * If setSensorParams is missing, getInt is not looked up either, and the exception is only
     * printed.
     */
    private void initSensorReflection()
    {
        Log.e("MSC", "createMorphoTabletteV2ReflectionMethods " + Long.toString(engine.getMSCHandle()));
        try
        {
            Camera.Parameters p = getCameraParameters(camera);

            Class<?> paramsClass = p.getClass();

            Class<?> setSensorParamsArgs[] = new Class[4];
            setSensorParamsArgs[0] = int.class;
            setSensorParamsArgs[1] = int.class;
            setSensorParamsArgs[2] = int.class;
            setSensorParamsArgs[3] = int.class;

            Class<?> getIntArgs[] = new Class[1];
            getIntArgs[0] = String.class;

            setSensorParamsMethod = paramsClass.getMethod("setSensorParams", setSensorParamsArgs);
            getIntMethod = paramsClass.getMethod("getInt", getIntArgs);

        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        Log.e("MSC", "createMorphoTabletteV2ReflectionMethods succeded " + Long.toString(engine.getMSCHandle()));
    }

    boolean isCameraOpen() {
        return this.camera != null;
    }

    // ---- Camera select
    boolean selectCamera(int type) {

        SurfaceHolder surfaceHolder = this.getPreviewHolder();
        if (13 == type) {

            cameraId = type;
        } else {


            // ---- First time
            if (cameraInfos == null) {
                cameraInfos = new ArrayList();
                // Enumeration opens each camera in turn, so the current camera is released first.
                this.releaseCamera();

                for (int localCameraId = 0; localCameraId < Camera.getNumberOfCameras(); ++localCameraId) {
                    try {
                        CameraUtils$camerainfo info = new CameraUtils$camerainfo(this);
                        info.iNum = localCameraId;
                        // A camera that fails to open leaves camera null, the next line throws,
                        // and the catch skips that camera.
                        this.openCamera(localCameraId);
                        info.fMaxFocusLength = this.getCameraParameters(this.camera).getFocalLength();
                        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                        Camera.getCameraInfo(localCameraId, cameraInfo);
                        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            info.iType = 1;
                        } else {
                            info.iType = 2;
                        }

                        cameraInfos.add(info);

                        this.releaseCamera();
                    } catch (Exception ignored) {

                    }
                }
            }

            // ---- Search retrieved info about cameras, longest focal length wins
            int i = -1;
            float foclen = -1F;

            for (int j = 0; j < cameraInfos.size(); ++j) {
                CameraUtils$camerainfo cameraInfo = (CameraUtils$camerainfo) cameraInfos.get(j);
                // Example: back cameras with focal lengths 4.0 and 6.0 give the 6.0 one. Because
                // the comparison is strict, the earlier camera wins a tie.
                if (cameraInfo.iType == type &&
                        (i == -1 || cameraInfo.fMaxFocusLength > foclen)) {

                    i = cameraInfo.iNum;
                    foclen = cameraInfo.fMaxFocusLength;
                }
            }

            cameraId = i;

        }

        if (engine.previewState == MSCEngine$StatePreview.STARTED) {

            this.releaseCamera();
            this.startPreview();
        }

        if (engine.surfaceView != null) {

            // Hands the preview holder, read before any release, back to the view's callback.
            engine.surfaceView.previewHolderCallback.setSurfaceHolder(surfaceHolder);
        }

        return true;
    }

    /**
     * Returns -1000 without a camera and 0 otherwise. The torch is switched off and on so its
     * parameters are sent again after the restart.
     */
    int restartPreview() {

        Camera camera = this.camera;
        if (camera == null) {
            return -1000;
        }

        camera.startPreview();

        // force torch
        if (this.torchRequested) {
            this.setTorch(false);
            this.setTorch(true);
        }

        // An autofocus started before the capture may never report back, so clearing the flag lets
        // the periodic cycle start again.
        this.focusBusy = false;

        return 0;
    }

    /**
     * Null for texture previews or when no surface view exists. startPreview then attaches no
     * display.
     */
    SurfaceHolder getPreviewHolder() {

        SurfaceHolder surfaceHolder = null;

        if (engine != null) {
            if (engine.previewType == MSCEngine$TypePreview.SURFACE &&
                    engine.surfaceView != null) {

                surfaceHolder = engine.surfaceView.getCameraPreview().getHolder();
            }
        }

        return surfaceHolder;
    }

    /**
     * Always reopens cameraId, then sets callbacks, the display, preview size, format and rate. It
     * starts the preview, then restores torch and flash and applies the focus strategy. Returns 0,
     * or -1000 when the camera cannot be opened or the texture cannot be attached.
     */
    int startPreview() {
        SurfaceHolder surfaceHolder = this.getPreviewHolder();
        this.focusBusy = false;

        // ---- Open-select camera
        releaseCamera();
        this.openCamera(this.cameraId);
        if (this.camera == null) {
            return -1000;
        }

        // In FN mode the native callback receives frames, and no Java preview callback is set, so
        // onPreviewFrame does not run.
        if (engine.useFnCallback) {
            if (!bufferAllocated) {
                this.camera.addCallbackBuffer(new byte[3110400]);
                this.camera.addCallbackBuffer(new byte[3110400]);
                bufferAllocated = true;
            }
            registerNativeCallback(true);

        } else if (useCallbackBuffers) {
            // Eleven buffers are queued up front. The callback then queues one new buffer per
            // frame, so the count stays constant.
            this.camera.addCallbackBuffer(new byte[3110400]);
            this.camera.addCallbackBuffer(new byte[3110400]);
            this.camera.addCallbackBuffer(new byte[3110400]);
            this.camera.addCallbackBuffer(new byte[3110400]);
            this.camera.addCallbackBuffer(new byte[3110400]);
            this.camera.addCallbackBuffer(new byte[3110400]);
            this.camera.addCallbackBuffer(new byte[3110400]);
            this.camera.addCallbackBuffer(new byte[3110400]);
            this.camera.addCallbackBuffer(new byte[3110400]);
            this.camera.addCallbackBuffer(new byte[3110400]);
            this.camera.addCallbackBuffer(new byte[3110400]);
            this.camera.setPreviewCallbackWithBuffer(previewCallback);
        } else {
            this.camera.setPreviewCallback(previewCallback);
        }

        // ---- Preview display
        if (engine.previewType == MSCEngine$TypePreview.TEXTURE) {

            if (previewTexture == null) {
                // ---- create one texture
                previewTexture = new SurfaceTexture(1);
                ownsTexture = true;
            }

            try {
                this.camera.setPreviewTexture(previewTexture);
            } catch (IOException e) {
                e.printStackTrace();
                return -1000;
            }
        } else if (surfaceHolder != null) {
            try {
                this.camera.setPreviewDisplay(surfaceHolder);
                if (engine.surfaceView != null) {

                    engine.surfaceView.previewHolderCallback.setSurfaceHolder(surfaceHolder);
                    engine.surfaceView.onPreviewDisplaySet();
                }
            } catch (Exception e) {
                Log.e("MSC", e.toString());
            }
        }

        // ---- Retrieve white balance values
        if (engine.deviceType == 32 && engine.configId == 135175) {
            logWhiteBalance();
        }

        // If reading the parameters throws NullPointerException, the camera is reopened once. A
        // second failure returns -1000.
        Camera.Parameters p;
        try {
            p = getCameraParameters(this.camera);
        } catch (NullPointerException n) {

            // ---- Reopen the camera once if the parameters are not available
            this.openCamera(this.cameraId);
            if (this.camera == null) {
                return -1000;
            }
            p = getCameraParameters(this.camera);
        }

        // ---- Face detection
        if (p.getMaxNumDetectedFaces() > 0) {
            faceDetected = true;
        }

        List<Camera.Size> previewSizes = p.getSupportedPreviewSizes();

        // ---- Larger supported preview
        int maxRes = 2177280;

        if (engine != null) {
            if (engine.deviceType == 2) {
                maxRes = 1280 * 720;
            }
        }

        if (cameraId == 13) {
            maxRes = 1280 * 720;
        }

        Log.i("MSC_PREVIEW", "Available preview sizes");
        int maxFound = 0;
        int idx = 0;
        for (int i = 0; i < previewSizes.size(); ++i) {
            Log.i("MSC_PREVIEW", "preview " + i + " = " + previewSizes.get(i).width + "x" + previewSizes.get(i).height);

            int area = previewSizes.get(i).width * previewSizes.get(i).height;

            // If no size fits, idx stays 0 and the first listed size is used.
            if (area <= maxRes && area > maxFound) {
                idx = i;
                maxFound = area;
            }
        }

        Log.i("MSC_PREVIEW", "max res = " + maxFound);
        Log.i("MSC_PREVIEW", "selected idx = " + idx);
        Log.i("MSC_PREVIEW", "selected size = " + previewSizes.get(idx).width + "x" + previewSizes.get(idx).height);

        // ---- Preview size (camera feed size)
        Camera.Size size = previewSizes.get(idx);
        previewWidth = size.width;
        previewHeight = size.height;

        // In FN mode the preview is forced to 1080x1920 whatever was chosen above, and the rate
        // comes from the engine's custom FPS.
        if (engine.useFnCallback)
        {
            int fps = engine.GetInt32Parameter(MSCEngine$PrivateCustomParam.MSC_CUSTOM_FPS.getValue());

            previewWidth = 1080;
            previewHeight = 1920;

            Log.e("MSC", String.format("MSC fps=%d", fps));

            p.setPreviewFrameRate(fps);

            if (null == expControlMethod) {
                initCameraReflection();
            }
        }

        // ---- Preview frequency limitation
        if (64 == engine.deviceType || 2 == engine.deviceType)
        {
            p.setPreviewFrameRate(15);
        }

        // ---- Set preview size (camera feed size)
        p.setPreviewSize(previewWidth, previewHeight);

        if (engine.deviceType == 1 && engine.isMorphoDevice == 1) {

            p.set("preview-format", "nv12-venus");
            p.setPreviewFormat(ImageFormat.NV21);
            p.set("preview-frame-rate", 10);
            p.setAutoExposureLock(true);

            if (null == setSensorParamsMethod) {
                // Looked up here so that the FN_ keys in setCustomParam can reach the sensor.
                initSensorReflection();
            }
        }

        if (!engine.useFnCallback) {
            p.setPreviewFormat(ImageFormat.NV21);
        }

        // ---- Apply parameters here
        try {
            // A rejected parameter set is printed, and the preview still starts with the camera's
            // current values.
            this.applyParameters(this.camera, p);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For camera 13 these values go through setCustomParam, which writes them as plain
        // parameters only when the device is not deviceType 1 with isMorphoDevice 1 and FN mode is
        // off.
        if (cameraId == 13) {
            setCustomParam("contrast", 0);
            setCustomParam("sharpness", 0);
            setCustomParam("saturation", 0);
            setCustomParam("brightness", 0);

            setCustomParam("gain", 2);
            setCustomParam("pulse-width", 160);
            setCustomParam("pulse-delay", 0);
            setCustomParam("shutterspeed", 8);

            setCustomParam("dac", 500);
        }

        // ---- Set rotation
        if (MSCEngine$TypePreview.TEXTURE == engine.previewType && !ownsTexture) {
            updateDisplayRotation();
            applyDisplayOrientation();
        }

        // ---- Start preview
        this.camera.startPreview();

        // ---- Set frame rate after preview
        if (engine.useFnCallback) {
            setFrameRate(engine.GetInt32Parameter(MSCEngine$PrivateCustomParam.MSC_CUSTOM_FPS.getValue()));
        }

        // ---- Restart torch if necessary
        setTorch(torchRequested);
        this.setFlashEnabled(flashEnabled);
        if (!torchRequested) {
            applyFlashMode();
        }
        // Runs last because it needs the open camera and the preview size to compute the picture
        // ratio.
        this.applyFocusStrategy();
        engine.previewState = MSCEngine$StatePreview.STARTED;
        engine.sendPreviewStatus(0);
        return 0;
    }

    /**
     * Writes "on" or "off" from flashEnabled when the device reports a flash mode. Returns true on
     * every path, including exceptions.
     */
    boolean applyFlashMode() {
        try {
            Camera camera = this.camera;
            if (camera != null) {
                Camera.Parameters p = getCameraParameters(camera);
                if (p != null && p.getFlashMode() != null) {
                    p.setFlashMode(flashEnabled ? "on" : "off");
                    applyParameters(this.camera, p);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Unregisters the frame callback before stopping and releasing, then resets the per-opening
     * flags. On an exception the camera reference is still cleared and an owned texture dropped.
     */
    void releaseCamera() {

        // The rotation is recomputed for the next opening, which also sets the mirror flag.
        this.frameRotation = -1;

        try {

            if (this.camera != null) {

                if (engine.useFnCallback) {
                    registerNativeCallback(false);
                } else {
                    this.camera.setPreviewCallback((Camera.PreviewCallback) null);
                }

                this.camera.stopPreview();
                this.camera.release();
            }
            // These resets make the next opening add its FN buffers and send the (1, 1) exposure
            // command again.
            bufferAllocated = false;

            shutterInitialized = false;

            this.camera = null;

            if (ownsTexture) {
                previewTexture = null;
                ownsTexture = false;
            }

        } catch (Exception e) {

            this.camera = null;

            if (ownsTexture) {
                previewTexture = null;
                ownsTexture = false;
            }
        }
    }

    /** The camera API in use: 1 for android.hardware.Camera (CameraUtils2 uses camera2). */
    int getNumCameras() {
        return 1;
    }

    int getPreviewWidth() {

        return this.previewWidth;
    }

    int getPreviewHeight() {

        return this.previewHeight;
    }

    void onParamChanged(int paramId) {
    }


    /**
     * Returns false when getCameraInfo throws, for example for an id such as -1 with no camera.
     */
    boolean isBackFacing() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(cameraId, info);
        } catch (Exception e) {
            return false;
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            return true;
        } else {
            return false;
        }
    }

    boolean isFrontFacing() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(cameraId, info);
        } catch (Exception e) {
            return false;
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Errors, such as a missing camera, are ignored.
     */
    void applyDisplayOrientation() {

        try {
            camera.setDisplayOrientation(displayOrientation);
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores the display orientation and derives the frame rotation. Example, back sensor 90 on an
     * upright display: compute gives 90, so displayOrientation is 90 and frameRotation is 270.
     * Example, front sensor 270: compute gives 90, and frameRotation is 90 and mirrored.
     */
    void updateDisplayRotation() {

        try {
            int iOrientation = computeDisplayRotation();

            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            this.displayOrientation = iOrientation;

            if (cameraInfo.facing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
                iOrientation = (360 - iOrientation) % 360;
                this.mirrored = false;
            } else {
                this.mirrored = true;
            }

            this.frameRotation = iOrientation;

        } catch (Exception ignored) {
            this.mirrored = true;
            this.frameRotation = 0;
        }
    }

    /**
     * Needs engine.context to be an Activity for the display rotation. Example, back sensor 90
     * with ROTATION_90: (90 - 90 + 360) % 360 = 0. Example, front sensor 270 with ROTATION_0: 270,
     * then (360 - 270) % 360 = 90. Returns 0 if getCameraInfo throws.
     */
    int computeDisplayRotation() {

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(cameraId, cameraInfo);
        } catch (Exception e) {
            return 0;
        }

        int rotation = ((Activity) engine.context).getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;

        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        int iOrientation = cameraInfo.orientation;

        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            iOrientation = (iOrientation + degrees) % 360;
            iOrientation = (360 - iOrientation) % 360; // compensate the mirror
        } else { // back-facing
            iOrientation = (iOrientation - degrees + 360) % 360;
        }

        return iOrientation;
    }


    /**
     * Maps image types 1 to 6 to their label strings; any other value gives "UNKNOWN".
     */
    public String getImageType(int imageType) {

        if (imageType == 1) {
            return "MSC_DOC_IMAGE_TYPE_VIS";
        } else if (imageType == 2) {
            return "MSC_DOC_IMAGE_TYPE_UV";
        } else if (imageType == 3) {
            return "MSC_DOC_IMAGE_TYPE_UV_OFF";
        } else if (imageType == 4) {
            return "MSC_DOC_IMAGE_TYPE_REG_FIRST";
        } else if (imageType == 5) {
            return "MSC_DOC_IMAGE_TYPE_REG_UV";
        } else if (imageType == 6) {
            return "MSC_DOC_IMAGE_TYPE_REG_OFF";
        } else {
            return "UNKNOWN";
        }
    }

    /**
     * Writes the address, sensor id and read flag 1, applies them, then returns the integer the
     * camera reports under set-sensor-params. Each read costs one apply and one fetch.
     */
    public int readRegister(int reg) {

        Camera.Parameters e = this.getCameraParameters(this.camera);

        e.set("set-sensor-params-addr", reg);
        e.set("set-sensor-id", this.cameraId);
        e.set("set-sensor-params-readorwrite", 1);
        this.applyParameters(camera, e);
        Camera.Parameters profile = getCameraParameters(this.camera);
        return profile.getInt(KEY_SET_SENSOR_PARAMS);
    }

    /**
     * Same keys as readRegister, with the value included and read-or-write flag 0.
     */
    public void writeRegister(int reg, int value) {

        Camera.Parameters e = this.getCameraParameters(this.camera);

        e.set("set-sensor-params-addr", reg);
        e.set(KEY_SET_SENSOR_PARAMS, value);
        e.set("set-sensor-id", this.cameraId);
        e.set("set-sensor-params-readorwrite", 0);
        this.applyParameters(camera, e);
    }

    /**
     * Acts only for deviceType 32 with configId 135175. "DEBUG" writes the engine's exposure and
     * gain register parameters, "AUTO" writes the saved values, and -1 skips a register. The sleep
     * follows any mode string for this configuration.
     */
    public void writeRegisters(String mode) {

        if (32 == engine.deviceType && 135175 == engine.configId) {

            if (mode.equals("DEBUG")) {
                int expo = engine.GetInt32Parameter(MSCEngine$PrivateMorphoTabParam.MSC_MOVE_REG_EXPO.getValue());
                if (expo != -1) {
                    writeRegister(reg202, expo);
                }
                int regGain = engine.GetInt32Parameter(MSCEngine$PrivateMorphoTabParam.MSC_MOVE_REG_GAIN.getValue());
                if (regGain != -1) {
                    writeRegister(reg204, regGain);
                }
            } else if (mode.equals("AUTO")) {
                if (value202 != -1) {
                    writeRegister(reg202, value202);
                }
                if (value204 != -1) {
                    writeRegister(reg204, value204);
                }
            }
            engine.sleepMs("writeRegisters", -1);
        }
    }

    /**
     * Example: register 0x40000202 reading 500 gives "_40000202x1F4", in uppercase hex.
     */
    String formatRegister(int register) {

        return "_" + this.toHex(register) + "x" + this.toHex(this.readRegister(register));
    }

    /**
     * Dumps 32 register reads, two first and then thirty through formatRegister, each one a
     * parameter round trip. It adds the engine sleep value and stores the string in MSC_MOVE_INFO.
     */
    public void readRegisters() {

        Camera.Parameters profile = getCameraParameters(this.camera);
        profile.get("zsl");
        profile.get("auto-exposure-lock");

        String info =
                "_202x" + this.toHex(this.readRegister(reg202))
                        + "_204x" + this.toHex(this.readRegister(reg204));


        info += "dump";

        info += formatRegister(0x40000080);
        info += formatRegister(0x40000084);
        info += formatRegister(0x40000086);
        info += formatRegister(reg200);
        info += formatRegister(reg202);
        info += formatRegister(reg204);
        info += formatRegister(0x40000206);
        info += formatRegister(0x40000208);
        info += formatRegister(0x4000020a);
        info += formatRegister(0x4000020c);
        info += formatRegister(0x4000020e);
        info += formatRegister(0x40000210);
        info += formatRegister(0x40000212);
        info += formatRegister(0x40000214);
        info += formatRegister(0x4000021c);
        info += formatRegister(0x4000021e);
        info += formatRegister(0x40000300);
        info += formatRegister(0x40000306);
        info += formatRegister(0x40000308);
        info += formatRegister(0x4000030a);
        info += formatRegister(0x4000030c);
        info += formatRegister(0x4000030e);
        info += formatRegister(0x40000340);
        info += formatRegister(0x40000342);
        info += formatRegister(0x40000b00);
        info += formatRegister(0x40000b01);
        info += formatRegister(0x40000b04);
        info += formatRegister(0x40000b05);
        info += formatRegister(0x40000b08);
        info += formatRegister(0x40003076);

        info += "_sleep=" + Integer.toString(engine.GetInt32Parameter(MSCEngine$PrivateMorphoTabParam.MSC_MOVE_SLEEP.getValue()));

        engine.SetStringParameter(MSCEngine$PrivateMorphoTabParam.MSC_MOVE_INFO.getValue(), info);
    }

    void onZoomChanged(int z) {

    }

    /**
     * Starts a one-shot autofocus with no callback, except in continuous modes.
     */
    void triggerAutoFocus() {

        Camera camera = this.camera;
        if (camera != null) {

            String focusMode = getCameraParameters(camera).getFocusMode();

            // ---- Continuous modes focus by themselves
            if (!focusMode.equalsIgnoreCase("continuous-picture") &&
                    !focusMode.equalsIgnoreCase("continuous-video")) {

                camera.autoFocus(null);
            }
        }
    }


    void onFrameStart(int n) {
    }

    void onReset() {
    }

    void logWhiteBalance() {

        Camera.Parameters parameters = getCameraParameters(camera);

        int minExposureCompensation = parameters.getMinExposureCompensation();
        int maxExposureCompensation = parameters.getMaxExposureCompensation();
        float stepExposureCompensation = parameters.getExposureCompensationStep();

        List<String> whiteBalanceModes = parameters.getSupportedWhiteBalance();

        String list = "";

        // Each mode gets a trailing separator, so auto and daylight give "auto, daylight, ".
        for (String s : whiteBalanceModes) {
            list += s + ", ";
        }

    }

}
