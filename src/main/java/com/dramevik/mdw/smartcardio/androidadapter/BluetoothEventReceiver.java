package com.dramevik.mdw.smartcardio.androidadapter;

import static com.dramevik.mdw.smartcardio.androidadapter.FeitianBluetoothManager.logger;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.feitian.reader.devicecontrol.Card;
import com.dramevik.mdw.smartcardio.ICardTerminal;
import com.dramevik.mdw.smartcardio.TerminalType;
import com.dramevik.mdw.smartcardio.callback.CallbackParameter;

import java.io.IOException;
import java.util.Iterator;

final class BluetoothEventReceiver extends BroadcastReceiver {
    BluetoothEventReceiver(final FeitianBluetoothManager manager) {
        this.manager = manager;
    }

    private void removeDevice(final BluetoothDevice device) {
        logger.info("removeDevice: " + device.getName());

        // Notify removal of the Feitian terminals of this device
        String deviceName = device.getName();
        Iterator<? extends ICardTerminal> it = manager.terminals.iterator();
        while (it.hasNext()) {
            ICardTerminal terminal = it.next();
            // Only the terminals of the device that left are notified and taken out of the list.
            if (terminal.getType().equals(TerminalType.FEITIAN)
                    && terminal.getName().equals("Feitian BT Contact reader terminal " + deviceName)) {
                it.remove();
                manager.listener.cardTerminalRemoved(terminal, new CallbackParameter());
            }
        }
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();

        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // When discovery finds a device
            logger.debug("Nothing for ACTION_FOUND");
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            // When a device get connected (system + socket level)
            // grab the BluetoothDevice object from the Intent
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (device == null) {
                logger.error("Feitian Device: Bluetooth device is null");
            } else {
                logger.debug("addDevice");

                String deviceName = device.getName();

                if (deviceName == null) {
                    logger.error("Null device name");
                } else if (-1 != deviceName.indexOf("FT")) {
                    logger.info("Adding BT Device : " + deviceName);
                    // Connect blocks until the socket is up or fails, so it runs on its own thread;
                    // the terminal is then added on the thread the broadcast came on.
                    Handler broadcastThread = new Handler(Looper.myLooper());
                    new Thread(() -> {
                        BluetoothSocket socket;
                        Card deviceCard;

                        try {
                            socket = device.createRfcommSocketToServiceRecord(FeitianBluetoothManager.sppUuid);
                            socket.connect();
                            deviceCard = new Card(socket.getInputStream(), socket.getOutputStream());
                        } catch (IOException e) {
                            logger.error("Failed to connect BT socket", e);
                            return;
                        }

                        broadcastThread.post(() -> {
                            // Initialize the card terminal
                            FeitianCardTerminal terminal = new FeitianCardTerminal(
                                    deviceName, deviceCard, manager, manager.listener);
                            // Status messages from the device are delivered to the terminal's
                            // handleMessage.
                            deviceCard.registerCardStatusMonitoring(terminal);
                            logger.debug("adding '" + terminal.getName() + "' to terminals");
                            manager.terminals.add(terminal);
                            // Notify callback listener
                            manager.listener.cardTerminalAdded(
                                    manager.terminals.get(manager.terminals.size() - 1), new CallbackParameter());
                        });
                    }).start();
                } else {
                    logger.error("Wrong device name: " + deviceName);
                }
            }
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            // When a device get disconnected
            // grab the BluetoothDevice object from the Intent
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (device == null) {
                logger.error("Feitian Device: Bluetooth device is null");
            } else {
                removeDevice(device);
            }
        }
    }

    private FeitianBluetoothManager manager;
}
