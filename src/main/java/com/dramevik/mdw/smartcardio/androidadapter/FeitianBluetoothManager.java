/*
 * Gates Bluetooth event handling for Feitian readers. enable registers a BluetoothEventReceiver
 * for device found, ACL connected and ACL disconnected broadcasts, and does so only when a bonded
 * device with "FT_" in its name exists; disable unregisters that receiver. The receiver reaches
 * back into terminals and listener to add and remove FeitianCardTerminal entries and notify the
 * caller, and it uses the static logger and sppUuid.
 */
package com.dramevik.mdw.smartcardio.androidadapter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.dramevik.mdw.smartcardio.ICardTerminal;
import com.dramevik.mdw.smartcardio.callback.ICardTerminalListener;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeitianBluetoothManager {

    /**
     * Constructor.
     *
     * @param context the context
     * @param terminals the list of the card terminals found
     * @param listener the callback listener
     */
    public FeitianBluetoothManager(final Context context, final List<ICardTerminal> terminals,
                                   final ICardTerminalListener listener) {
        // The caller's list is kept as given; BluetoothEventReceiver adds and removes entries in
        // it as readers connect and disconnect.
        this.terminals = terminals;
        this.listener = listener;

        // Reset Feitian reader found status
        feitianDeviceFound = false;

        // Save the context
        this.context = context;
    }

    /**
     * Enable Bluetooth connexions.
     */
    public final void enable() {
        logger.debug("enable");

        // Search for Feitian BT paired device
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

        // getDefaultAdapter returns null on devices without Bluetooth, and then nothing is
        // registered.
        if (null == btAdapter) {
            logger.error("Device don't support Bluetooth");
        } else {
            Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();

            if (pairedDevices.isEmpty()) {
                logger.error("No BT paired device");
            } else {
                // Cancel discovery
                btAdapter.cancelDiscovery();

                // Only a name containing "FT_" counts; with bonded devices "Headset" and "FT_1234"
                // the loop sets the flag at the second one and stops.
                for (BluetoothDevice device : pairedDevices) {
                    // A paired device counts only if its name contains "FT_"; getName can return
                    // null for some devices.
                    if (device.getName() != null && device.getName().contains("FT_")) {
                        feitianDeviceFound = true;
                        break;
                    }
                }

                if (!feitianDeviceFound) {
                    logger.error("No Feitian BT paired device");
                } else {
                    // Register broadcast receiver for Feitian reader
                    logger.info("Feitian BT paired device found : registered to system events");
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(BluetoothDevice.ACTION_FOUND);
                    filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
                    filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                    context.registerReceiver(receiver, filter);
                }
            }
        }
    }

    /**
     * Disable Bluetooth connexions.
     */
    public final void disable() {
        logger.debug("disable");

        // The flag records that the receiver was registered, so each enable is matched by at most
        // one unregister; Android throws IllegalArgumentException when a receiver that is not
        // registered is unregistered.
        if (feitianDeviceFound) {
            logger.info("Unregister broadcast receiver for Feitian reader");
            context.unregisterReceiver(receiver);
            feitianDeviceFound = false;
        }
    }

    /**
     * Service UUID passed to createRfcommSocketToServiceRecord when BluetoothEventReceiver
     * connects to a reader.
     */
    static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    static final Logger logger = LoggerFactory.getLogger(FeitianBluetoothManager.class);
    ICardTerminalListener listener;
    List<ICardTerminal> terminals;
    private boolean feitianDeviceFound;
    private Context context;
    /**
     * One receiver per manager, created together with it, so enable and disable register and
     * unregister the same object.
     */
    private BroadcastReceiver receiver = new BluetoothEventReceiver(this);

}
