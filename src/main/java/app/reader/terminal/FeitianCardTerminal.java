/*
 * Serves one Bluetooth reader found by BluetoothDeviceReceiver. As a Handler it receives card
 * status messages from the Card and turns insertions and removals into listener calls on the
 * thread whose looper it was built on. connect reads the reader's version into cardVersion and
 * powers the card on before returning a FeitianCardConnection over the same Card.
 */
package app.reader.terminal;

import android.os.Handler;
import android.os.Message;

import com.feitian.reader.devicecontrol.Card;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import card.event.CardEvent;
import card.event.CardListener;
import app.smartcard.terminal.Card2;
import app.smartcard.terminal.CardException2;
import app.smartcard.terminal.CardTerminal2;
import app.smartcard.terminal.TerminalType;

/**
 * Terminal for Feitian card device
 */
public class FeitianCardTerminal extends Handler implements CardTerminal2 {
    public static final Logger logger = LoggerFactory.getLogger(FeitianCardTerminal.class);
    public Card card;
    public CardListener listener;
    /**
     * Holds "Unknown" until the first connect reads the version.
     */
    public String cardVersion;
    public String deviceName;

    public FeitianCardTerminal(String deviceName, Card card,
                               FeitianReaderManager feitianReaderManager,
                               CardListener listener) {
        this.deviceName = deviceName;
        this.listener = listener;
        this.card = card;
        this.cardVersion = "Unknown";
    }

    @Override
    public Card2 connect(String protocol) throws CardException2 {

        // Get card version
        int[] length = new int[1];
        byte[] version = new byte[128];
        card.getVersion(version, length);
        // The first byte is printed in decimal and the second in hex: version bytes 1 and 0x1A
        // give "1.1a".
        cardVersion = version[0] + "."
                + String.format("%x", version[1]);

        // Power On card
        if (card.PowerOn() != 0) {
            // Any non-zero PowerOn result aborts with no connection made.
            throw new CardException2("Power On Failed");
        }

        try {
            return new FeitianCardConnection(this, card);
        } catch (Exception e) {
            // Any exception from building the connection comes back as CardException2 named by its
            // simple class name and message.
            throw new CardException2(e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    @Override
    public String getName() {
        return "Feitian BT Contact reader terminal " + deviceName;
    }

    @Override
    public TerminalType getType() {
        return TerminalType.FEITIAN;
    }

    @Override
    public boolean isCardPresent() throws CardException2 {
        logger.debug("Card Status : " + card.getcardStatus());
        // Only status 0x01 counts as present; getcardStatus is called twice, once for the log and
        // once for the result.
        return card.getcardStatus() == 0x01;
    }

    // This is used to handle Events from card status changes
    @Override
    public void handleMessage(Message msg) {

        int what = msg.what;

        switch (what) {
            // Messages with any other what are ignored; arg1 values 2 and 612 only log, while 1
            // and 3 reach the listener.
            case 0xE001: // card status monitoring event

                int arg1 = msg.arg1;

                // Choose right listener
                if (arg1 == 1) {
                    logger.debug("card present");
                    listener.onCardInserted(this, new CardEvent());
                } else if (arg1 == 2) {
                    logger.debug("card unknown");
                } else if (arg1 == 3) {
                    logger.debug("card absent");
                    listener.onCardRemoved(this, new CardEvent());
                } else if (arg1 == 612) {
                    logger.warn("IFD error");
                }

                break;
        }
    }

    @Override
    public String toString() {
        // Both version values and the reader name are fetched from the card each time this is
        // called.
        return "AdapterFeitianCardTerminal - FT : lib version = " +
                card.GetDkVersion() + ", '" +
                card.getReaderName() + "', BT device: '" +
                deviceName + "', card version: '" +
                cardVersion + "'";
    }
}
