/*
 * Handles the two USB broadcasts registered by AndroidCardTerminals for the shared Reader of its
 * ReaderContext. On a granted permission result it opens the Reader on a background AsyncTask and,
 * once back on the main thread, adds an AcsCardTerminal for slot 0, announces it, and reports an
 * inserted card if one is already present. When the device held by the Reader is detached, it
 * removes and announces the first ACS terminal and closes the Reader if it is open. Both branches
 * log and return early when the device or the Reader is null.
 */
package app.reader.terminal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;

import app.smartcard.terminal.CardException2;
import app.smartcard.terminal.CardTerminal2;
import app.smartcard.terminal.TerminalType;
import card.event.CardEvent;

/**
 * State and availability manager for device Readers
 */
public class UsbReaderReceiver extends BroadcastReceiver {

    public final ReaderContext owner;

    public UsbReaderReceiver(ReaderContext parent) {
        owner = parent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // This action string matches the one carried by the permission PendingIntent built in
        // AndroidCardTerminals.
        if ("com.jalravik.readcontact.apdu.USB_PERMISSION".equals(action)) {
            synchronized (this) {
                UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                if (device == null) {
                    ReaderContext.logger.error("UsbDevice is null");
                    return;
                }
                if (owner.reader == null)
                {
                    ReaderContext.logger.error("reader is null");
                    return;
                }

				/* check access permission */

                ReaderContext.logger.info("Device is attached");
                UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                // Opening goes ahead only if the intent's granted flag is true (false when
                // absent), a UsbManager is available and it confirms permission for this device.
                if (!intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                        || usbManager == null || !usbManager.hasPermission(device)) {
                    ReaderContext.logger.error("Permission denied for device " + device.getDeviceName());
                    return;
                }

                // AsyncTask runs the open in the background and then calls onPostExecute on the
                // main thread with the opened device or null.
                AcsOpenTask acsOpenTask = new AcsOpenTask();
                acsOpenTask.execute(device);
            }
        } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            synchronized (this) {
                UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                if (device == null) {
                    ReaderContext.logger.error("UsbDevice is null");
                    return;
                }
                if (owner.reader == null)
                {
                    ReaderContext.logger.error("reader is null");
                    return;
                }
                // Detach events for any other USB device are ignored, so only the Reader's own
                // device tears down the terminal.
                if (!device.equals(owner.reader.getDevice())) {
                    ReaderContext.logger.warn("the received intent is not for this device");
                    return;
                }

                ReaderContext.logger.info("Device is detached");
                // The first ACS terminal is reported as removed and dropped from owner.terminals.
                for (CardTerminal2 t : owner.terminals)
                {
                    if (t.getType().equals(TerminalType.ACS))
                    {
                        owner.eventSink.onCardTerminalRemoved(t, new CardEvent());
                        // The list is changed only right before the break, so the loop's iterator
                        // is never advanced after the removal.
                        owner.terminals.remove(t);
                        break;
                    }
                }
                if (owner.reader.isOpened()) {
                    ReaderContext.logger.info("Closing ACS reader ...");
                    owner.reader.close();
                }
            }
        }
    }

    public class AcsOpenTask extends AsyncTask<UsbDevice, Void, UsbDevice> {

        @Override
        public UsbDevice doInBackground(UsbDevice... params) {
            // Stays null when the Reader is missing, and null is also returned on an open failure;
            // onPostExecute treats null as nothing to register.
            UsbDevice s = null;
            ReaderContext.logger.info("Opening ACS Reader ...");

            if (owner.reader == null) {
                ReaderContext.logger.error("Null ACS reader");
            } else {
                try {
                    owner.reader.open(params[0]);
                } catch (Exception e) {
                    ReaderContext.logger.error("Exception while opening ACS Reader." + e.toString());
                    return null;
                }
                s = params[0];
            }

            return s;
        }

        @Override
        public void onPostExecute(UsbDevice param) {
            ReaderContext.logger.info("Registering ACS Reader ...");
            if (param == null) {
                ReaderContext.logger.error("Null UsbDevice");
            } else {
                // Only slot 0 is registered; the new terminal is the last list element, which the
                // following calls reach by index size() - 1.
                owner.terminals.add(new AcsCardTerminal(owner, param, owner.reader, 0));

                owner.eventSink.onCardTerminalAdded(owner.terminals.get(owner.terminals.size() - 1), new CardEvent());
                try {
                    // Checking presence right after registration lets a card that was already
                    // inserted when the Reader opened be reported as well.
                    if (owner.terminals.get(owner.terminals.size() - 1).isCardPresent()) {
                        owner.eventSink.onCardInserted(owner.terminals.get(owner.terminals.size() - 1), new CardEvent());
                    }
                } catch (CardException2 e) {
                    ReaderContext.logger.error("An exception occurred when checking if card present" + e.toString());
                }
            }
        }
    }
}
