/*
 * Declares named event reporting with properties, and running a Kotlin block with an error-report
 * callback.
 */
package com.dramevik.capturesdk;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public interface EventTracker {

    void track(String name, Object properties);

    void runSafely(final Function0<Unit> block, final Function1<? super Throwable, Unit> errorReport);
}
