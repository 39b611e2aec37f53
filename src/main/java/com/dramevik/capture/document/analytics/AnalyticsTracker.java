package com.dramevik.capture.document.analytics;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * The AnalyticsTracker provides ways to track various document
 * capture events.
 */
public interface AnalyticsTracker {
    /**
     * Sends an event and additional data about this event.
     *
     * @param event A code identifying the event to send.
     * @param data Contextual data for the event.
     */
    void track(String event, Object data);

    /**
     * Executes the provided block. If an exception occurs during the execution, it is
     * sent to the error block.
     */
    void runSafely(Function0<Unit> block, Function1<? super Throwable, Unit> error);
}
