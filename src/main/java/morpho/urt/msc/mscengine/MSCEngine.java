/*
 * Wraps a native capture engine behind one shared Java object. Static Init closes any earlier
 * session on the singleton and calls the instance Init, which starts the native side, picks a
 * camera helper for the device type and registers the Java callbacks. The typed Get and Set
 * parameter methods each pass nativeHandle to a matching native method. The Trigger_* methods take
 * a status code from an earlier step and pass any nonzero code straight through; otherwise they
 * check previewState or state before running a job through runWithMode, either inline, on a new
 * thread or on the UI thread. Frames enter through previewCallback and previewCallback2, while
 * helper methods drive the LED, white balance and exposure and report camera status as a JSON
 * string.
 */
package morpho.urt.msc.mscengine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import morpho.urt.msc.models.MSCCallback;
import morpho.urt.msc.models.MSCInfo;
import morpho.urt.msc.models.MSCLogCallback;
import morpho.urt.msc.models.RTBuffer;
import morpho.urt.msc.models.RTImage;

public class MSCEngine
{
    public static final int MSC_JAVA_API_VERSION = 10;
    final int kind = 1;
    /**
     * Native session handle. It is 0 until set and is passed as the first argument of every
     * instance native call.
     */
    long nativeHandle = 0;
    /**
     * Set by Trigger_Start_Preview when a MorphoSurfaceView is found. While it is non-null, the
     * start, all-started, stop, camera and close jobs run on the UI thread.
     */
    MorphoSurfaceView surfaceView = null;
    Context context;
    /**
     * Camera helper chosen by Init, either CameraUtils2 or CameraUtils. It is null before a
     * successful Init, and several methods use it without a null check, so they need Init first.
     */
    CameraUtils cameraUtils;
    public Object mcp2221;
    /**
     * Engine life cycle. It is NONE from construction and IS_INIT after a successful Init. Close
     * and TriggerEvent refuse to act while it is NONE, and Trigger_StopFirst requires IS_START.
     */
    MSCEngine$State state;
    int deviceType;
    int deviceVariant;
    int configId;
    boolean busy;
    private int frameCounter;
    long lastTimeA;
    long lastTimeB;
    /**
     * How preview frames are shown. It is UNKNOWN after Init, TEXTURE after setSurfaceTexture or
     * when no MorphoSurfaceView is found, and SURFACE when Trigger_Start_Preview finds one.
     */
    MSCEngine$TypePreview previewType;
    /**
     * Preview progress checked by the triggers. Starting a preview is refused while STARTED,
     * camera commands are refused while START_ASKED, and stopping is refused unless STARTED.
     */
    MSCEngine$StatePreview previewState;
    MSCEngine$FocusPoints focusPoints;
    final Lock lock;
    int[] paramArray;
    int pendingCount;
    /**
     * Set by updatePreviewFlags to 1 when any analysis parameter it reads is positive, and to 0
     * otherwise.
     */
    int activeFlags;
    int activeCount;
    /**
     * Base value 0 used for resets, such as frameCounter and the skip count of 10 in
     * resetMoveControl.
     */
    final int minValue;
    final int maxRetries;
    private int faceDetectEvent;
    private int faceDetectGpuEvent;
    private int faceDetectVpuEvent;
    private int detectBarcodeEvent;
    private int readBarcodeEvent;
    private int roiDetectionEndEvent;
    private int detectFpvEvent;
    private int defaultFingerDetectedEvent;
    private int liveFingerVeinStartEvent;
    private int liveFingerVeinStopEvent;
    private int autofocusQueryEvent;
    private int autoCaptureQueryEvent;
    private int setParamDoubleEvent;
    private int setParamIntEvent;
    private int setParamLongEvent;
    private int setParamStringEvent;
    private Object ledDriver;
    private Constructor visConstructor;
    private Constructor deviceConstructor;
    private Object ledDevice;
    private Method ledInitMethod;
    private Method ledCloseMethod;
    private Method ledGetStateMethod;
    private Method ledSetBitMethod;
    private Method ledSetPowerMethod;
    private Method ledSetModeMethod;
    private Method ledStartMethod;
    private Class ledModeClass;
    private static boolean flagFirst;
    private static boolean flagSecond;
    private static boolean flagThird;
    private static boolean flagFourth;
    private static boolean flagFifth;
    private static boolean flagSixth;
    private static boolean flagSeventh;
    /**
     * Created lazily by getInstance. Static Init always works on this object.
     */
    private static MSCEngine singleInstance;
    private BroadcastReceiver receiver;
    int isMorphoDevice;
    List pendingJobs;
    /**
     * Selects MSCPreviewFNCallback instead of MSCPreviewCallback for byte-array frames.
     */
    boolean useFnCallback;
    MSCLogCallback logCallback;
    long timestamp;
    Object lastResult;
    
    /**
     * Each instance native method takes the session handle first, and the Java wrappers supply
     * nativeHandle for it.
     */
    private native int MSCClose(final long p0);

    private native RTBuffer MSCGetBufferParameter(final long p0, final int p1);

    private native ByteBuffer MSCGetByteBufferParameter(final long p0, final int p1);

    private native double MSCGetDoubleParameter(final long p0, final int p1);

    private native RTImage MSCGetImageParameter(final long p0, final int p1);

    private native int MSCGetInt32Parameter(final long p0, final int p1);

    private native long MSCGetInt64Parameter(final long p0, final int p1);

