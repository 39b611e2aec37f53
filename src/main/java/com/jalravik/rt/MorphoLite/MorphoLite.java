/*
 * Owns a native handle that is opened from an init block and shared by every extractor and matcher
 * it creates. Those objects call handle() before each native call, so once delete closes the
 * handle and sets it to zero, their next use throws. Messages pass through log, which filters them
 * by level before they reach the listener. Matcher reads the scenario listener to record its
 * operations.
 */
package com.jalravik.rt.MorphoLite;

/**
 * The matching library: made from an algorithm init block, it creates the face and finger
 * extractors, the template converter and the matchers. Templates are made and compared by the
 * native library "MorphoLite"; users, bases and searches are kept here.
 */
public class MorphoLite {
    /** The modality codes of templates and sub-bases. */
    public static final int FACE = 1;
    /**
     * The two codes are also tested as bits of the native capabilities mask, so a mask of 3 means
     * both face and finger.
     */
    public static final int FINGER = 2;

    /**
     * Zero means closed, and delete sets it back to zero.
     */
    private long handle;
    private final LogListener logListener;
    private final LogLevel logLevel;
    final ScenarioListener scenarioListener;
    int fpFormat;

    private MorphoLite(long handle, LogListener logListener, LogLevel logLevel, ScenarioListener scenarioListener) {
        this.handle = handle;
        this.logListener = logListener;
        this.logLevel = logLevel;
        this.scenarioListener = scenarioListener;
    }

    /**
     * Opens the library with the init block of an algorithm plugin; an empty or unreadable block
     * is refused.
     */
    public static MorphoLite create(byte[] initBlock, long flags, boolean multithread, LogListener logListener,
                                    LogLevel logLevel, ScenarioListener scenarioListener) throws MorphoLiteException {
        if (initBlock == null || initBlock.length == 0) {
            throw new MorphoLiteException("No init block");
        }
        // A zero handle from open means the block was refused.
        long handle = open(initBlock);
        if (handle == 0) {
            throw new MorphoLiteException("Init block refused");
        }
        MorphoLite lite = new MorphoLite(handle, logListener, logLevel, scenarioListener);
        lite.log(LogLevel.INFO, "MorphoLite opened with an init block of " + initBlock.length + " bytes");
        return lite;
    }

    void log(LogLevel level, String message) {
        // Compares ordinals, so with level WARNING only WARNING and ERROR messages reach the
        // listener; without a listener nothing is logged.
        if (logListener != null && level.ordinal() >= logLevel.ordinal()) {
            logListener.logMessage(message, level);
        }
    }

    long handle() throws MorphoLiteException {
        if (handle == 0) {
            throw new MorphoLiteException("MorphoLite deleted");
        }
        return handle;
    }

    public boolean hasFace() {
        // Returns false after delete, without calling into the native library.
        return handle != 0 && (capabilities(handle) & FACE) != 0;
    }

    public boolean hasFinger() {
        return handle != 0 && (capabilities(handle) & FINGER) != 0;
    }

    public void setFpFormat(int format) {
        this.fpFormat = format;
    }

    public FaceExtractor createFaceExtractor() {
        return new FaceExtractor(this);
    }

    public MinutiaeExtractor createMinutiaeExtractor() {
        return new MinutiaeExtractor(this);
    }

    public TemplateConverter createConverter() {
        return new TemplateConverter();
    }

    public Matcher createMatcher(long flags) {
        // Returns null once deleted; extractors are still created then, but they fail on their
        // first extract.
        return handle == 0 ? null : new Matcher(this);
    }

    public void delete() {
        // The guard makes a second delete do nothing, so close runs once per handle.
        if (handle != 0) {
            close(handle);
            handle = 0;
        }
    }

    private static native long open(byte[] initBlock);

    private static native int capabilities(long handle);

    private static native void close(long handle);

    /** The template of the grey picture (width x height bytes) for the modality. */
    static native byte[] extract(long handle, byte[] pixels, int width, int height, int biometry);

    /** The similarity of two templates of one modality, 0 to 10000; -1 if they cannot be compared. */
    static native int match(long handle, byte[] a, byte[] b);
}
