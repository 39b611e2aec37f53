/*
 * Android broadcast receiver that hands every intent it receives to the shared IntentNotifier, so
 * observers registered there see the system broadcast.
 */
package com.dramevik.mw.service.server;

import sc.status.IntentNotifier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Observable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BroadcastMsgReceiver extends BroadcastReceiver {
    public static final Logger LOGGER = LoggerFactory.getLogger(BroadcastMsgReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        LOGGER.debug("onReceive");
        // A fresh anonymous Observable is passed as the update source, and the received intent is
        // the payload.
        IntentNotifier.getInstance().update(new Observable() {}, intent);

    }
}