    private native Object MSCGetPointerParameter(final long p0, final int p1);

    private native String MSCGetStringParameter(final long p0, final int p1);

    /**
     * nbBuffer carries buffArray.length, so Init passes the count and the array together.
     */
    private native int MSCInit(
            final int deviceType,
            final int deviceVariant,
            final int configId,
            final MSCLogCallback logCallback,
            final int initFlags,
            final int nbBuffer,
            final RTBuffer[] buffArray);
    
    private native int SendPreviewStatus(final long p0, final int p1);
    
    private native int SendCameraError(final long p0);
    
    private native int MSCInternalRegisterCallback(
            final long p0, final int p1, final MSCCallback p2);

    private native int MSCIsCallbackRegistered(final long p0, final int p1);

    /**
     * The last argument is the reset flag, as 1 or 0, converted by previewCallback.
     */
    private native int MSCPreviewCallback(
            final long p0,
            final byte[] p1,
            final int p2,
            final int p3,
            final int p4,
            final int p5);

    /**
     * Planar variant. It takes three plane buffers, their three strides, width, height, rotation,
     * the Y and U plane sizes, and the reset flag as 1 or 0.
     */
    private native int MSCPreviewCallback2(
            final long p0,
            final ByteBuffer p1,
            final ByteBuffer p2,
            final ByteBuffer p3,
            final int p4,
            final int p5,
            final int p6,
            final int p7,
            final int p8,
            final int p9,
            final int p10,
            final int p11,
            final int p12);

    private native int MSCPreviewFNCallback(
            final long p0,
            final byte[] p1,
            final int p2,
            final int p3,
            final int p4,
            final int p5);

    private native int MSCPushImageBuffer(final long p0, final byte[] p1, final int p2);

    private native int MSCRegisterCallback(
            final long p0, final int p1, final MSCCallback p2);

    private native int MSCSetBufferParameter(final long p0, final int p1, final RTBuffer p2);

    private native int MSCSetByteBufferParameter(
            final long p0, final int p1, final ByteBuffer p2);

    private native int MSCSetDoubleParameter(final long p0, final int p1, final double p2);

    private native int MSCSetImageParameter(final long p0, final int p1, final RTImage p2);

    private native int MSCSetInt32Parameter(final long p0, final int p1, final int p2);

    private native int MSCSetInt64Parameter(final long p0, final int p1, final long p2);

    private native int MSCSetPointerParameter(final long p0, final int p1, final long p2);

    private native int MSCSetPointerParameter(final long p0, final int p1, final Object p2);

    private native int MSCSetStringParameter(final long p0, final int p1, final String p2);

    private native int MSCTriggerEvent(final long p0, final int p1);

    private static native void MSCARGB8888toY800(final byte[] p0, final Bitmap p1);

    private static native void MSCRGB565toY800(final byte[] p0, final Bitmap p1);

    private static native void MSCY800toARGB8888(final byte[] p0, final Bitmap p1);


    /**
     * The static image conversion helpers forward their arguments unchanged to static natives, so
     * they need no session handle and no Init.
     */
    public static void convertImage(final byte[] image, final int XBYTE_NUMBER, final Bitmap bitmap)
    {
        MSCconvertImage(image, XBYTE_NUMBER, bitmap);
    }
    
    private static native void MSCconvertImage(final byte[] p0, final int p1, final Bitmap p2);

    private native int PushDoubleValue(final long p0, final String p1, final double p2);

    public static void ARGB8888toY800(final byte[] image, final Bitmap Y800Bmp)
    {
        MSCARGB8888toY800(image, Y800Bmp);
    }

    public static void RGB565toY800(final byte[] image, final Bitmap Y800Bmp)
    {
        MSCRGB565toY800(image, Y800Bmp);
    }

    public static void Y800toARGB8888(final byte[] image, final Bitmap argbBmp)
    {
        MSCY800toARGB8888(image, argbBmp);
    }

    private static native MSCInfo MSCAppliVersion(final int p0, final int p1, final int p2);

    private static native MSCInfo MSCVersion();

    /**
     * Version queries are static and work without a session.
     */
    public static MSCInfo getMSCAplliVersion(final int versionMajor, final int versionMinor, final int versionPatch)
    {
        return MSCAppliVersion(versionMajor, versionMinor, versionPatch);
    }

    public static MSCInfo getMSCVersion()
    {
        return MSCVersion();
    }
    
    /**
     * Only APIKind 3 is accepted; any other value returns -16 before the singleton is touched.
     * When the singleton's state is not NONE, it is closed before the new Init, so each call
     * reuses the same engine object.
     */
    public static int Init(final int APIKind, final int deviceType, final int deviceVariant, final int configId, final String basePath, final MSCLogCallback logCallback, final int initFlags, final RTBuffer[] expectedBuffArray)
    {
        if (3 != APIKind)
        {
            return -16;
        }
        final MSCEngine engine = getInstance();
        if (engine.getState() != MSCEngine$State.NONE)
        {
            MSCEngine.singleInstance.Close();
        }
        return engine.Init(deviceType, deviceVariant, configId, basePath, logCallback, initFlags, expectedBuffArray);
    }
    
