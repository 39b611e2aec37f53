/*
 * Runnable that carries a finger list and a capture result and, when run, hands both to the
 * notifier of the handler's outer object, so the notification happens on whatever thread executes
 * it.
 */
package com.dramevik.capturesdk;

import com.dramevik.smartsdk.capture.FingerCaptureResult;
import com.jalravik.mph_bio_sdk.android.sdk.msc.FingerCaptureHandler$ResultCallback;

import java.util.List;

public class FingerResultNotifier implements Runnable {

	public final FingerCaptureHandler$ResultCallback handler;
    public final List fingers;
    public final FingerCaptureResult result;


    public FingerResultNotifier(FingerCaptureHandler$ResultCallback handler, List fingers, FingerCaptureResult result) {
        this.handler = handler;
        this.fingers = fingers;
        this.result = result;
    }

    @Override
    public void run() {
        handler.outer.notifier.notifyResult(fingers, result);
    }
}
