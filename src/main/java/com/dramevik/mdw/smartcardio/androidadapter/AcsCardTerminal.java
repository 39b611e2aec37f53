package com.dramevik.mdw.smartcardio.androidadapter;

import android.hardware.usb.UsbDevice;

import com.acs.smartcard.Reader;
import com.acs.smartcard.ReaderException;
import com.dramevik.mdw.codec.HexUtils;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.ICard;
import com.dramevik.mdw.smartcardio.ICardTerminal;
import com.dramevik.mdw.smartcardio.TerminalType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ACS reader class. Implements access to ACS card
 */
public class AcsCardTerminal implements ICardTerminal {

    private final static Logger logger = LoggerFactory.getLogger(AcsCardTerminal.class);

    private AcsReaderManager manager;

    private int slot;

    private Reader reader;

    private UsbDevice device;

    /**
     * Instantiates a new ACS card terminal
     *
     * @param mgr    {@link AcsReaderManager}
     * @param device {@link UsbDevice}
     * @param reader {@link Reader}
     * @param slot   the slot
     */
    public AcsCardTerminal(AcsReaderManager mgr, UsbDevice device, Reader reader, int slot) {
        this.manager = mgr;
        this.reader = reader;
        this.device = device;
        // Each terminal instance addresses the slot it was created for.
        this.slot = slot;
    }

    /**
     * Gets the slot
     *
     * @return the slot
     */
    public final int getSlot() {
        return slot;
    }

    /**
     * Gets the reader
     *
     * @return the reader
     */
    public final Reader getReader() {
        return reader;
    }

    @Override
    public void close() throws CardException {

        logger.debug("close");
        if (reader.isOpened()) {
            logger.info("Close " + TerminalType.ACS.description);
            this.reader.close();
        }
        // Closing the terminal also disables the manager, which closes the shared reader again if
        // it is open and unregisters the USB receiver.
        this.manager.disable();
    }

    @Override
    public ICard connect(String protocol) throws CardException {

        logger.debug("Connect with protocol (" + protocol + ")");

        // With no recognised protocol string, both T=0 and T=1 are allowed, and the reader
        // negotiates between them.
        int protocolNb = Reader.PROTOCOL_T0 + Reader.PROTOCOL_T1;
        if ("T=0".equals(protocol)) {
            protocolNb = Reader.PROTOCOL_T0;
        } else if ("T=1".equals(protocol)) {
            protocolNb = Reader.PROTOCOL_T1;
        }

        try {
            // The card must be powered, and its ATR obtained, before a protocol can be set on the
            // slot.
            byte[] atr = reader.power(slot, 1);
            String atrString = HexUtils.bytesToSpacedHex(atr, true);
            logger.debug("ATR: {}", atrString);
            reader.setProtocol(slot, protocolNb);
        } catch (ReaderException e) {
            throw new CardException(e);
        }

        return new AcsSmartCard(this);
    }

    @Override
    public String getName() {
        return "ACS Contact reader terminal " + this.reader.getReaderName() + "_" + this.slot;
    }

    @Override
    public TerminalType getType() {

        return TerminalType.ACS;
    }

    @Override
    public boolean isCardPresent() throws CardException {
        // Any state other than absent or unknown, such as powered or negotiable, means a card is in
        // the slot.
        int state = this.reader.getState(slot);
        return state != Reader.CARD_ABSENT && state != Reader.CARD_UNKNOWN;
    }

    @Override
    public String toString() {
        return ("AdapterAcsCardTerminal - ACSreader : " + "slot = " + this.slot + ", '" + reader.getReaderName()
                + "', device: '" + device.getDeviceName() + "'");
    }

    @Override
    public boolean waitForCardAbsent(long timeout) throws CardException {
        // Blocking waits are not supported, and card presence changes arrive through
        // ReaderStateListener callbacks.
        throw new CardException("Not Implemented");
    }

    @Override
    public boolean waitForCardPresent(long timeout) throws CardException {
        throw new CardException("Not Implemented");
    }

}