    /**
     * Starts in state NONE with preview UNKNOWN and STOPPED, so Close and TriggerEvent return
     * -1000 until Init succeeds. The fixed event codes stored here are the ones that
     * registerAllCallbacks and Trigger_Start_Preview bind callbacks to.
     */
    public MSCEngine() {
        this.frameCounter = 0;
        this.cameraUtils = null;
        this.faceDetectEvent = 134283265;
        this.faceDetectGpuEvent = 134283266;
        this.faceDetectVpuEvent = 134287361;
        this.detectBarcodeEvent = 134291457;
        this.readBarcodeEvent = 134291458;
        this.roiDetectionEndEvent = 134291459;
        this.detectFpvEvent = 134295553;
        this.defaultFingerDetectedEvent = 134295554;
        this.liveFingerVeinStartEvent = 134299649;
        this.liveFingerVeinStopEvent = 134299650;
        this.autofocusQueryEvent = 134311937;
        this.autoCaptureQueryEvent = 134316033;
        this.setParamDoubleEvent = 134320129;
        this.setParamIntEvent = 134320130;
        this.setParamLongEvent = 134320131;
        this.setParamStringEvent = 134320132;
        this.state = MSCEngine$State.NONE;
        this.deviceType = 0;
        this.deviceVariant = 0;
        this.configId = 0;
        this.useFnCallback = false;
        this.lastTimeA = 0L;
        this.lastTimeB = 0L;
        this.previewType = MSCEngine$TypePreview.UNKNOWN;
        this.previewState = MSCEngine$StatePreview.STOPPED;
        this.lock = new ReentrantLock();
        this.paramArray = null;
        this.pendingCount = 0;
        this.activeFlags = 0;
        this.activeCount = 0;
        this.minValue = 0;
        this.maxRetries = 3;
        this.busy = false;
        this.context = null;
        this.logCallback = null;
        this.ledDriver = null;
        this.mcp2221 = null;
        this.visConstructor = null;
        this.deviceConstructor = null;
        this.ledDevice = null;
        this.ledInitMethod = null;
        this.ledCloseMethod = null;
        this.ledGetStateMethod = null;
        this.ledSetBitMethod = null;
        this.ledSetPowerMethod = null;
        this.ledSetModeMethod = null;
        this.ledStartMethod = null;
        this.receiver = null;
        this.ledModeClass = null;
        this.isMorphoDevice = 0;
        this.pendingJobs = null;
    }
    
    private int registerCallbackInternal(final int id, final MSCCallback cb) {
        return this.MSCInternalRegisterCallback(this.nativeHandle, id, cb);
    }
    
    /**
     * Runs a task in one of three ways, and onUiThread takes precedence. With onUiThread, the job
     * is posted through runOnUiThread, which requires context to be an Activity or the cast throws
     * ClassCastException. Otherwise onNewThread starts a plain thread. In both cases the result is
     * job.waitJob() when waitForCompletion is set, and 0 without waiting otherwise. With both
     * flags false, the task runs on the caller's thread and its own result is returned.
     */
    final int runWithMode(final boolean onUiThread, final boolean onNewThread, final boolean waitForCompletion, final MSCEngine$IntRunnable task) {
        if (onUiThread) {
            final MSCEngine$UIReturnJob job = new MSCEngine$UIReturnJob(this, task);
            ((Activity)this.context).runOnUiThread(job);
            return waitForCompletion ? job.waitJob() : 0;
        }
        if (onNewThread) {
            final MSCEngine$UIReturnJob job = new MSCEngine$UIReturnJob(this, task);
            new Thread(job).start();
            return waitForCompletion ? job.waitJob() : 0;
        }
        return task.run();
    }
    
    /**
     * Creates the engine on the first call, checking a second time inside the class lock before
     * constructing it.
     */
    public static MSCEngine getInstance() {
        if (MSCEngine.singleInstance == null) {
            synchronized (MSCEngine.class) {
                if (MSCEngine.singleInstance == null) {
                    MSCEngine.singleInstance = new MSCEngine();
                }
            }
        }
        return MSCEngine.singleInstance;
    }
    
    private void setMSCHandle(final long newHandle) {
        this.nativeHandle = newHandle;
    }
    
    protected long getMSCHandle() {
        return this.nativeHandle;
    }
    
    /**
     * Returns -1000 without a native call while state is NONE; otherwise it returns the native
     * close result.
     */
    public int Close() {
        if (this.state == MSCEngine$State.NONE) {
            return -1000;
        }
        return this.MSCClose(this.nativeHandle);
    }
    
    /**
     * Uses the same state guard as Close; the event code itself is passed to native unchecked.
     */
    public int TriggerEvent(final int nMSCEventCode) {
        if (this.state == MSCEngine$State.NONE) {
            return -1000;
        }
        return this.MSCTriggerEvent(this.nativeHandle, nMSCEventCode);
    }
    
    /**
     * The typed parameter getters and setters below skip the state check and pass nativeHandle as
     * it stands, which is 0 before a handle is set.
     */
    public RTImage GetImageParameter(final int nParamCode) {
        return this.MSCGetImageParameter(this.nativeHandle, nParamCode);
    }
    
    public RTBuffer GetBufferParameter(final int nParamCode) {
        return this.MSCGetBufferParameter(this.nativeHandle, nParamCode);
    }
    
    public int GetInt32Parameter(final int nParamCode) {
        return this.MSCGetInt32Parameter(this.nativeHandle, nParamCode);
    }
    
    public long GetInt64Parameter(final int nParamCode) {
        return this.MSCGetInt64Parameter(this.nativeHandle, nParamCode);
    }
    
    public double GetDoubleParameter(final int nParamCode) {
        return this.MSCGetDoubleParameter(this.nativeHandle, nParamCode);
    }
    
