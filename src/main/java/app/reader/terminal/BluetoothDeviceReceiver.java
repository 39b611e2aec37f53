/*
 * Listens for Bluetooth broadcasts and keeps the manager's shared terminal list in step with
 * reader links. When a link comes up for a device whose name contains "FT", a worker thread opens
 * an RFCOMM socket and wraps its streams in a Card. It then posts back to the receiver's looper to
 * build a FeitianCardTerminal, subscribe it to card status events, append it to manager.terminals
 * and tell manager.listener. When a link drops, every FEITIAN terminal with the same device name
 * is taken out of that list and reported removed, while discovery broadcasts are only logged.
 */
package app.reader.terminal;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.feitian.reader.devicecontrol.Card;

import java.io.IOException;

import card.event.CardEvent;
import app.smartcard.terminal.TerminalType;

/**
 * Receiver for detecting Feitian bluetooth device
 */
public class BluetoothDeviceReceiver extends BroadcastReceiver {

    /**
     * Source of the shared terminal list and listener; it is also handed to each new terminal.
     */
    public final FeitianReaderManager manager;

    public BluetoothDeviceReceiver(FeitianReaderManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            FeitianReaderManager.logger.debug("Nothing for ACTION_FOUND");
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (device == null) {
                FeitianReaderManager.logger.error("Feitian Device: Bluetooth device is null");
                return;
            }

            FeitianReaderManager.logger.debug("addDevice");
            String deviceName = device.getName();
            // The name test is case-sensitive and matches "FT" anywhere: "FT301" and "SOFT-1"
            // pass, while "ft301" and a null name are rejected with nothing added.
            if (deviceName == null) {
                FeitianReaderManager.logger.error("Null device name");
                return;
            } else if ( -1 == deviceName.indexOf("FT")) {
                FeitianReaderManager.logger.error("Wrong device name: " + deviceName);
                return;
            } else {
                FeitianReaderManager.logger.info("Adding BT Device : " + deviceName);
            }

            // The terminal, a Handler, is made and added back on the receiver's thread: it takes that
            // thread's looper, and ACTION_ACL_DISCONNECTED changes the list there.
            Handler receiverThread = new Handler(Looper.myLooper());
            // Each connect broadcast starts its own thread; if creating the socket or connect()
            // throws IOException, the error is logged and no terminal is added.
            new Thread(() -> {
                Card card;
                try {
                    // A secure RFCOMM socket requires an authenticated, encrypted link. connect() blocks, so
                    // this runs on its own thread.
                    BluetoothSocket socket = device.createRfcommSocketToServiceRecord(FeitianReaderManager.serialPortUuid);
                    socket.connect();
                    card = new Card(socket.getInputStream(), socket.getOutputStream());
                } catch (IOException e) {
                    FeitianReaderManager.logger.error("Failed to connect BT socket", e);
                    return;
                }
                receiverThread.post(() -> {
                    FeitianCardTerminal terminal =
                            new FeitianCardTerminal(deviceName, card, manager, manager.listener);
                    // The terminal is a Handler; its handleMessage treats what 0xE001 as the card
                    // status event and calls the listener from there.
                    card.registerCardStatusMonitoring(terminal);

                    FeitianReaderManager.logger.debug("adding '" + terminal.getName() + "' to terminals");
                    manager.terminals.add(terminal);
                    // get(size - 1) reads back the terminal appended on the line above.
                    manager.listener.onCardTerminalAdded(
                            manager.terminals.get(manager.terminals.size() - 1),
                            new CardEvent()
                    );
                });
            }).start();
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {

            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device == null) {
                FeitianReaderManager.logger.error("Feitian Device: Bluetooth device is null");
                return;
            }
            FeitianReaderManager.logger.info("removeDevice: " + device.getName());
            // Only the Feitian terminal for this device is reported as removed and taken out of
            // the list.
            String removedName = device.getName();
            // Removal goes through the iterator, because calling terminals.remove inside the loop
            // would make the next hasNext or next throw ConcurrentModificationException on lists
            // such as ArrayList.
            java.util.Iterator<? extends app.smartcard.terminal.CardTerminal2> it = manager.terminals.iterator();
            while (it.hasNext()) {
                app.smartcard.terminal.CardTerminal2 reader = it.next();
                // The type test comes first so only FeitianCardTerminal instances are cast and
                // other terminals in the shared list are skipped. Every match is removed, so two
                // terminals with one name both go, and a null removedName matches none.
                if (reader.getType().equals(TerminalType.FEITIAN)
                        && ((FeitianCardTerminal) reader).deviceName.equals(removedName)) {
                    it.remove();
                    // The listener hears about each terminal only after it has left the list.
                    manager.listener.onCardTerminalRemoved(reader, new CardEvent());
                }
            }
        }
    }
}
