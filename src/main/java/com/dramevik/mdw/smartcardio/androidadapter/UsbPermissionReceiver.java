/*
 * Handles the USB permission reply and the detach broadcast for the ACS reader found by
 * AcsReaderManager. On a permission reply it opens the manager's Reader in a background task, then
 * on the main thread adds an AcsCardTerminal for slot 0 and announces it. On detach of the
 * matching device it announces the first ACS terminal's removal, drops it from the list and closes
 * the Reader. Both paths read the manager's package-private reader, terminals and listener fields,
 * and both bail out if the reader is still null.
 */
package com.dramevik.mdw.smartcardio.androidadapter;

import static com.dramevik.mdw.smartcardio.androidadapter.AcsReaderManager.logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;

import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.ICardTerminal;
import com.dramevik.mdw.smartcardio.TerminalType;
import com.dramevik.mdw.smartcardio.callback.CallbackParameter;

/**
 * USB Permission receiver {@link android.app.PendingIntent}
 */
final class UsbPermissionReceiver extends BroadcastReceiver {

    private final AcsReaderManager readerManager;

    /**
     * Instantiates a new ACS Permission Receiver
     *
     * @param readerManager the manager to enable/disable the receiver
     */
    UsbPermissionReceiver(AcsReaderManager readerManager) {
        this.readerManager = readerManager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.jalravik.readcontact.apdu.USB_PERMISSION".equals(action)) {
            // Both actions synchronize on this receiver, so a permission reply and a detach never
            // run their handling at the same time.
            synchronized (UsbPermissionReceiver.this) {
                UsbDevice readerDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (readerDevice == null) {
                    logger.error("UsbDevice is null");
                    return;
                }

                // reader is null if enable found no USB service, and then there is nothing to
                // open.
                if (readerManager.reader == null) {
                    logger.error("reader is null");
                    return;
                }

                logger.info("Device is attached");
                if (!intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    logger.error("Permission denied for device " + readerDevice.getDeviceName());
                }
                // Open reader
                new ReaderOpenTask().execute(readerDevice);
            }

        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            synchronized (UsbPermissionReceiver.this) {
                UsbDevice readerDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (readerDevice == null) {
                    logger.error("UsbDevice is null");
                    return;
                }

                if (readerManager.reader == null) {
                    logger.error("reader is null");
                    return;
                }

                // Detach broadcasts come for any USB device, so only the device the Reader was
                // opened on is handled.
                if (!readerDevice.equals(readerManager.reader.getDevice())) {
                    logger.warn("the received intent is not for this device");
                    return;
                }

                logger.info("Device is detached");

                // Notify terminal removal
                for (ICardTerminal terminal : readerManager.terminals) {

                    // Only the first ACS terminal is notified and removed, and the break right
                    // after remove ends the loop before the iterator moves on over the changed
                    // list.
                    if (terminal.getType().equals(TerminalType.ACS)) {
                        readerManager.listener.cardTerminalRemoved(terminal, new CallbackParameter());
                        readerManager.terminals.remove(terminal);
                        break;
                    }
                }

                // Close reader
                if (readerManager.reader.isOpened()) {
                    // Closed only if open, since the open task may have failed or not run yet.
                    logger.info("Closing ACS reader ...");
                    readerManager.reader.close();
                }
            }

        }

    }

    /**
     * Asynchronous task to open reader
     */
    final class ReaderOpenTask extends AsyncTask<UsbDevice, Void, UsbDevice> {

        /**
         * Runs on a background thread, because opening the USB reader can block; it returns the
         * device on success and null on any failure.
         */
        @Override
        protected final UsbDevice doInBackground(UsbDevice... params) {
            logger.info("Opening ACS Reader ...");

            if (readerManager.reader == null) {
                logger.error("Null ACS reader");
                return null;
            }

            try {
                // Only the first device passed to execute is opened.
                readerManager.reader.open(params[0]);
            } catch (Exception exception) {
                logger.error("Exception while opening ACS Reader." + exception.toString());
                return null;
            }

            return params[0];
        }

        /**
         * Runs on the main thread with the result of doInBackground; null means the open failed
         * and no terminal is added.
         */
        @Override
        protected final void onPostExecute(UsbDevice result) {
            logger.info("Registering ACS Reader ...");
            if (result == null) {
                logger.error("Null UsbDevice");

            } else {
                // The terminal is created on the reader's first slot, 0.
                readerManager.terminals.add(new AcsCardTerminal(readerManager, result, readerManager.reader, 0));
                // The terminal was just appended, so the last list element is the new one and gets
                // both events.
                readerManager.listener.cardTerminalAdded(readerManager.terminals.get(
                        readerManager.terminals.size() - 1), new CallbackParameter());

                try {
                    // Reports a card that was already in the slot when the reader opened; a failed
                    // check is only logged and the terminal stays registered.
                    if (readerManager.terminals.get(
                            readerManager.terminals.size() - 1).isCardPresent()) {
                        readerManager.listener.cardInserted(readerManager.terminals.get(
                                readerManager.terminals.size() - 1), new CallbackParameter());
                    }
                } catch (CardException e) {
                    logger.error("An exception occurred when checking if card present" + e.toString());
                }
            }
        }
    }

}