    public ByteBuffer GetByteBufferParameter(final int nParamCode) {
        return this.MSCGetByteBufferParameter(this.nativeHandle, nParamCode);
    }
    
    public String GetStringParameter(final int nParamCode) {
        return this.MSCGetStringParameter(this.nativeHandle, nParamCode);
    }
    
    public int SetImageParameter(final int nParamCode, final RTImage newImage) {
        return this.MSCSetImageParameter(this.nativeHandle, nParamCode, newImage);
    }
    
    public int SetBufferParameter(final int nParamCode, final RTBuffer newBuffer) {
        return this.MSCSetBufferParameter(this.nativeHandle, nParamCode, newBuffer);
    }
    
    public int SetInt32Parameter(final int nParamCode, final int nValue) {
        return this.MSCSetInt32Parameter(this.nativeHandle, nParamCode, nValue);
    }
    
    public int SetInt64Parameter(final int nParamCode, final long nValue) {
        return this.MSCSetInt64Parameter(this.nativeHandle, nParamCode, nValue);
    }
    
    public int SetDoubleParameter(final int nParamCode, final double dblValue) {
        return this.MSCSetDoubleParameter(this.nativeHandle, nParamCode, dblValue);
    }
    
    public int SetByteBufferParameter(final int nParamCode, final ByteBuffer newByteBuffer) {
        return this.MSCSetByteBufferParameter(this.nativeHandle, nParamCode, newByteBuffer);
    }
    
    public int SetStringParameter(final int nParamCode, final String newString) {
        return this.MSCSetStringParameter(this.nativeHandle, nParamCode, newString);
    }

    public int SetPointerParameter(final int nParamCode, final long nPointer) {
        return this.MSCSetPointerParameter(this.nativeHandle, nParamCode, nPointer);
    }

    /**
     * Code 197903 expects a Context. It is stored through setContext before the native call, so
     * runWithMode and the TEXTURE preview path can use it. Any other type returns -2 without a
     * native call. A null value passes the cast and sets context to null.
     */
    public int SetPointerParameter(final int nParamCode, final Object implementation) {
        if (nParamCode == 197903) {
            try {
                final Context ctx = (Context)implementation;
                this.setContext(ctx);
            }
            catch (ClassCastException ex) {
                return -2;
            }
        }
        return this.MSCSetPointerParameter(this.nativeHandle, nParamCode, implementation);
    }
    
    public int RegisterCallback(final int nMCallbackCode, final MSCCallback customCallback) {
        return this.MSCRegisterCallback(this.nativeHandle, nMCallbackCode, customCallback);
    }
    
    protected native long GetFNDirectCallback();
    
    public MSCEngine$State getState() {
        return this.state;
    }
    
    /**
     * Forces TEXTURE preview, so the next Trigger_Start_Preview skips the MorphoSurfaceView
     * search. It writes into cameraUtils, so it must follow a successful Init.
     */
    public void setSurfaceTexture(final SurfaceTexture surface) {
        this.previewType = MSCEngine$TypePreview.TEXTURE;
        this.cameraUtils.previewTexture = surface;
    }
    
    public void setContext(final Context context) {
        this.context = context;
    }
    
    /**
     * Returns 1 only for the five config ids 139777 through 139781, and 0 for every other id.
     */
    int isWideModel() {
        final int configId = this.configId;
        return (139777 == configId || 139778 == configId || 139779 == configId || 139780 == configId || 139781 == configId) ? 1 : 0;
    }

