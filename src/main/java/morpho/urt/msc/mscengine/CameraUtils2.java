/*
 * Drives a camera through the camera2 API on behalf of an MSCEngine. It picks a device by facing,
 * sizes a YUV stream for preview frames and a JPEG stream for stills, opens the device and runs a
 * repeating preview request. Each YUV frame goes to engine.previewCallback2 and each JPEG goes to
 * engine.pushImage. Capture results keep the latest sensitivity, exposure, focal length and AF
 * state, which feed takePictureSync and isPreviewReady. startPreview must run first: it creates
 * the background thread, then chooseCamera builds the readers, then openCamera opens the device,
 * whose onOpened callback builds the session. releaseCamera undoes this in reverse.
 */
package morpho.urt.msc.mscengine;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraUtils2 extends CameraUtils {
    /**
     * Because this is true, the null check on the surface texture in initSensorReflection never
     * throws.
     */
    private static final boolean assertionsOff = true;
    /**
     * Filled by setShutterSpeed from the chosen camera's CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES.
     */
    Range[] fpsRanges;
    /**
     * Index of the first range in fpsRanges whose upper bound is 15, or -1 when none has it; in
     * that case onConfigured leaves the preview FPS range to the template.
     */
    int fpsRangeIndex;
    /**
     * Active array width divided by preview width, so preview coordinates can be turned into
     * sensor coordinates for metering. For a 4000x3000 active array and a 1920x1080 preview,
     * scaleX is about 2.08 and scaleY about 2.78.
     */
    float scaleX;
    float scaleY;
    /**
     * Set in onOpened and cleared on disconnect, error or closeCamera; isCameraOpen reports
     * whether it is non-null.
     */
    CameraDevice cameraDevice;
    /**
     * One builder shared by preview, focus, exposure and torch changes. Each change mutates it and
     * resubmits, so settings add up across calls until something overwrites them.
     */
    CaptureRequest.Builder previewRequestBuilder;
    /**
     * Null until capturePicture runs. setShutterSpeed registers both reader listeners on it and
     * openCamera passes it to the manager, so startPreview creates it before either of them runs.
     */
    Handler backgroundHandler;
    private HandlerThread backgroundThread;
    /**
     * Holds up to two YUV_420_888 frames at the preview size; its surface is a target of every
     * preview request.
     */
    private ImageReader yuvImageReader;
    /**
     * Holds one JPEG at a time; it is an output of the session but only onSurfaceChanged's still
     * request targets it.
     */
    private ImageReader jpegImageReader;
    private Size previewSize;
    CameraCaptureSession captureSession;
    /**
     * Last built repeating request. jpegImageListener resubmits it to resume preview after a
     * still. Within this class it is rebuilt only by onConfigured, getFloatDefault, getDefaultInt
     * and setExposureLock.
     */
    CaptureRequest previewRequest;
    /**
     * Read from CONTROL_MAX_REGIONS_AF by computeDisplayRotation; onZoomChanged caps the number of
     * focus regions at this value when its argument is 0.
     */
    private int maxAfRegions = 0;
    private boolean hasManualSensor = false;
    /**
     * Exposure range in nanoseconds; read only when the camera reports the MANUAL_SENSOR
     * capability, otherwise left at its previous value.
     */
    private Range exposureTimeRange = null;
    private Range sensitivityRange = null;
    /**
     * Set by selectCamera. 1 makes isFrontFacing true and skips back-facing lenses in
     * setShutterSpeed; 2 makes isBackFacing true and skips front-facing lenses; 0 accepts the
     * first camera listed.
     */
    private int cameraFacing = 0;
    /**
     * Id of the camera chosen by setShutterSpeed; computeDisplayRotation reads its
     * characteristics, so it is assigned before updateDisplayRotation runs.
     */
    private String cameraId2 = null;
    /**
     * Width over height of the sensor pixel array, returned by getDefaultScale; for a 4032x3024
     * array it is about 1.333.
     */
    private float aspectRatio = 1.0f;
    /**
     * Latest sensitivity, exposure time in nanoseconds and focal length from capture results,
     * which takePictureSync hands to the engine.
     */
    int sensitivity = 0;
    long exposureTime = 0;
    float focalLength = 0.0f;
    /**
     * Set to 1 when a capture result lacks a needed key or session configuration fails; while it
     * is 1, takePictureSync reports the camera info as unavailable.
     */
    int cameraError = 0;
    /**
     * Surface rotation constant (0 to 3) of the default display, refreshed by
     * computeDisplayRotation and used by onSizeChanged.
     */
    private int displayRotation = 0;
    /**
     * One permit. openCamera takes it and a device state callback (or the failed call) hands it
     * back, and closeCamera takes it to wait out an open in progress.
     */
    Semaphore cameraLock2 = new Semaphore(1);
    /**
     * True while an open holds the permit, so it is handed back once: openCamera's failure and the
     * device callbacks can both report the same failed open.
     */
    private final AtomicBoolean openHoldsLock = new AtomicBoolean(false);
    /**
     * Preview pixel budget used when cameraFacing is 1, here 1280x720 = 921600; onFrameStart can
     * replace it.
     */
    int previewPixelLimit = 921600;
    /**
     * Budget for other facings, here 1920x1080 = 2073600; onParamChanged and onFrameStart can
     * replace it. Changes apply at the next setShutterSpeed.
     */
    int picturePixelLimit = 2073600;
    /**
     * Pixel budget handed to chooseSize for the JPEG reader.
     */
    int jpegPixelLimit = 7941312;
    /**
     * isPreviewReady returns its negation. onZoomChanged clears it, while onReset and any AF state
     * other than ACTIVE_SCAN or INACTIVE set it.
     */
    boolean focusPending2 = false;
    /**
     * CaptureResult AF state of the latest result, and the one before it; both are -1 until the
     * first result arrives or after onReset.
     */
    int afState = -1;
    int previousAfState = -1;
    private int focusFrameCount = 0;
    /**
     * Id returned by setShutterSpeed and opened by openCamera; null when no camera passed the
     * facing filter or the lookup failed.
     */
    private String selectedCameraId = null;
    /**
     * Registered by startPreview when the texture view is not yet available, so the camera is set
     * up and opened once a surface exists.
     */
    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override // android.view.TextureView.SurfaceTextureListener
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            // chooseCamera ignores the size, so this rebuilds the readers for the camera
            // selection. Only openCamera uses the view size, through onSizeChanged.
            CameraUtils2.this.chooseCamera(width, height);
            CameraUtils2.this.openCamera(width, height);
        }

        @Override // android.view.TextureView.SurfaceTextureListener
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            CameraUtils2.this.onSizeChanged(width, height);
        }

        @Override // android.view.TextureView.SurfaceTextureListener
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // Returning true lets the view release the SurfaceTexture itself after this call.
            return true;
        }

        @Override // android.view.TextureView.SurfaceTextureListener
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };
    /**
     * Receives the asynchronous result of manager.openCamera on the background thread. Every path
     * gives back the open permit through releaseOpenLock.
     */
    private final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        @Override // android.hardware.camera2.CameraDevice.StateCallback
        public void onOpened(CameraDevice cameraDevice) {
            CameraUtils2.this.cameraDevice = cameraDevice;
            // The session needs a surface to draw on, so it is built only when there is a surface
            // view or the engine supplies its own texture.
            if (CameraUtils2.this.engine.surfaceView != null || MSCEngine$TypePreview.TEXTURE == CameraUtils2.this.engine.previewType) {
                CameraUtils2.this.initSensorReflection();
            }
            // The permit is returned only after the session request has been made, so a
            // closeCamera waiting on it cannot close the device between those steps.
            CameraUtils2.this.releaseOpenLock();
        }

        @Override // android.hardware.camera2.CameraDevice.StateCallback
        public void onDisconnected(CameraDevice cameraDevice) {
            CameraUtils2.this.releaseOpenLock();
            cameraDevice.close();
            CameraUtils2.this.cameraDevice = null;
        }

        @Override // android.hardware.camera2.CameraDevice.StateCallback
        public void onError(CameraDevice cameraDevice, int error) {
            CameraUtils2.this.releaseOpenLock();
            cameraDevice.close();
            CameraUtils2.this.cameraDevice = null;
        }
    };
    /**
     * Runs on the background thread for each still produced by onSurfaceChanged.
     */
    private final ImageReader.OnImageAvailableListener jpegImageListener = new ImageReader.OnImageAvailableListener() {
        @Override // android.media.ImageReader.OnImageAvailableListener
        public void onImageAvailable(ImageReader reader) {
            try {
                Image image = reader.acquireLatestImage();
                // A JPEG image has a single plane whose buffer holds the whole compressed file, so
                // plane 0 is copied out in full.
                ByteBuffer buffer = image.getPlanes()[0].getBuffer();
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                CameraUtils2.this.engine.pushImage(bytes, bytes.length);
                image.close();
                // onSurfaceChanged stopped the repeating preview before the still, so preview
                // resumes here with the last stored request.
                CameraUtils2.this.captureSession.setRepeatingRequest(CameraUtils2.this.previewRequest, CameraUtils2.this.captureCallback, CameraUtils2.this.backgroundHandler);
            } catch (Exception e) {
            }
        }
    };
    /**
     * Runs on the background thread for each preview frame. processYuvImage closes the image on
     * most of its paths; the close here also covers its early return.
     */
    private final ImageReader.OnImageAvailableListener yuvImageListener = new ImageReader.OnImageAvailableListener() {
        @Override // android.media.ImageReader.OnImageAvailableListener
        public void onImageAvailable(ImageReader reader) {
            try {
                Image image = reader.acquireLatestImage();
                CameraUtils2.this.processYuvImage(image);
                image.close();
            } catch (Exception e) {
            }
        }
    };
    /**
     * updateCaptureResult reads results only while this is 0.
     */
    int resultGate = 0;
    CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        // Copies exposure data and AF state from each completed capture. ACTIVE_SCAN and INACTIVE
        // leave focusPending2 as it is; any other state, such as a focused or failed lock, sets
        // it. A key missing from the result unboxes null and throws, which sets cameraError and
        // skips the rest.
        private void updateCaptureResult(CaptureResult result) {
            if (CameraUtils2.this.resultGate == 0) {
                try {
                    CameraUtils2.this.sensitivity = result.get(CaptureResult.SENSOR_SENSITIVITY).intValue();
                    CameraUtils2.this.exposureTime = result.get(CaptureResult.SENSOR_EXPOSURE_TIME).longValue();
                    CameraUtils2.this.focalLength = result.get(CaptureResult.LENS_FOCAL_LENGTH).floatValue();
                    CameraUtils2.this.previousAfState = CameraUtils2.this.afState;
                    CameraUtils2.this.afState = result.get(CaptureResult.CONTROL_AF_STATE).intValue();
                    if (CameraUtils2.this.afState == CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN || CameraUtils2.this.afState == CaptureResult.CONTROL_AF_STATE_INACTIVE) {
                        return;
                    }
                    CameraUtils2.this.focusPending2 = true;
                } catch (Exception e) {
                    CameraUtils2.this.cameraError = 1;
                    Log.e("MSC", e.toString());
                }
            }
        }

        @Override // android.hardware.camera2.CameraCaptureSession.CaptureCallback
        public void onCaptureProgressed(CameraCaptureSession session, CaptureRequest request, CaptureResult result) {
        }

        @Override // android.hardware.camera2.CameraCaptureSession.CaptureCallback
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            try {
                // String literals are interned, so this reference comparison matches the tag that
                // onZoomChanged sets from the same literal.
                if (request.getTag() == "FOCUS_TAG") {
                    // The START trigger must not repeat, so once the tagged focus capture
                    // completes the trigger goes back to IDLE and the tag is cleared. Preview then
                    // repeats with the new AF regions and AUTO mode still in the builder.
                    CameraUtils2.this.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                    CameraUtils2.this.previewRequestBuilder.setTag(null);
                    CameraUtils2.this.captureSession.setRepeatingRequest(CameraUtils2.this.previewRequestBuilder.build(), CameraUtils2.this.captureCallback, CameraUtils2.this.backgroundHandler);
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            } catch (Exception e2) {
            }
            // Runs for every completed capture, repeating preview included, so the exposure values
            // and AF state follow the live stream.
            updateCaptureResult(result);
        }
    };

    void chooseCamera(int width, int height) {
        // Readers, preview size and scale factors are built as a side effect of choosing the id;
        // the stored id is what openCamera opens.
        this.selectedCameraId = setShutterSpeed(this.cameraId);
    }

    public CameraUtils2(MSCEngine engine) {
        super(engine);
    }

    /**
     * Stops the background thread. quitSafely lets queued callbacks finish and join waits for
     * them. The thread and handler are cleared so the next capturePicture makes fresh ones; if the
     * join is interrupted, both fields keep their old values.
     */
    private void initFlashValueMethod() {
        HandlerThread handlerThread = this.backgroundThread;
        if (handlerThread != null) {
            handlerThread.quitSafely();
            try {
                this.backgroundThread.join();
                this.backgroundThread = null;
                this.backgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Taking the permit blocks while an open is still in progress. Then it closes the session, the
     * device and both readers, in that order, and clears each field so isCameraOpen and the
     * session users see the camera as gone.
     */
    private void closeCamera() {
        try {
            this.cameraLock2.acquire();
            Log.i("MSC", "Close camera semaphore aquired");
            if (this.captureSession != null) {
                this.captureSession.close();
                this.captureSession = null;
            }
            if (this.cameraDevice != null) {
                this.cameraDevice.close();
                this.cameraDevice = null;
            }
            if (this.yuvImageReader != null) {
                this.yuvImageReader.close();
                this.yuvImageReader = null;
            }
            if (this.jpegImageReader != null) {
                this.jpegImageReader.close();
                this.jpegImageReader = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            this.cameraLock2.release();
        }
    }

    /**
     * Walks the ids in getCameraIdList order and sets up the first one that passes the facing
     * filter on cameraFacing. It sizes the preview and JPEG streams, creates both readers, reads
     * the manual sensor ranges, the 15 fps range and the scale factors, and returns that id. It
     * returns null when no camera matches, on CameraAccessException, or on NullPointerException
     * such as a missing characteristic.
     */
    private String setShutterSpeed(int cameraType) {
        CameraManager manager = (CameraManager) ((Activity) this.engine.context).getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] cameraIDList = manager.getCameraIdList();
            for (String currID : cameraIDList) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(currID);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // A camera is skipped only when its lens faces the side that cameraFacing
                // excludes. With cameraFacing 1 a BACK lens fails the second clause and a FRONT
                // lens passes. With 2 FRONT is skipped. With 0 both clauses hold, so the first
                // camera is taken.
                if ((facing.intValue() != CameraCharacteristics.LENS_FACING_FRONT || this.cameraFacing != 2) && (facing.intValue() != CameraCharacteristics.LENS_FACING_BACK || this.cameraFacing != 1)) {
                    StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    Size[] txSizes = map.getOutputSizes(SurfaceTexture.class);
                    // The pixel budget depends on cameraFacing, matching the field that
                    // onFrameStart updates.
                    int pxlLimit = this.cameraFacing == 1 ? this.previewPixelLimit : this.picturePixelLimit;
                    // 197388: engine parameter that disables 4K preview sizes
                    if (pxlLimit > 2073600 && 1 == this.engine.GetInt32Parameter(197388)) {
                        Log.w("MSC", "setUpCamera: 4k resolution disabled using parameter MSC_CAMERA_DISABLE_4K");
                        // Caps the budget at 1920x1080 pixels, so chooseSize cannot aim for a 4K
                        // preview.
                        pxlLimit = 2073600;
                    }
                    Size previewSize = chooseSize(txSizes, pxlLimit);
                    this.previewWidth = previewSize.getWidth();
                    this.previewHeight = previewSize.getHeight();
                    this.previewSize = previewSize;
                    // Reader dimensions must match the preview request's output size; two buffers
                    // let one frame be processed while the next arrives.
                    this.yuvImageReader = ImageReader.newInstance(this.previewWidth, this.previewHeight, ImageFormat.YUV_420_888, 2);
                    this.yuvImageReader.setOnImageAvailableListener(this.yuvImageListener, this.backgroundHandler);
                    Size jpegSize = chooseSize(map.getOutputSizes(ImageFormat.JPEG), this.jpegPixelLimit);
                    this.jpegImageReader = ImageReader.newInstance(jpegSize.getWidth(), jpegSize.getHeight(), ImageFormat.JPEG, 1);
                    this.jpegImageReader.setOnImageAvailableListener(this.jpegImageListener, this.backgroundHandler);
                    // MANUAL_SENSOR is what allows exposure time and sensitivity to be set by
                    // getFloatDefault and getDefaultInt; without it both return -1.
                    int[] availableCapabilities = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
                    this.hasManualSensor = false;
                    int i = 0;
                    while (true) {
                        if (i >= availableCapabilities.length) {
                            break;
                        } else if (availableCapabilities[i] == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR) {
                            this.hasManualSensor = true;
                            break;
                        } else {
                            i++;
                        }
                    }
                    if (this.hasManualSensor) {
                        this.exposureTimeRange = (Range) characteristics.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
                        this.sensitivityRange = (Range) characteristics.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
                    }
                    this.fpsRanges = (Range[]) characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
                    this.fpsRangeIndex = -1;
                    int i2 = 0;
                    while (true) {
                        Range[] rangeArr = this.fpsRanges;
                        if (i2 >= rangeArr.length) {
                            break;
                        } else if (((Integer) rangeArr[i2].getUpper()).intValue() != 15) {
                            i2++;
                        } else {
                            this.fpsRangeIndex = i2;
                            break;
                        }
                    }
                    Size pixelSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
                    Rect activeArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                    // These scale factors are what buildMeteringRectangle multiplies focus points
                    // by.
                    this.aspectRatio = (float) pixelSize.getWidth() / pixelSize.getHeight();
                    this.scaleX = (float) activeArraySize.width() / this.previewWidth;
                    this.scaleY = (float) activeArraySize.height() / this.previewHeight;
                    this.cameraId2 = currID;
                    int width = this.previewWidth;
                    int height = this.previewHeight;
                    // Needs cameraId2 from the line above, because computeDisplayRotation reads
                    // that camera's sensor orientation.
                    updateDisplayRotation();
                    return currID;
                }
            }
            return null;
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return null;
        } catch (NullPointerException e2) {
            return null;
        }
    }

    /**
     * Builds the capture session once the device is open: it sizes the preview texture, targets
     * the preview and YUV surfaces in the preview builder and asks for a session with all three
     * outputs. The JPEG surface is declared here so onSurfaceChanged can capture to it without
     * reconfiguring.
     */
    final void initSensorReflection() {
        try {
            SurfaceTexture surfaceTexture = null;
            // Texture mode draws into the engine-supplied previewTexture; otherwise the surface
            // view's TextureView supplies it.
            if (MSCEngine$TypePreview.TEXTURE == this.engine.previewType) {
                surfaceTexture = this.previewTexture;
            } else if (this.engine.surfaceView != null) {
                surfaceTexture = this.engine.surfaceView.textureView.getSurfaceTexture();
            }
            if (!assertionsOff && surfaceTexture == null) {
                throw new AssertionError();
            }
            // Makes the texture's buffers match the chosen preview size; otherwise the camera
            // output would be scaled to the view's default buffer size.
            surfaceTexture.setDefaultBufferSize(this.previewSize.getWidth(), this.previewSize.getHeight());
            Surface previewSurface = new Surface(surfaceTexture);
            this.previewRequestBuilder = this.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            this.previewRequestBuilder.addTarget(previewSurface);
            this.previewRequestBuilder.addTarget(this.yuvImageReader.getSurface());
            // A null handler delivers the session callbacks on the calling thread's looper. Here
            // that is the background thread, since onOpened runs there.
            this.cameraDevice.createCaptureSession(Arrays.asList(previewSurface, this.yuvImageReader.getSurface(), this.jpegImageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override // android.hardware.camera2.CameraCaptureSession.StateCallback
                public void onConfigured(CameraCaptureSession session) {
                    // The device may have been closed while configuration was pending; the session
                    // is then dropped rather than stored.
                    if (CameraUtils2.this.cameraDevice == null) {
                        return;
                    }
                    CameraUtils2.this.captureSession = session;
                    try {
                        // AF mode 4 is CONTINUOUS_PICTURE. AUTO (1) is used only when requestedFocusMode
                        // is not 1 and deviceType is 4.
                        if (CameraUtils2.this.requestedFocusMode == 1 || 4 != CameraUtils2.this.engine.deviceType) {
                            CameraUtils2.this.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        } else {
                            CameraUtils2.this.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                        }
                        if (CameraUtils2.this.fpsRangeIndex != -1) {
                            CameraUtils2.this.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, CameraUtils2.this.fpsRanges[CameraUtils2.this.fpsRangeIndex]);
                        }
                        CameraUtils2.this.previewRequest = CameraUtils2.this.previewRequestBuilder.build();
                        // The repeating preview only starts here, after configuration succeeds.
                        // Before that, no YUV frames arrive even though the state already reads
                        // STARTED.
                        CameraUtils2.this.captureSession.setRepeatingRequest(CameraUtils2.this.previewRequest, CameraUtils2.this.captureCallback, CameraUtils2.this.backgroundHandler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override // android.hardware.camera2.CameraCaptureSession.StateCallback
                public void onConfigureFailed(CameraCaptureSession session) {
                    // Marks the failure, gives back the permit and tells the engine the preview
                    // stopped with status -17.
                    CameraUtils2.this.cameraError = 1;
                    CameraUtils2.this.initCameraReflection();
                }
            }, null);
            // Set as soon as the session is requested, before onConfigured confirms it, because
            // configuration finishes asynchronously.
            this.engine.previewState = MSCEngine$StatePreview.STARTED;
            this.engine.sendPreviewStatus(0);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the looper thread that runs all camera, capture and reader callbacks. startPreview
     * calls it first, because the readers and openCamera need backgroundHandler.
     */
    private void capturePicture() {
        this.backgroundThread = new HandlerThread("CameraBackground");
        this.backgroundThread.start();
        this.backgroundHandler = new Handler(this.backgroundThread.getLooper());
    }

    @Override // morpho.urt.msc.mscengine.CameraUtils
    float getFloatDefault(float value) {
        if (this.hasManualSensor) {
            Range range = this.exposureTimeRange;
            if (range != null) {
                long clipExposure = (long) (1000000.0f * value);
                if (clipExposure < ((Long) range.getLower()).longValue()) {
                    clipExposure = ((Long) this.exposureTimeRange.getLower()).longValue();
                }
                if (clipExposure > ((Long) this.exposureTimeRange.getUpper()).longValue()) {
                    clipExposure = ((Long) this.exposureTimeRange.getUpper()).longValue();
                }
                // Auto exposure must be off for SENSOR_EXPOSURE_TIME to take effect; it stays off
                // until setExposureLock(false) or triggerAutoFocus turns it back on.
                this.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
                this.previewRequestBuilder.set(CaptureRequest.SENSOR_EXPOSURE_TIME, Long.valueOf(clipExposure));
                this.previewRequest = this.previewRequestBuilder.build();
                try {
                    this.captureSession.setRepeatingRequest(this.previewRequest, this.captureCallback, this.backgroundHandler);
                    return clipExposure / 1000000.0f;
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                    return -1.0f;
                }
            }
        }
        return -1.0f;
    }

    /**
     * Turns a focus point in preview coordinates into a sensor-space metering rectangle using
     * scaleX and scaleY.
     */
    MeteringRectangle buildMeteringRectangle(MSCEngine$FocusPoints pt, int priority) {
        int rectX;
        int rectY;
        int rectW;
        int rectH;
        // Box points give a center and size. The rectangle is half the scaled size, centered on
        // the scaled center. With x=960, y=540, width 400, height 200 and both scales 2, it is
        // 400x200 at (1720, 980).
        if (pt instanceof MSCEngine$FocusPoints_obox) {
            int centerX = (int) (pt.x * this.scaleX);
            int centerY = (int) (pt.y * this.scaleY);
            int width = (int) (pt.width * this.scaleX);
            int height = (int) (pt.height * this.scaleY);
            rectW = width / 2;
            rectH = height / 2;
            rectX = centerX - (rectW / 2);
            rectY = centerY - (rectH / 2);
        } else {
            // Quad points use their bounding box. It is scaled, shrunk to 80% and shifted left and
            // up by 10% of the shrunk size. For x from 100 to 600 at scale 2, the box is 1000
            // wide, rectW becomes 800 and rectX becomes 200 - 80 = 120.
            int min_x = Math.min(Math.min(pt.x1, pt.x2), Math.min(pt.x3, pt.x4));
            int max_x = Math.max(Math.max(pt.x1, pt.x2), Math.max(pt.x3, pt.x4));
            int min_y = Math.min(Math.min(pt.y1, pt.y2), Math.min(pt.y3, pt.y4));
            int max_y = Math.max(Math.max(pt.y1, pt.y2), Math.max(pt.y3, pt.y4));
            int box_width = (int) ((max_x - min_x) * this.scaleX);
            int box_height = (int) ((max_y - min_y) * this.scaleY);
            double box_margin = 0.2d;
            int rectX2 = (int) (min_x * this.scaleX);
            int rectY2 = (int) (min_y * this.scaleY);
            rectW = (int) (box_width * 0.8d);
            rectH = (int) (box_height * 0.8d);
            int leftBound = (int) (rectW * box_margin * 0.5d);
            int topBound = (int) (rectH * box_margin * 0.5d);
            rectX = rectX2 - leftBound;
            rectY = rectY2 - topBound;
        }
        // A negative origin is moved to 0 and the width grows by the overshoot. For example, rectX
        // -50 with width 400 becomes x 0, width 450.
        if (rectX < 0) {
            rectW -= rectX;
            rectX = 0;
        }
        if (rectY < 0) {
            rectH -= rectY;
            rectY = 0;
        }
        return new MeteringRectangle(new Point(rectX, rectY), new Size(rectW, rectH), priority);
    }

    // Prefers a size with an aspect ratio between 1.7 and 1.8 whose pixel count is closest to maxPxl,
    // falling back to any aspect ratio when none fits.
    Size chooseSize(Size[] choices, int maxPxl) {
        // Each pass replaces the pick when a size is bigger while the pick is still under maxPxl,
        // or smaller while it stays over maxPxl, so the result depends on list order. With a
        // 2073600 budget and the order 1280x720, 2560x1440, 1600x900, it ends on 2560x1440,
        // because 1440000 is neither larger than the pick nor above the budget.
        int idx = 0;
        boolean found = false;
        int nearest = 0;
        int i = 0;
        while (true) {
            if (i >= choices.length) {
                break;
            }
            int res = choices[i].getWidth() * choices[i].getHeight();
            if (((float) choices[i].getWidth()) / choices[i].getHeight() >= 1.7f && ((float) choices[i].getWidth()) / choices[i].getHeight() <= 1.8f) {
                if (res != maxPxl) {
                    if ((res > nearest && nearest < maxPxl) || (res < nearest && res > maxPxl)) {
                        nearest = res;
                        idx = i;
                        found = true;
                    }
                    i++;
                } else {
                    // An exact pixel-count match ends the search at once.
                    found = true;
                    idx = i;
                    break;
                }
            } else {
                i++;
            }
        }
        // Second pass over every aspect ratio with the same rule, used when no size falls between
        // 1.7 and 1.8; an empty array makes choices[0] throw ArrayIndexOutOfBoundsException.
        if (!found) {
            int nearest2 = 0;
            idx = 0;
            for (int i2 = 0; i2 < choices.length; i2++) {
                int res2 = choices[i2].getWidth() * choices[i2].getHeight();
                if (res2 == maxPxl) {
                    idx = i2;
                    break;
                } else if ((res2 > nearest2 && nearest2 < maxPxl) || (res2 < nearest2 && res2 > maxPxl)) {
                    nearest2 = res2;
                    idx = i2;
                }
            }
        }
        return choices[idx];
    }

    @Override // morpho.urt.msc.mscengine.CameraUtils
    void onReset() {
        this.previousAfState = -1;
        this.afState = -1;
        this.focusPending2 = true;
        this.focusFrameCount = 0;
    }

    @Override // morpho.urt.msc.mscengine.CameraUtils
    void onParamChanged(int value) {
        // Applies from the next setShutterSpeed, when chooseSize reads the limit again.
        this.picturePixelLimit = value;
    }

    @Override // morpho.urt.msc.mscengine.CameraUtils
    void setMeteringArea(Rect rect) {
    }

    @Override // morpho.urt.msc.mscengine.CameraUtils
    void applyFocusStrategy() {
    }

    void applyCameraSetting(int value) {
    }

    @Override // morpho.urt.msc.mscengine.CameraUtils
    void triggerAutoFocus() {
        try {
            this.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            this.captureSession.capture(this.previewRequestBuilder.build(), this.captureCallback, this.backgroundHandler);
            this.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            this.captureSession.capture(this.previewRequestBuilder.build(), this.captureCallback, this.backgroundHandler);
            this.previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            this.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            this.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            this.captureSession.setRepeatingRequest(this.previewRequestBuilder.build(), this.captureCallback, this.backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override // morpho.urt.msc.mscengine.CameraUtils
    void applyDisplayOrientation() {
    }

    @Override // morpho.urt.msc.mscengine.CameraUtils
    void onFrameStart(int value) {
        // Writes the same limit that setShutterSpeed reads for this facing, here previewPixelLimit
        // for facing 1.
        if (isFrontFacing()) {
            this.previewPixelLimit = value;
        } else {
            this.picturePixelLimit = value;
        }
    }

    @Override // morpho.urt.msc.mscengine.CameraUtils
    void takePictureSync() {
        // After a capture-result or configuration failure only the availability flag is set, to 0,
        // and the stale values are not published.
        if (this.cameraError == 1) {
            this.engine.SetInt32Parameter(MSCEngine$PrivateCommonParam.MSC_CAMERA_INFO_AVAILABLE.getValue(), 0);
            return;
        }
        // focalLength is written to the parameter MSC_CAMERA_INFO_APERTURE as the code stands.
        this.engine.SetDoubleParameter(MSCEngine$PrivateCommonParam.MSC_CAMERA_INFO_APERTURE.getValue(), this.focalLength);
        this.engine.SetDoubleParameter(MSCEngine$PrivateCommonParam.MSC_CAMERA_INFO_SENSIBILITY.getValue(), this.sensitivity);
        // Long division truncates nanoseconds to whole milliseconds: 33333333 ns gives 33.
        this.engine.SetDoubleParameter(MSCEngine$PrivateCommonParam.MSC_CAMERA_INFO_EXPOSURE_TIME.getValue(), this.exposureTime / 1000000);
        this.engine.SetInt32Parameter(MSCEngine$PrivateCommonParam.MSC_CAMERA_INFO_AVAILABLE.getValue(), 1);
    }

    @Override // morpho.urt.msc.mscengine.CameraUtils
    void updateDisplayRotation() {
        int newDisplayOrientation = computeDisplayRotation();
        this.displayOrientation = newDisplayOrientation;
        if (this.cameraFacing != 1) {
            newDisplayOrientation = (360 - newDisplayOrientation) % 360;
            this.mirrored = false;
        } else {
            this.mirrored = true;
        }
        this.frameRotation = newDisplayOrientation;
    }

    @Override // morpho.urt.msc.mscengine.CameraUtils
    int computeDisplayRotation() {
        int result = 0;
        CameraManager manager = (CameraManager) ((Activity) this.engine.context).getSystemService(Context.CAMERA_SERVICE);
        try {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(this.cameraId2);
            int sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION).intValue();
            this.maxAfRegions = characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF).intValue();
            this.displayRotation = ((Activity) this.engine.context).getWindowManager().getDefaultDisplay().getRotation();
            int rotation = 0;
            switch (this.displayRotation) {
                case 0:
                    rotation = 0;
                    break;
                case 1:
                    rotation = 90;
                    break;
                case 2:
                    rotation = 180;
                    break;
                case 3:
                    rotation = 270;
                    break;
            }
            // For facing 1 it adds the angles and negates: sensor 270 at rotation 0 gives 270,
            // then 90. Otherwise it subtracts: sensor 90 at rotation 90 gives 0.
            if (this.cameraFacing == 1) {
                result = (sensorOrientation + rotation) % 360;
                result = (360 - result) % 360;
            } else {
                result = (sensorOrientation - rotation + 360) % 360;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override // morpho.urt.msc.mscengine.CameraUtils
    void onSizeChanged(int width, int height) {
        int sourceWidth;
        int sourceHeight;
        if (MSCEngine$TypePreview.TEXTURE != this.engine.previewType && this.previewSize != null) {
            Matrix matrix = new Matrix();
            RectF viewRect = new RectF(0.0f, 0.0f, width, height);
            float centerX = viewRect.centerX();
            float centerY = viewRect.centerY();
            // For ROTATION_0 and ROTATION_180 the preview width and height are swapped. A
            // 1920x1080 preview in a 1080x1920 view at ROTATION_0 then gives scale factors of 1
            // and 1.
            if (Surface.ROTATION_180 == this.displayRotation || this.displayRotation == Surface.ROTATION_0) {
                sourceWidth = this.previewSize.getHeight();
                sourceHeight = this.previewSize.getWidth();
            } else {
                sourceWidth = this.previewSize.getWidth();
                sourceHeight = this.previewSize.getHeight();
            }
            float scaleX = (float) width / sourceWidth;
            float scaleY = (float) height / sourceHeight;
            // Rotations 1 and 3 map the view onto a buffer rect with the sides exchanged and
            // rotate by (rotation - 2) * 90, which is -90 for 1 and 90 for 3.
            if (this.displayRotation != 0 && 2 != this.displayRotation) {
                RectF bufferRect = new RectF(0.0f, 0.0f, sourceHeight, sourceWidth);
                bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
                matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
                // scaleMode 1 scales both axes by the smaller factor, so the whole buffer fits;
                // any other value stretches each axis separately.
                if (1 == this.engine.surfaceView.scaleMode) {
                    matrix.postScale(Math.min(scaleX, scaleY), Math.min(scaleX, scaleY), centerX, centerY);
                } else {
                    matrix.postScale(scaleY, scaleX, centerX, centerY);
                }
                matrix.postRotate((this.displayRotation - 2) * 90, centerX, centerY);
            } else {
                RectF bufferRect2 = new RectF(0.0f, 0.0f, sourceWidth, sourceHeight);
                bufferRect2.offset(centerX - bufferRect2.centerX(), centerY - bufferRect2.centerY());
                matrix.setRectToRect(viewRect, bufferRect2, Matrix.ScaleToFit.FILL);
                if (1 == this.engine.surfaceView.scaleMode) {
                    matrix.postScale(Math.min(scaleX, scaleY), Math.min(scaleX, scaleY), centerX, centerY);
                } else {
                    matrix.postScale(scaleX, scaleY, centerX, centerY);
                }
            }
            if (this.engine.surfaceView != null) {
                this.engine.surfaceView.textureView.setTransform(matrix);
            }
        }
    }

    @Override // morpho.urt.msc.mscengine.CameraUtils
    int restartPreview() {
        // A stopped preview is left alone; either way the result is 0.
        if (this.engine.previewState != MSCEngine$StatePreview.STOPPED) {
            releaseCamera();
            startPreview();
            return 0;
        }
        return 0;
    }

    @Override // morpho.urt.msc.mscengine.CameraUtils
    int startPreview() {
        capturePicture();
        if (this.engine.previewType != MSCEngine$TypePreview.TEXTURE) {
            // With an available surface the camera opens now. Otherwise it is chosen now, the
            // listener opens it once the surface appears, and the state is START_ASKED in the
            // meantime.
            if (this.engine.surfaceView.textureView.isAvailable()) {
                chooseCamera(this.engine.surfaceView.textureView.getWidth(), this.engine.surfaceView.textureView.getHeight());
                openCamera(this.engine.surfaceView.textureView.getWidth(), this.engine.surfaceView.textureView.getHeight());
            } else {
                chooseCamera(this.engine.surfaceView.textureView.getWidth(), this.engine.surfaceView.textureView.getHeight());
                this.engine.surfaceView.textureView.setSurfaceTextureListener(this.surfaceTextureListener);
                this.engine.previewState = MSCEngine$StatePreview.START_ASKED;
            }
        } else {
            // The zero size is harmless, since onSizeChanged does nothing in texture mode.
            chooseCamera(0, 0);
            openCamera(0, 0);
        }
        return 0;
    }

    @Override // morpho.urt.msc.mscengine.CameraUtils
    void releaseCamera() {
        // The camera is closed before the background thread stops. closeCamera waits on
        // cameraLock2, and an open still in progress releases it only from a callback that runs on
        // that thread, so quitting the thread first could leave that wait without end.
        // The rotation and mirror flag are recomputed from the next camera's first frame.
        this.frameRotation = -1;
        closeCamera();
        initFlashValueMethod();
    }

    @Override // morpho.urt.msc.mscengine.CameraUtils
    boolean isCameraOpen() {
        return this.cameraDevice != null;
    }

    /**
     * Hands one YUV_420_888 frame to the engine as separate Y, U and V buffers with their strides.
     * U and V share a row and pixel stride, so only plane 1's are read.
     */
    void processYuvImage(Image image) {
        ByteBuffer imageBufferY = image.getPlanes()[0].getBuffer();
        ByteBuffer imageBufferU = image.getPlanes()[1].getBuffer();
        ByteBuffer imageBufferV = image.getPlanes()[2].getBuffer();
        int rowStrideY = image.getPlanes()[0].getRowStride();
        int bufferSizeY = imageBufferY.capacity();
        int rowStrideUV = image.getPlanes()[1].getRowStride();
        int bufferSizeUV = imageBufferU.capacity();
        int pixelStrideUV = image.getPlanes()[1].getPixelStride();
        this.previewFrameCount++;
        try {
            // frameRotation is -1 after releaseCamera; if recomputing it throws, this frame is
            // dropped.
            if (-1 == this.frameRotation) {
                updateDisplayRotation();
            }
        } catch (Exception e) {
            return;
        }
        // Before the engine reaches IS_START, frames are passed with a false flag; once started
        // they are passed with true, after an optional overlay refresh. With a null engine the
        // frame is only closed.
        if (this.engine != null && this.engine.getState() != MSCEngine$State.IS_START) {
            this.engine.previewCallback2(imageBufferY, imageBufferU, imageBufferV, rowStrideY, bufferSizeY, rowStrideUV, bufferSizeUV, pixelStrideUV, this.frameRotation, this.previewWidth, this.previewHeight, false);
            image.close();
            return;
        }
        if (this.engine != null && this.engine.getState() == MSCEngine$State.IS_START) {
            // The overlay refresh happens only for surface previews with activeFlags 1, a surface
            // view present, and deviceType 4 or 2.
            if (MSCEngine$TypePreview.SURFACE == this.engine.previewType && 1 == this.engine.activeFlags && this.engine.surfaceView != null && (4 == this.engine.deviceType || 2 == this.engine.deviceType)) {
                this.engine.surfaceView.overlay.update(-1);
            }
            this.engine.previewCallback2(imageBufferY, imageBufferU, imageBufferV, rowStrideY, bufferSizeY, rowStrideUV, bufferSizeUV, pixelStrideUV, this.frameRotation, this.previewWidth, this.previewHeight, true);
        }
        image.close();
    }

    @Override // morpho.urt.msc.mscengine.CameraUtils
    boolean setExposureLock(boolean value) {
        Log.i("MSC", "setLockExposure " + String.valueOf(value));
        this.exposureLocked = value;
        try {
            if (this.previewRequestBuilder != null) {
                // Unlocking turns auto exposure back on, undoing AE_MODE_OFF left by
                // getFloatDefault or getDefaultInt; locking keeps the current AE mode.
                if (!value) {
                    this.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                }
                this.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_LOCK, Boolean.valueOf(value));
                this.previewRequest = this.previewRequestBuilder.build();
                try {
                    if (this.captureSession != null) {
                        this.captureSession.setRepeatingRequest(this.previewRequest, this.captureCallback, this.backgroundHandler);
                    }
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return true;
    }

    @Override // morpho.urt.msc.mscengine.CameraUtils
    float getDefaultScale() {
        return this.aspectRatio;
    }

    /**
     * The view transform is set before opening, so the first frames already display with the right
     * geometry.
     */
    void openCamera(int width, int height) {
        onSizeChanged(width, height);
        CameraManager manager = (CameraManager) ((Activity) this.engine.context).getSystemService(Context.CAMERA_SERVICE);
        try {
            // Waits up to 2.5 s for the permit held by a pending open or close; a timeout throws
            // instead of opening a second device.
            if (this.cameraLock2.tryAcquire(1, 2500L, TimeUnit.MILLISECONDS)) {
                // Marked before the call so any callback that fires, even at once, can give the
                // permit back through releaseOpenLock.
                this.openHoldsLock.set(true);
                manager.openCamera(this.selectedCameraId, this.cameraStateCallback, this.backgroundHandler);
            } else {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
        } catch (CameraAccessException e) {
            // Some failures also call onError, others call back nothing: the permit goes back once.
            releaseOpenLock();
            e.printStackTrace();
        } catch (InterruptedException e2) {
            throw new RuntimeException("Interrupted while trying to lock camera opening.", e2);
        }
    }

    private void releaseOpenLock() {
        // getAndSet makes only the first caller per open release the permit, even if a failed open
        // is reported both here and in onError.
        if (this.openHoldsLock.getAndSet(false)) {
            this.cameraLock2.release();
        }
    }

    @Override // morpho.urt.msc.mscengine.CameraUtils
    boolean selectCamera(int cameraType) {
        this.cameraFacing = cameraType;
        if (this.engine.previewState == MSCEngine$StatePreview.STARTED) {
            releaseCamera();
            startPreview();
        }
        return true;
    }

    @Override // morpho.urt.msc.mscengine.CameraUtils
    boolean isFrontFacing() {
        return this.cameraFacing == 1;
    }

    @Override // morpho.urt.msc.mscengine.CameraUtils
    int getDefaultInt(int value) {
        if (this.hasManualSensor) {
            Range range = this.sensitivityRange;
            if (range != null) {
                int clipSensitivity = value;
                if (clipSensitivity < ((Integer) range.getLower()).intValue()) {
                    clipSensitivity = ((Integer) this.sensitivityRange.getLower()).intValue();
                }
                if (clipSensitivity > ((Integer) this.sensitivityRange.getUpper()).intValue()) {
                    clipSensitivity = ((Integer) this.sensitivityRange.getUpper()).intValue();
                }
                this.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_OFF);
                this.previewRequestBuilder.set(CaptureRequest.SENSOR_SENSITIVITY, Integer.valueOf(clipSensitivity));
                this.previewRequest = this.previewRequestBuilder.build();
                try {
                    this.captureSession.setRepeatingRequest(this.previewRequest, this.captureCallback, this.backgroundHandler);
                    return clipSensitivity;
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                    return -1;
                }
            }
        }
        return -1;
    }

    @Override // morpho.urt.msc.mscengine.CameraUtils
    boolean isBackFacing() {
        return this.cameraFacing == 2;
    }

    @Override // morpho.urt.msc.mscengine.CameraUtils
    int getNumCameras() {
        return 2;
    }

    /**
     * Called when session configuration fails. It releases cameraLock2 directly rather than
     * through releaseOpenLock, marks the preview stopped and reports status -17.
     */
    void initCameraReflection() {
        this.cameraLock2.release();
        this.engine.previewState = MSCEngine$StatePreview.STOPPED;
        this.engine.sendPreviewStatus(-17);
    }

    /**
     * Returns 1 when pos is one of the two codes paired with the focus mode arg1, and 0 otherwise,
     * including for unknown modes; each pair of codes differs by 5.
     */
    int isFocusPointMatch(int arg1, int pos) {
        if (arg1 == MSCEngine$PrivateCommonValues.MSC_CAMERA_FOCUS_MODE_FP_INDEX.getValue() && (pos == 20482 || pos == 20487)) {
            return 1;
        }
        if (arg1 == MSCEngine$PrivateCommonValues.MSC_CAMERA_FOCUS_MODE_FP_LITTLE.getValue() && (pos == 20485 || pos == 20490)) {
            return 1;
        }
        if (arg1 == MSCEngine$PrivateCommonValues.MSC_CAMERA_FOCUS_MODE_FP_MIDDLE.getValue() && (pos == 20483 || pos == 20488)) {
            return 1;
        }
        if (arg1 != MSCEngine$PrivateCommonValues.MSC_CAMERA_FOCUS_MODE_FP_RING.getValue() || (pos != 20484 && pos != 20489)) {
            return 0;
        }
        return 1;
    }

    @Override // morpho.urt.msc.mscengine.CameraUtils
    boolean supportsFocusMode(String mode) {
        return false;
    }

    @Override // morpho.urt.msc.mscengine.CameraUtils
    void onZoomChanged(int arg1) {
        List<MSCEngine$FocusPoints> touchPoints = this.engine.pendingJobs;
        // Clearing this starts the count in isPreviewReady; the next AF result that is neither
        // scanning nor inactive sets it again.
        this.focusPending2 = false;
        int nbFocus = 1;
        if (arg1 == 0) {
            // A camera reporting 0 AF regions makes nbFocus 0 here, so nothing is sent.
            nbFocus = Math.min(touchPoints.size(), this.maxAfRegions);
        }
        if (nbFocus > 0) {
            MeteringRectangle[] areasAf = new MeteringRectangle[nbFocus];
            int offset = 0;
            if (touchPoints != null && touchPoints.size() > 0) {
                for (int i = 0; i < touchPoints.size() && offset < nbFocus; i++) {
                    MSCEngine$FocusPoints pt = touchPoints.get(i);
                    if (arg1 == 0 || isFocusPointMatch(arg1, pt.pos) == 1) {
                        // Earlier points get higher weight: 1000 for the first, 999 for the
                        // second, and so on.
                        areasAf[offset] = buildMeteringRectangle(pt, 1000 - offset);
                        offset++;
                    }
                }
                if (areasAf[0] == null) {
                    areasAf[0] = buildMeteringRectangle(touchPoints.get(0), 1000);
                }
                if (areasAf[0] != null && this.captureSession != null) {
                    try {
                        // The CANCEL capture goes first so a new START is not ignored by an AF
                        // sweep that is still running.
                        this.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                        this.captureSession.capture(this.previewRequestBuilder.build(), this.captureCallback, this.backgroundHandler);
                        this.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS, areasAf);
                        this.previewRequestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS, areasAf);
                        this.previewRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
                        this.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
                        this.previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
                        // The tag lets captureCallback recognize this capture's completion and set
                        // the trigger back to IDLE.
                        this.previewRequestBuilder.setTag("FOCUS_TAG");
                        this.captureSession.capture(this.previewRequestBuilder.build(), this.captureCallback, this.backgroundHandler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override // morpho.urt.msc.mscengine.CameraUtils
    protected boolean isPreviewReady() {
        // Focus is considered settled after three polls without an AF state change
        if (!this.focusPending2) {
            this.focusFrameCount++;
            if (this.focusFrameCount == 3) {
                this.focusFrameCount = 0;
                this.focusPending2 = true;
            }
        }
        return !this.focusPending2;
    }

    @Override // morpho.urt.msc.mscengine.CameraUtils
    void setFocusArea(Rect rect) {
    }

    @Override // morpho.urt.msc.mscengine.CameraUtils
    boolean setTorch(boolean value) {
        try {
            if (value) {
                this.previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            } else {
                this.previewRequestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            }
            this.captureSession.setRepeatingRequest(this.previewRequestBuilder.build(), this.captureCallback, this.backgroundHandler);
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override // morpho.urt.msc.mscengine.CameraUtils
    void onSurfaceChanged() {
        try {
            CaptureRequest.Builder captureBuilder = this.cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(this.jpegImageReader.getSurface());
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, Integer.valueOf(this.displayOrientation));
            CameraCaptureSession.CaptureCallback captureCallBackPicture = new CameraCaptureSession.CaptureCallback() {
                @Override // android.hardware.camera2.CameraCaptureSession.CaptureCallback
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                }
            };
            // The repeating preview is stopped and pending captures aborted so the still is not
            // queued behind preview frames.
            this.captureSession.stopRepeating();
            this.captureSession.abortCaptures();
            this.captureSession.capture(captureBuilder.build(), captureCallBackPicture, this.backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
}
