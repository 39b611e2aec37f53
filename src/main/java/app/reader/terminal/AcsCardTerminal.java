/*
 * Wraps one slot of a USB Reader as a CardTerminal2. connect turns the requested protocol string
 * into a Reader protocol mask, cold-resets the slot, applies the mask, and returns an
 * AcsCardConnection that keeps a reference to this terminal for later power, ATR and transmit
 * calls. The name and isCardPresent read live state from the shared Reader.
 */
package app.reader.terminal;

import android.hardware.usb.UsbDevice;

import com.acs.smartcard.Reader;
import com.acs.smartcard.ReaderException;

import app.smartcard.terminal.Card2;
import app.smartcard.terminal.CardException2;
import app.smartcard.terminal.CardTerminal2;
import app.smartcard.terminal.TerminalType;
import app.crypto.util.HexUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of CardTerminal for device Reader
 */
public class AcsCardTerminal implements CardTerminal2 {

    public static final Logger logger = LoggerFactory.getLogger(AcsCardTerminal.class);
    public UsbDevice device;
    public Reader reader;
    public int slot;

    public AcsCardTerminal(ReaderContext context, UsbDevice device, Reader reader, int slotNum) {
        this.reader = reader;
        this.device = device;
        slot = slotNum;
    }

    @Override
    public TerminalType getType() {
        return TerminalType.ACS;
    }

    @Override
    public String getName() {
        return "ACS Contact reader terminal " + reader.getReaderName() + "_" + slot;
    }

    @Override
    public Card2 connect(String protocol) throws CardException2 {

        logger.debug("Connect with protocol (" + protocol + ")");
        int preferredProtocols;
        // Only the exact strings "T=0" and "T=1" select a single protocol; any other value,
        // including "*" or null, allows both T=0 and T=1.
        if ("T=0".equals(protocol)) {
            preferredProtocols = Reader.PROTOCOL_T0;
        } else if ("T=1".equals(protocol)) {
            preferredProtocols = Reader.PROTOCOL_T1;
        } else {
            preferredProtocols = Reader.PROTOCOL_T0 | Reader.PROTOCOL_T1;
        }

        try {
            // The slot is cold-reset first and only then given the protocol mask; the ATR returned
            // here is used for logging only, since AcsCardConnection.getAtr asks the Reader again.
            byte[] atr = reader.power(slot, Reader.CARD_COLD_RESET);

            logger.debug("ATR: {}", HexUtil.bytesToSpacedHex(atr, true));

            // activate protocol received mask

            reader.setProtocol(slot, preferredProtocols);
        } catch (ReaderException e) {
            // A Reader failure during reset or protocol setup surfaces as CardException2, and no
            // connection object is created.
            throw new CardException2(e);
        }

        return new AcsCardConnection(this);
    }

    @Override
    public boolean isCardPresent() throws CardException2 {
        // Any state from CARD_PRESENT upwards (present, swallowed, powered, negotiable, specific) means a card is in the slot
        return reader.getState(slot) >= Reader.CARD_PRESENT;
    }

    @Override
    public String toString() {
        return "AdapterAcsCardTerminal - ACSreader : slot = " + slot
                + ", '" + reader.getReaderName()
                + "', device: '" + device.getDeviceName() + "'";
    }

}