    /**
     * buffArray must not be null, because its length is read for MSCInit. The ids and logCallback
     * are stored, and the preview fields reset to UNKNOWN and STOPPED, before the native call. On
     * a nonzero error the code is returned, and state and cameraUtils are left as they were.
     */
    public int Init(final int deviceType, final int deviceVariant, final int configId, final String basePath, final MSCLogCallback logCallback, final int initFlags, final RTBuffer[] buffArray) {
        this.deviceType = deviceType;
        this.deviceVariant = deviceVariant;
        this.configId = configId;
        final String path = basePath + "/";
        this.previewType = MSCEngine$TypePreview.UNKNOWN;
        this.previewState = MSCEngine$StatePreview.STOPPED;
        this.logCallback = logCallback;
        final int err = this.MSCInit(deviceType, deviceVariant, configId, logCallback, initFlags, buffArray.length, buffArray);
        // Everything below needs a live native session, including registerAllCallbacks, which
        // passes nativeHandle.
        if (0 == err) {
            this.state = MSCEngine$State.IS_INIT;
            Log.i("MSC", "model == " + Build.MODEL);
            // CameraUtils2 is used only from Android P (API 28) onward and only for device types
            // 4, 2 and 256; every other case gets CameraUtils.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && (deviceType == 4 || deviceType == 2 || deviceType == 256)) {
                this.cameraUtils = new CameraUtils2(this);
                if (deviceType == 4) {
                    // 3840 x 2160 pixels
                    this.cameraUtils.onParamChanged(8294400);
                    // The focus mode depends on whether the lowercased Build.MODEL contains the
                    // fixed substring tested here.
                    if (Build.MODEL.toLowerCase().contains("core-x4")) {
                        this.cameraUtils.requestedFocusMode = MSCEngine$PrivateCommonValues.MSC_CAMERA_FOCUS_MODE_AUTO.getValue();
                    } else {
                        this.cameraUtils.requestedFocusMode = MSCEngine$PrivateCommonValues.MSC_CAMERA_FOCUS_MODE_FP_MIDDLE.getValue();
                    }
                } else if (deviceType == 256) {
                    this.cameraUtils.onParamChanged(8294400);
                    this.cameraUtils.requestedFocusMode = MSCEngine$PrivateCommonValues.MSC_CAMERA_FOCUS_MODE_DOC_DATAPAGE.getValue();
                    this.SetInt32Parameter(197388, 1);
                } else if (deviceType == 2) {
                    // 1280 x 720 pixels
                    this.cameraUtils.onParamChanged(921600);
                }
                Log.i("MSC", "using camera 2");
            }
            else {
                this.cameraUtils = new CameraUtils(this);
                Log.i("MSC", "using camera 1");
            }
            // isMorphoDevice becomes 1 when Build.DEVICE equals one of three fixed names. Init
            // never clears it, so on the shared engine it stays 1 across later Init calls.
            if (Build.DEVICE.compareTo("morpho") == 0 || Build.DEVICE.compareTo("MorphoTablet2") == 0 || Build.DEVICE.compareTo("MorphoTablet 2") == 0) {
                this.isMorphoDevice = 1;
            }
            // For device type 32 with config 135170, frames start out not ready, and Trigger_Start
            // keeps them that way for this config.
            if (this.cameraUtils != null && deviceType == 32 && configId == 135170) {
                this.cameraUtils.frameReady = false;
            }
            this.registerAllCallbacks();
        }
        return err;
    }

    /**
     * Like every Trigger_* method, it returns a nonzero incoming status unchanged, so a failure
     * early in a sequence skips the later steps. A status of 0 here runs the start job in tracking
     * mode.
     */
    int Trigger_StartTracking(int state) {
        if (state != 0) {
            return state;
        }
        return this.runStartJob(true);
    }
    
    /**
     * Requires previewState STARTED, otherwise it returns -1000. Device type 4 switches to
     * continuous autofocus before the preview flags are recomputed.
     */
    int Trigger_StartFirst(int state) {
        if (state == 0) {
            if (this.previewState != MSCEngine$StatePreview.STARTED) {
                state = -1000;
            }
            else {
                if (this.deviceType == 4 && this.cameraUtils != null) {
                    this.cameraUtils.continuousAutoFocus = true;
                }
                this.updatePreviewFlags();
                state = 0;
            }
        }
        return state;
    }

    /**
     * Configs 135170 and 135175 keep frameReady false; all other configs mark frames as ready and
     * capturing. For device type 256 with a running preview, autofocus is triggered before the
     * start job runs.
     */
    int Trigger_Start(int state) {
        if (state == 0) {
            if (this.configId != 135170 && this.configId != 135175) {
                this.cameraUtils.frameReady = true;
                this.cameraUtils.isCapturing = true;
            }
            else {
                this.cameraUtils.frameReady = false;
            }
            if (256 == this.deviceType && this.previewState == MSCEngine$StatePreview.STARTED) {
                this.cameraUtils.triggerAutoFocus();
            }
            state = this.runStartJob(false);
        }
        return state;
    }
    
    /**
     * Runs StartJob on the UI thread when a surface view is in use and inline otherwise, and
     * always waits for its result.
     */
    int runStartJob(final boolean tracking) {
        return this.runWithMode(this.surfaceView != null, false, true, new MSCEngine$StartJob(this, tracking));
    }
    
    /**
     * Uses the same threading as runStartJob: the UI thread with a surface view, inline otherwise,
     * and always waited for.
     */
    int Trigger_Allstarted(int state) {
        if (state != 0) {
            return state;
        }
        return this.runWithMode(this.surfaceView != null, false, true, new MSCEngine$AllStartedJob(this));
    }
    
    /**
     * Requires state IS_START, otherwise it returns -1000. For device type 128 it zeroes parameter
     * 198158, one of the inputs that updatePreviewFlags sums, and then recomputes the flags.
     */
    int Trigger_StopFirst(int state) {
        if (state != 0) {
            return state;
        }
        if (this.state != MSCEngine$State.IS_START) {
            return -1000;
        }
        if (this.deviceType == 128) {
            this.SetInt32Parameter(198158, 0);
            this.updatePreviewFlags();
        }
        return 0;
    }
    
    int Trigger_Stop(int state) {
        if (state != 0) {
            return state;
        }
        return this.runWithMode(this.surfaceView != null, false, true, new MSCEngine$StopJob(this));
    }
    
    /**
     * Marks the preview as stopped without touching the camera; Trigger_Start_PreviewDummy is its
     * counterpart.
     */
    int Trigger_Stop_PreviewDummy(int state) {
        if (state != 0) {
            return state;
        }
        this.previewState = MSCEngine$StatePreview.STOPPED;
        return state;
    }
    
    /**
     * Unlike the other jobs, StopPreviewJob runs inline on the caller's thread and is waited for.
     * It returns -1000 when no preview is STARTED.
     */
    int Trigger_Stop_Preview(int state) {
        if (state != 0) {
            return state;
        }
        if (this.previewState != MSCEngine$StatePreview.STARTED) {
            state = -1000;
        }
        else {
            state = this.runWithMode(false, false, true, new MSCEngine$StopPreviewJob(this));
        }
        return state;
    }
    
    /**
     * Marks the preview as started without a camera, so later triggers such as Trigger_StartFirst
     * treat the preview as running.
     */
    int Trigger_Start_PreviewDummy(int state) {
        if (state != 0) {
            return state;
        }
        this.previewState = MSCEngine$StatePreview.STARTED;
        return state;
    }
    
    /**
     * Camera commands are refused with -1000 while a start has been asked for but not finished.
     * Any other preview state runs CameraCommandJob.
     */
    int Trigger_Camera(int state) {
        if (state != 0) {
            return state;
        }
        if (this.previewState == MSCEngine$StatePreview.START_ASKED) {
            state = -1000;
        }
        else {
            state = this.runWithMode(this.surfaceView != null, false, true, new MSCEngine$CameraCommandJob(this));
        }
        return state;
    }
    
    /**
     * Returns -1000 if the preview is already STARTED. While previewType is UNKNOWN, TEXTURE is
     * the default, and a MorphoSurfaceView is looked up only if any exist, keyed by int parameter
     * 197377. Finding one selects SURFACE, and the view is configured on the UI thread, waited
     * for, before continuing.
     */
    int Trigger_Start_Preview(int state) {
        if (state != 0) {
            return state;
        }
        if (this.previewState == MSCEngine$StatePreview.STARTED) {
            state = -1000;
        }
        else {
            if (this.previewType == MSCEngine$TypePreview.UNKNOWN) {
                this.previewType = MSCEngine$TypePreview.TEXTURE;
                if (MorphoSurfaceView.getCount() != 0) {
                    this.surfaceView = MorphoSurfaceView.findSurfaceView(this, this.GetInt32Parameter(197377));
                    if (this.surfaceView != null) {
                        this.previewType = MSCEngine$TypePreview.SURFACE;
                    }
                }
                // Device type 32 registers its auto-capture query callback only on a preview start
                // where previewType is still UNKNOWN, that is, the first one after Init unless
                // setSurfaceTexture ran first.
                if (this.deviceType == 32) {
                    this.RegisterCallback(this.autoCaptureQueryEvent, new MSCEngine$AutoCaptureQueryCallback(this));
                }
                if (this.surfaceView != null) {
                    this.runWithMode(true, false, true, new MSCEngine$ConfigureSurfaceJob(this));
                }
            }
            else if (this.previewType == MSCEngine$TypePreview.SURFACE && this.surfaceView == null) {
                // A SURFACE preview whose view reference is null looks one up again.
                this.surfaceView = MorphoSurfaceView.findSurfaceView(this, this.GetInt32Parameter(197377));
            }
            // Final checks before starting: SURFACE needs a view, else -1000, and TEXTURE needs a
            // context, else -1002.
            if (this.previewType == MSCEngine$TypePreview.SURFACE) {
                if (this.surfaceView == null) {
                    this.surfaceView = MorphoSurfaceView.findSurfaceView(this, this.GetInt32Parameter(197377));
                }
                if (this.surfaceView == null) {
                    return -1000;
                }
            }
            else if (this.previewType == MSCEngine$TypePreview.TEXTURE && this.context == null) {
                return -1002;
            }
            // The thread is chosen by getNumCameras(). A value of 2 runs StartPreviewJob on the UI
            // thread without waiting and returns 0. A value of 1 runs it on a new thread and waits
            // for its result. Any other value uses a new thread and returns 0 at once.
            this.updatePreviewFlags();
            state = this.runWithMode(this.cameraUtils.getNumCameras() == 2, true, this.cameraUtils.getNumCameras() == 1, new MSCEngine$StartPreviewJob(this));
        }
        return state;
    }
    
    /**
     * Passes imgData and nSize straight to the native buffer queue of this session.
     */
    int pushImage(byte[] imgData, int nSize) {
        return MSCPushImageBuffer(this.nativeHandle, imgData, nSize);
    }
    
    int previewCallback2(final ByteBuffer Y, final ByteBuffer U, final ByteBuffer V, int strideY, int strideU, int strideV, int w, int h, final int rotation, final int ySize, final int uSize, final boolean reset) {
        return this.MSCPreviewCallback2(this.nativeHandle, Y, U, V, strideY, strideU, strideV, w, h, rotation, ySize, uSize, reset ? 1 : 0);
    }
    
    /**
     * useFnCallback decides which native receives byte-array frames. Both receive the same
     * arguments, with reset converted to 1 or 0.
     */
    int previewCallback(final byte[] data, final int rotation, final int width, final int height, final boolean reset) {
        if (this.useFnCallback) {
            return this.MSCPreviewFNCallback(this.nativeHandle, data, rotation, width, height, reset ? 1 : 0);
        }
        return this.MSCPreviewCallback(this.nativeHandle, data, rotation, width, height, reset ? 1 : 0);
    }
    /**
     * Runs CloseJob on the UI thread when a surface view is in use and inline otherwise, waiting
     * in either case.
     */
    void internalClose() {
        this.runWithMode(this.surfaceView != null, false, true, new MSCEngine$CloseJob(this));
    }
    
    /**
     * The status JSON is stored in string parameter 197382 before the native notification, so it
     * is already in place when the status code arrives.
     */
    void sendPreviewStatus(final int statusCode) {
        String videoStatus = this.buildStatusJson();
        this.SetStringParameter(197382, videoStatus);
        this.SendPreviewStatus(this.nativeHandle, statusCode);
    }
    
    /**
     * Does nothing until Init has created cameraUtils.
     */
    void setCamParam(final String customArg, final int customId) {
        if (this.cameraUtils != null) {
            this.cameraUtils.setCustomParam(customArg, customId);
        }
    }
    
    /**
     * Drives the LED driver through reflected methods and does nothing when ledDriver is null.
     * visEnable and uvEnable are unboxed, so they must not be null. Disabled channels (bit 0 for
     * VIS, bit 3 for UV) are cleared first. Then the mode is set to the third constant of
     * ledModeClass, the power is set, and the enabled channels are switched on. powerLevel is
     * narrowed to a byte, so 300 becomes 44.
     */
    void configureLed(final Boolean visEnable, final Boolean uvEnable, final int powerLevel) {
        if (this.ledDriver != null) {
            final int visTarget = visEnable ? 1 : 0;
            final int uvTarget = uvEnable ? 1 : 0;
            try {
                if (!visEnable) {
                    this.ledSetBitMethod.invoke(this.ledDriver, (byte) 0, (byte) 0);
                }
                if (!uvEnable) {
                    this.ledSetBitMethod.invoke(this.ledDriver, (byte) 3, (byte) 0);
                }
                this.ledSetModeMethod.invoke(this.ledDriver, this.ledModeClass.getEnumConstants()[2]);
                this.ledSetPowerMethod.invoke(this.ledDriver, (byte) powerLevel);
                if (visEnable) {
                    this.ledSetBitMethod.invoke(this.ledDriver, (byte) 0, (byte) 1);
                }
                if (uvEnable) {
                    this.ledSetBitMethod.invoke(this.ledDriver, (byte) 3, (byte) 1);
                }
                // Both channel states are read back and compared with the targets; a mismatch is
                // only logged, and any exception in this block is caught and logged as well.
                final int currentVis = (Integer)this.ledGetStateMethod.invoke(this.ledDriver, (byte) 0);
                final int currentUv = (Integer)this.ledGetStateMethod.invoke(this.ledDriver, (byte) 3);
                if (currentVis != visTarget || currentUv != uvTarget) {
                    Log.e("LEDMOV", "get VIS=" + Integer.toString(currentVis) + " UV=" + Integer.toString(currentUv) + " LED ERROR");
                }
                // With -1, sleepMs returns without pausing.
                this.sleepMs("MoveLEDCtrl", -1);
            }
            catch (Exception e) {
                Log.e("LEDMOV", "failed to enable VIS," + visEnable + " UV," + uvEnable + ", at power " + powerLevel);
            }
        }
    }
    
    /**
     * Works on the camera1 Parameters of cameraUtils.camera. The mode string is applied as given,
     * and only "manual" adds the two manual white-balance keys with manualValue.
     */
    void setWhiteBalance(final Boolean state, final String mode, final int manualValue) {
        Camera.Parameters params = this.cameraUtils.getCameraParameters(this.cameraUtils.camera);
        params.setWhiteBalance(mode);
        if (mode.compareTo("manual") == 0) {
            params.set("manual-wb-type", 0);
            params.set("manual-wb-value", manualValue);
        }
        this.cameraUtils.applyParameters(this.cameraUtils.camera, params);
        this.sleepMs("MoveCameraCtrl", -1);
    }
    
    /**
     * Sleeps for ms milliseconds unless ms is -1. An interruption or any other exception is
     * printed rather than thrown.
     */
    void sleepMs(final String label, final int ms) {
        if (ms != -1) {
            try {
                Thread.sleep(ms);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Restores move-control defaults. The visible LED returns to its last stored power unless that
     * parameter is -1. White balance goes back to auto, and 10 frames are to be skipped (minValue
     * 0 plus 10). The stored exposure compensation is applied with the exposure lock released.
     * value202 and value204 are set to -1, and frameCounter returns to 0.
     */
    void resetMoveControl() {
        final int lastPower = this.GetInt32Parameter(MSCEngine$PrivateMorphoTabParam.MSC_MOVE_POWER_VIS.getValue());
        if (lastPower != -1) {
            this.configureLed(true, false, lastPower);
        }
        this.setWhiteBalance(false, "auto", -1);
        this.cameraUtils.skipFrame = this.minValue + 10;
        final int exposureCompensation = this.GetInt32Parameter(MSCEngine$PrivateMorphoTabParam.MSC_MOVE_EXPOSURE_COMP.getValue());
        this.cameraUtils.adjustExposureCompensation(exposureCompensation);
        this.cameraUtils.applyExposureLock(false);
        this.cameraUtils.value204 = (this.cameraUtils.value202 = -1);
        this.frameCounter = this.minValue;
    }
    
    /**
     * Binds each callback to the event code stored in the field passed with it. Registration uses
     * nativeHandle, and Init calls this method only after MSCInit succeeds.
     */
    void registerAllCallbacks() {
        this.RegisterCallback(this.roiDetectionEndEvent, new MSCEngine$TorchStatusCallback(this));
        this.RegisterCallback(this.liveFingerVeinStartEvent, new MSCEngine$FocusCornersCallback(this));
        this.RegisterCallback(this.liveFingerVeinStopEvent, new MSCEngine$FocusRequestCallback(this));
        this.RegisterCallback(this.detectBarcodeEvent, new MSCEngine$FocusBoxCallback(this));
        this.RegisterCallback(this.readBarcodeEvent, new MSCEngine$ReadBarcodeCallback(this));
        this.RegisterCallback(this.faceDetectEvent, new MSCEngine$FaceDetectCallback(this));
        this.RegisterCallback(this.defaultFingerDetectedEvent, new MSCEngine$FingerDetectedCallback(this));
        Log.e("register", "register");
        this.RegisterCallback(this.detectFpvEvent, new MSCEngine$FpvDetectCallback(this));
        this.RegisterCallback(this.setParamIntEvent, new MSCEngine$ExposureInfoCallback(this));
        this.RegisterCallback(this.setParamStringEvent, new MSCEngine$ExposureSetCallback(this));
        this.RegisterCallback(this.setParamDoubleEvent, new MSCEngine$ExposureLockCallback(this));
    }
    
    /**
     * Does nothing for TEXTURE preview, so the previous values remain. Otherwise activeCount is
     * reset to 0, and activeFlags becomes the sum of the positive values among seven analysis
     * parameters, capped at 1. For example, values 2 and 1 give 3, stored as 1, while all values
     * at 0 or below leave 0.
     */
    void updatePreviewFlags() {
        if (this.previewType == MSCEngine$TypePreview.TEXTURE) {
            return;
        }
        final int detectBarcode = this.GetInt32Parameter(198147);
        this.activeFlags = this.minValue;
        this.activeCount = this.minValue;
        if (detectBarcode > 0) {
            this.activeFlags += detectBarcode;
        }
        final int decodeBarcode = this.GetInt32Parameter(198148);
        if (decodeBarcode > 0) {
            this.activeFlags += decodeBarcode;
        }
        final int iRis = this.GetInt32Parameter(198159);
        if (iRis > 0) {
            this.activeFlags += iRis;
        }
        final int ocr = this.GetInt32Parameter(198149);
        if (ocr > 0) {
            this.activeFlags += ocr;
        }
        final int mrz = this.GetInt32Parameter(198150);
        if (mrz > 0) {
            this.activeFlags += mrz;
        }
        final int iFace = this.GetInt32Parameter(198158);
        if (iFace > 0) {
            this.activeFlags += iFace;
        }
        final int underLED = this.GetInt32Parameter(198151);
        if (underLED > 0) {
            this.activeFlags += underLED;
        }
        if (this.activeFlags >= 1) {
            this.activeFlags = 1;
        }
    }
    
    /**
     * Int parameter 197377 is a one-shot camera request: a positive value is cleared to 0 before
     * it is acted on, so it applies once. Value 1 switches camera only if the current one is not
     * front-facing, 2 only if it is not back-facing, and 13 always reselects. Any other positive
     * value is cleared without a switch.
     */
    void applyCameraParam() 
    {
        final int camId = this.GetInt32Parameter(197377);
        if (camId > 0) {
            this.SetInt32Parameter(197377, 0);
            final int type = camId;
            if (((type == 1 && !this.cameraUtils.isFrontFacing()) || (type == 2 && !this.cameraUtils.isBackFacing())) || camId == 13) {
                this.cameraUtils.selectCamera(camId);
            }
        }
    }
    
    /** 1 while the preview goes to a MorphoSurfaceView, whose type is then chosen again next time. */
    int getPreviewMode() {
        return this.previewType == MSCEngine$TypePreview.SURFACE ? 1 : 0;
    }

    /**
     * True for device type 128, or for type 32 with config 135175. Trigger_Start also gives config
     * 135175 frames that start not ready.
     */
    public boolean enableMoveControl() 
    {
        return this.deviceType == 128 || (this.deviceType == 32 && configId == 135175);
    }
    
    /**
     * Notifies the native session that the camera failed.
     */
    void sendCameraError()
    {
        this.SendCameraError(this.nativeHandle);
    }
    
    /**
     * Builds a flat JSON object with six keys whose values are all quoted strings, including
     * numbers, e.g. {"Type":"REAR","PreviewWidth":"1280",...}. Without cameraUtils every value is
     * empty. cameraAPI holds getNumCameras(), and MorphoSurfaceView is "No" only for TEXTURE
     * preview.
     */
    String buildStatusJson() {
        String status = "";
        String cameraType;
        String previewWidth;
        String previewHeight;
        String orientation;
        String cameraAPI;
        String morphoSurfaceView;
        if (this.cameraUtils != null) {
            cameraType = this.cameraUtils.isFrontFacing() ? "FRONT" : "REAR";
            previewWidth = String.valueOf(this.cameraUtils.getPreviewWidth());
            previewHeight = String.valueOf(this.cameraUtils.getPreviewHeight());
            orientation = String.valueOf(this.cameraUtils.computeDisplayRotation());
            cameraAPI = String.valueOf(this.cameraUtils.getNumCameras());
            morphoSurfaceView = MSCEngine$TypePreview.TEXTURE == this.previewType ? "No" : "Yes";
        } else {
            cameraType = "";
            previewWidth = "";
            previewHeight = "";
            orientation = "";
            cameraAPI = "";
            morphoSurfaceView = "";
        }
        status = status + "{";
        status = status + "\"Type\":\"" + cameraType + "\"";
        status = status + ",";
        status = status + "\"PreviewWidth\":\"" + previewWidth + "\"";
        status = status + ",";
        status = status + "\"PreviewHeight\":\"" + previewHeight + "\"";
        status = status + ",";
        status = status + "\"Orientation\":\"" + orientation + "\"";
        status = status + ",";
        status = status + "\"cameraAPI\":\"" + cameraAPI + "\"";
        status = status + ",";
        status = status + "\"MorphoSurfaceView\":\"" + morphoSurfaceView + "\"";
        status = status + "}";
        return status;
    }


}
