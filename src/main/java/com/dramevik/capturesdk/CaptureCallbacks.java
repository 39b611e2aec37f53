package com.dramevik.capturesdk;

public interface CaptureCallbacks {
    /** Applies a parameter to the engine and tells it that its parameters changed. */
    void apply(CaptureParameter parameter);

    /** Applies a parameter to the engine. */
    void applyCaptureParameter(CaptureParameter parameter);

    /** Reads a parameter of the engine, as the given type. */
    IntParameter getParameter(int key, kotlin.reflect.KClass<IntParameter> type);

    /** Has the engine run the callback when its request code comes. */
    void registerCallback(RequestCallback callback);

    /** Sends the engine an event; the holder receives the engine's answer. */
    void triggerEvent(ResultHolder result);


    /**
     * Empty nested marker interface with no members.
     */
    public static interface Observer {
    }
}
