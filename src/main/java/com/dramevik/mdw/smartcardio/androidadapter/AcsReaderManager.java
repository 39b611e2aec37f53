/*
 * Finds an ACS USB reader among the attached devices, asks Android for permission to use it and
 * prepares the shared Reader that later opens it. enable creates the Reader, attaches a
 * ReaderStateListener and registers a UsbPermissionReceiver; those two classes then read this
 * object's package-private fields to add terminals and send events to the listener. disable closes
 * the Reader and unregisters the receiver.
 */
package com.dramevik.mdw.smartcardio.androidadapter;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.acs.smartcard.Reader;
import com.dramevik.mdw.smartcardio.ICardTerminal;
import com.dramevik.mdw.smartcardio.TerminalType;
import com.dramevik.mdw.smartcardio.callback.ICardTerminalListener;

import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class will list ACS readers and create the associated adapter
 */
public class AcsReaderManager {

    static final Logger logger = LoggerFactory.getLogger(AcsReaderManager.class);

    /**
     * Package-private so ReaderStateListener and UsbPermissionReceiver can raise terminal and card
     * events through it.
     */
    ICardTerminalListener listener;

    /**
     * The caller's terminal list, changed in place when a reader is opened or detached.
     */
    List<ICardTerminal> terminals;

    /**
     * Display names indexed by reader state; ReaderStateListener keeps indices within 0 to 6 to
     * match these seven entries.
     */
    final static String STATE_NAMES[] = {"Unknown", "Absent", "Present", "Swallowed", "Powered", "Negotiable", "Specific"};

    /**
     * Stays null until enable obtains a UsbManager; the receiver and its open task check for null
     * before using it.
     */
    Reader reader;

    Context context;

    private BroadcastReceiver receiver = new UsbPermissionReceiver(this);

    /**
     * Tracks whether the receiver is registered, so disable unregisters it only once;
     * unregistering a receiver that is not registered throws on Android.
     */
    private boolean registered = false;

    /**
     * Instantiates a new ACS reader listener.
     *
     * @param ctx       Application context
     * @param terminals Card terminals
     * @param listener  Card terminal listener
     */
    public AcsReaderManager(Context ctx, List<ICardTerminal> terminals, ICardTerminalListener listener) {
        this.terminals = terminals;
        this.listener = listener;
        this.context = ctx;
    }

    /**
     * Enables the manager. Register broadcast receiver for USB devices on Android
     */
    public final void enable() {

        logger.debug("enable");

        UsbManager manager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
        // Without the USB service there is nothing to enumerate, so the manager stays disabled and
        // reader remains null.
        if (manager == null) {
            logger.error("USB Manager is null");
            return;
        }

        // A new Reader is built on each call to enable, replacing any earlier instance.
        reader = new Reader(manager);
        reader.setOnStateChangeListener(new ReaderStateListener(this));

        // The permission reply comes back as a broadcast with this custom action, which the filter
        // below and UsbPermissionReceiver both match on.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(this.context, 0,
                new Intent("com.jalravik.readcontact.apdu.USB_PERMISSION"), 0);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalravik.readcontact.apdu.USB_PERMISSION");
        // Detach events go to the same receiver so it can remove the terminal and close the
        // reader.
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();

        // Only the first supported device gets a permission request; the break stops the receiver
        // from being registered twice.
        for (UsbDevice device : deviceList.values()) {
            if (reader.isSupported(device)) {
                this.context.registerReceiver(receiver, filter);
                manager.requestPermission(device, permissionIntent);
                registered = true;
                break;
            }
        }

        if (!registered) {
            logger.error("No reader detected");
        }
    }

    /**
     * Disables the manager. Unregister broadcast receiver for USB devices
     */
    public final void disable() {

        logger.debug("disable");

        // Guarded because reader is null when enable never got a UsbManager.
        if (this.reader != null && this.reader.isOpened()) {
            logger.info("Close " + TerminalType.ACS.description);
            this.reader.close();
        }

        if (registered) {
            logger.info("Unregister broadcast receiver for ACS reader");
            this.context.unregisterReceiver(receiver);
            registered = false;
        }

    }
}
