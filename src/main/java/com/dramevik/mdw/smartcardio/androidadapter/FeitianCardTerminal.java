/*
 * Represents one connected Feitian Bluetooth reader. connect reads the device version and powers
 * the card on, while card insertion and removal arrive as Handler messages that are turned into
 * listener callbacks. BluetoothEventReceiver builds it on the broadcast thread and registers it
 * for card status monitoring, so the implicit Handler constructor binds it to that thread's looper
 * and handleMessage runs there. close powers the card off and disables the shared manager.
 */
package com.dramevik.mdw.smartcardio.androidadapter;

import android.os.Handler;
import android.os.Message;

import com.feitian.reader.devicecontrol.Card;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.ICard;
import com.dramevik.mdw.smartcardio.ICardTerminal;
import com.dramevik.mdw.smartcardio.TerminalType;
import com.dramevik.mdw.smartcardio.callback.CallbackParameter;
import com.dramevik.mdw.smartcardio.callback.ICardTerminalListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FeitianCardTerminal extends Handler implements ICardTerminal {
    public FeitianCardTerminal(final String readerName, final Card card,
                               final FeitianBluetoothManager manager,
                               final ICardTerminalListener listener) {
        this.readerName = readerName;
        this.listener = listener;
        this.manager = manager;
        this.card = card;
        // Stays "Unknown" until the first connect, and only toString reports it.
        cardVersion = "Unknown";
    }

    @Override
    public void close() {
        logger.debug("close");

        logger.info("Power off " + TerminalType.FEITIAN.description);
        card.PowerOff();
        card.cardClose();
        // Disabling the manager unregisters its single Bluetooth receiver, so after any Feitian
        // terminal is closed no connect or disconnect broadcasts are handled until enable is
        // called again.
        manager.disable();
    }

    @Override
    public ICard connect(final String protocol) throws CardException {
        final byte[] dkversion = new byte[128];
        int[] dkversionLen = new int[1];

        // Retrieve the card version
        card.getVersion(dkversion, dkversionLen);
        // The first version byte is shown in decimal and the second in hex, so bytes 1 and 0x1A
        // give "1.1a".
        cardVersion = "" + dkversion[0] + "." + String.format("%x", dkversion[1]);

        int ret = card.PowerOn();
        // Any non-zero result from PowerOn is treated as failure.
        if (ret != 0) {
            throw new CardException("Power On Failed");
        }

        try {
            return new FeitianCard(this, card);
        } catch (Exception e) {
            throw new CardException(e.getClass().getSimpleName() + ": " + e.getMessage());
        }
    }

    @Override
    public String getName() {
        // BluetoothEventReceiver.removeDevice matches terminals by this exact prefix plus the
        // device name, so changing it stops removal on disconnect.
        return "Feitian BT Contact reader terminal " + readerName;
    }

    @Override
    public TerminalType getType() {
        return TerminalType.FEITIAN;
    }

    @Override
    public void handleMessage(final Message msg) {
        // An arg1 of 1 triggers cardInserted and 3 triggers cardRemoved; 2 and 0x264 are only
        // logged, and any other value or message code is ignored.
        if (msg.what == 57345) {
            switch (msg.arg1) {
                case 1:
                    logger.debug("card present");
                    listener.cardInserted(this, new CallbackParameter());
                    break;
                case 2:
                    logger.debug("card unknown");
                    break;
                case 3:
                    logger.debug("card absent");
                    listener.cardRemoved(this, new CallbackParameter());
                    break;
                case 0x264:
                    logger.warn("IFD error");
                    break;
            }
        }
    }

    @Override
    public boolean isCardPresent() throws CardException {
        logger.debug("Card Status : " + card.getcardStatus());
        return card.getcardStatus() == 1;
    }

    @Override
    public String toString() {
        return "AdapterFeitianCardTerminal - FT : lib version = " + card.GetDkVersion()
                + ", '" + card.getReaderName()
                + "', BT device: '" + readerName + "'"
                + ", card version: '" + cardVersion + "'";
    }

    @Override
    public boolean waitForCardAbsent(final long timeout) throws CardException {
        return false;
    }

    @Override
    public boolean waitForCardPresent(final long timeout) throws CardException {
        return false;
    }

    private static final Logger logger = LoggerFactory.getLogger(FeitianCardTerminal.class);
    private ICardTerminalListener listener;
    private Card card;
    private FeitianBluetoothManager manager;
    private String readerName;
    private String cardVersion;
}
