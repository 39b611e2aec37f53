/*
 * Android service that starts a local secure web socket connector on a start command and relays
 * result bundles from FaceAdapter to a caller-supplied ResultReceiver. A bound client must first
 * pass an activity through attach. Under a class-wide lock, onStartCommand checks the receiver,
 * the started flag and the activity, then registers itself as an observer and sets the adapter
 * timeout. It then initializes and starts a WebConnector. update forwards each Bundle, and
 * onDestroy clears observers and stops the connector.
 */
package com.dramevik.mw.service;

import face.adapter.FaceAdapter;
import card.monitor.CardMonitor;
import sc.status.IntentNotifier;
import sc.status.ScStatus;
import sc.status.StatusHolder;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

import java.util.Observable;
import java.util.Observer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Service which hosts the web connector and forwards results to the registered result receiver.
 */
public class SmartCardService extends Service implements Observer {

  public static final Logger logger = LoggerFactory.getLogger(SmartCardService.class);


  /**
   * Static and guarded by the class lock, so it spans every instance; it is set only after the
   * connector starts and cleared in onDestroy.
   */
  public static boolean started = false;
  public final IBinder localBinder = new LocalBinder();

  public ResultReceiver resultReceiver;

  public WebConnector connector;

  public Activity activity;

  @Override
  public void onCreate() {
    logger.debug("onCreate");
    // Default receiver on the main looper, replaced by the one from the start intent.
    resultReceiver = new ResultReceiver(new Handler(getMainLooper()));
  }

  @Override
  public IBinder onBind(Intent intent) {
    logger.debug("onBind");
    return localBinder;
  }

  @Override
  public boolean onUnbind(Intent intent) {
    logger.debug("onUnbind");
    return super.onUnbind(intent);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    logger.debug("onStartCommand");

    // Locks the class object, as onDestroy does, so a start and a destroy cannot interleave their
    // reads and writes of started and connector.
    synchronized (SmartCardService.class) {

      ResultReceiver rr = intent.getParcelableExtra(com.dramevik.mw.service.Constants.KEY_RESULT_RECEIVER);
      if (rr == null) {
        logger.error("Service intent data is missing");
        return START_NOT_STICKY;
      }

      // A second start while running cancels the new caller's receiver and keeps the current one.
      if (started) {
        logger.warn("Service already started");
        rr.send(Activity.RESULT_CANCELED, new Bundle());
        return START_NOT_STICKY;
      }

      // attach must be called through the binder before the start command; otherwise the caller is
      // cancelled.
      if (activity == null) {
        logger.error("No activity is registered");
        rr.send(Activity.RESULT_CANCELED, new Bundle());
        return START_NOT_STICKY;
      }

      resultReceiver = rr;

      // Observe the adapter for results
      FaceAdapter.getInstance().addObserver(this);

      // Set sleep time; negative values are rejected
      FaceAdapter faceAdapter = FaceAdapter.getInstance();
      // A missing extra gives 0; a value of -5, for example, is only logged and leaves the
      // adapter's previous timeout in place.
      long sleepTime = intent.getLongExtra(com.dramevik.mw.service.Constants.KEY_SLEEP_TIMER, 0);
      if (sleepTime < 0) {
        FaceAdapter.LOGGER.error("Invalid Input: timeout value cannot be negative");
      } else {
        faceAdapter.timeout = sleepTime;
      }

      connector = new WebConnector(activity);

      connector.init();

      // init returns without setting initialized when no allowed cipher suite or protocol is
      // enabled; this is reported to the caller as a cancelled start.
      if (!connector.isInitialized()) {
        logger.error("Service initialization failed");
        rr.send(Activity.RESULT_CANCELED, new Bundle());
        return START_NOT_STICKY;
      }

      connector.start();

      started = true;
    }
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    logger.debug("onDestroy");

    synchronized (SmartCardService.class) {
      // Removes every observer from these three shared singletons, not just this service.
      IntentNotifier.getInstance().deleteObservers();
      CardMonitor.getInstance().deleteObservers();
      FaceAdapter.getInstance().deleteObservers();

      if (connector != null) {
        connector.stop();
      }

      started = false;
    }
  }

  /**
   * For smart card service.
   * @param act : Activity
   */
  public void attach(Activity act) {
    logger.debug("attach");

    this.activity = act;
  }

  @Override
  public void update(Observable obs, Object data) {
    logger.debug("update");

    // Only Bundle payloads are handled; other notifications are ignored.
    if (data instanceof Bundle) {
      if (resultReceiver == null) {
        logger.error("No result receiver has been configured at service startup");

        StatusHolder.getInstance().status =
            new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_FEATURE_NOT_SUPPORTED);

        return;
      }

      logger.info("Sending a result to receiver");
      Bundle bndl = ((Bundle) data);
      // An empty bundle is sent as RESULT_CANCELED, any other as RESULT_OK with the same bundle.
      if (bndl.isEmpty()) {
        resultReceiver.send(Activity.RESULT_CANCELED, bndl);
      } else {
        resultReceiver.send(Activity.RESULT_OK, bndl);
      }
    }
  }

  /**
   * Consumer  Local Binder.
   */
  public class LocalBinder extends Binder {

    /**
     * For smart card service.
     * @return SmartCardService
     */
    public SmartCardService getService() {
      // Returns the enclosing service so a bound client can call attach on it.
      return SmartCardService.this;
    }

  }
}
