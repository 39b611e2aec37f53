/*
 * Holds state for Bluetooth readers: the shared terminal list and listener that its
 * BluetoothDeviceReceiver reads and updates, plus the service UUID that receiver uses to open each
 * RFCOMM socket. enabled starts false.
 */
package app.reader.terminal;

import android.content.BroadcastReceiver;
import android.content.Context;

import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import card.event.CardListener;
import app.smartcard.terminal.CardTerminal2;

public class FeitianReaderManager {
    public static final Logger logger = LoggerFactory.getLogger(FeitianReaderManager.class);
    public static final UUID serialPortUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public boolean enabled;
    public boolean pairedDeviceFound;
    public Context context;
    public BroadcastReceiver receiver;
    public List<CardTerminal2> terminals;
    public CardListener listener;

    public FeitianReaderManager(Context context, List<CardTerminal2> fterminals, CardListener fListener) {
        // The receiver keeps this manager and reads terminals and listener only when a broadcast
        // arrives, so it can be built before those fields are set.
        this.receiver = new BluetoothDeviceReceiver(this);
        this.terminals = fterminals;
        this.listener = fListener;
        this.enabled = false;
        this.context = context;
    }
}
