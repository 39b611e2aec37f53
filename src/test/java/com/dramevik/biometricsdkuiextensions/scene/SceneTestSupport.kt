/*
 * Shared fixtures for the scene tests: a proxied capture handler whose preview reports started at
 * once, a SceneView laid out at a fixed 720 x 1280 size, and helpers that run Robolectric's paused
 * main looper. A test builds the view with sceneView and hands it startedCapture. It then calls
 * idle or idleUntil so that posted work and timers run.
 */
package com.dramevik.biometricsdkuiextensions.scene

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.dramevik.biometricsdkuiextensions.ui.scene.view.SceneView
import com.dramevik.smartsdk.capture.PreviewStatusListener
import com.jalravik.mph_bio_sdk.android.sdk.msc.IBioCaptureHandler
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.time.Duration

/** A capture whose preview starts at once; the scenes only ask it to start and stop it. */
internal val startedCapture = Proxy.newProxyInstance(
    SceneView::class.java.classLoader, arrayOf(IBioCaptureHandler::class.java)
) { _, method, args ->
    if (method.name == "startPreview") (args[0] as PreviewStatusListener).onStarted()
    // Every interface method returns null, so a method with a primitive return type would throw if
    // called on the proxy.
    null
} as IBioCaptureHandler

/** A scene view filling a 720 x 1280 screen of a started activity. */
internal fun sceneView(activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()): SceneView {
    val sceneView = SceneView(activity)
    // Measuring and laying out by hand gives the view its final size without waiting for a layout
    // pass on the looper.
    activity.setContentView(sceneView, ViewGroup.LayoutParams(720, 1280))
    sceneView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
    sceneView.layout(0, 0, 720, 1280)
    return sceneView
}

/** Runs the main looper for [millis], a frame (16 ms) at a time. */
internal fun idle(millis: Long = 0) {
    var left = millis
    do {
        // The looper advances in steps of at most 16 ms, so 40 ms runs as 16, 16 and 8. With the
        // default of 0, the do-while still runs once with a zero step, which runs only tasks
        // already due.
        val step = minOf(left, 16L)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
        left -= step
    } while (left > 0)
}

/** Runs the main looper until [done] holds: the scenes hand work between it and background threads. */
internal fun idleUntil(done: () -> Boolean): Boolean {
    // Up to 150 rounds with 20 ms sleeps, about three seconds of real time, give background
    // threads time to post back. The final check reports whether done held at the end.
    for (i in 0 until 150) {
        idle()
        if (done()) return true
        Thread.sleep(20)
    }
    return done()
}
