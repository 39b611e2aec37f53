/*
 * Adapts a card held in one slot of an ACS reader to the AbstractCard contract. Each request goes
 * to the Reader obtained from the AcsCardTerminal, always addressed with that terminal's slot
 * number: power control, ATR, protocol and control commands. Channels are AcsCardChannel objects
 * built around this card, and exclusive access needs no action. Reader failures surface as
 * CardException.
 */
package com.dramevik.mdw.smartcardio.androidadapter;

import com.acs.smartcard.Reader;
import com.acs.smartcard.ReaderException;
import com.dramevik.mdw.codec.HexUtils;
import com.dramevik.mdw.smartcardio.ATR;
import com.dramevik.mdw.smartcardio.AbstractCard;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.ICardChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Arrays;

/**
 * Native implementation of AdapterACS used to manage ACS smart card
 */
public class AcsSmartCard extends AbstractCard {
    private static final Logger LOGGER = LoggerFactory.getLogger(AcsSmartCard.class);

    /**
     * Terminal this card belongs to; it supplies both the Reader and the slot index passed to
     * every reader call.
     */
    private AcsCardTerminal slot;

    public AcsSmartCard(AcsCardTerminal pSlot) {
        super(pSlot);

        slot = pSlot;
    }
    
    public final AcsCardTerminal getSlot() {
        return slot;
    }

    @Override
    public void beginExclusive() throws CardException {
        //nothing to do here
    }
    
    @Override
    public void disconnect(boolean warmReset) throws CardException {
        try {
            // 2: warm reset, 0: power down
            slot.getReader().power(slot.getSlot(), warmReset ? 2 : 0);
        } catch (ReaderException ex) {
            // The message names the requested action so the two failure cases can be told apart,
            // and the ReaderException is kept as the cause.
            throw new CardException("ReaderException when " + (warmReset ? "CARD_WARM_RESET" : "Reader.CARD_POWER_DOWN"), ex);
        }
    }
    
    @Override
    public void endExclusive() throws CardException {
        //nothing to do here
    }
    
    @Override
    public ATR getATR() {
        return new ATR(this.slot.getReader().getAtr(this.slot.getSlot()));
    }
    
    @Override
    public ICardChannel getBasicChannel() {
        return new AcsCardChannel(this);
    }
    
    @Override
    public String getProtocol() {
        // Any value other than Reader.PROTOCOL_T1 is reported as "T=0".
        return this.slot.getReader().getProtocol(this.slot.getSlot()) == Reader.PROTOCOL_T1 ? "T=1" : "T=0";
    }

    @Override
    public boolean isExtendedLengthApduSupported() {
        return true;
    }
    
    @Override
    public ICardChannel openLogicalChannel() throws CardException {
        // No logical channel is opened on the card; the caller gets a new basic channel, so
        // commands still travel on the basic channel.
        return getBasicChannel();
    }
    
    @Override
    public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {
        try {
            // Only the first responseLength bytes of the 8192-byte buffer are returned.
            byte[] responseApdu = new byte[8192];
            LOGGER.debug(String.format("--> %d - %s", controlCode, HexUtils.bytesToSpacedHex(command, true)));
            // The reader sends command.length bytes, writes at most responseApdu.length bytes back
            // and returns how many it wrote.
            int responseLength = slot.getReader().control(slot.getSlot(), controlCode, command, command.length, responseApdu,
                    responseApdu.length);
            // A zero or negative length counts as failure, so an empty control response ends in a
            // CardException rather than an empty array.
            if (responseLength > 0) {
                LOGGER.debug(String.format("<-- %s", HexUtils.bytesToSpacedHex(responseApdu, true)));
                return Arrays.copyOf(responseApdu, responseLength);
            } else {
                LOGGER.debug("<-- less than 1 element : (" + responseLength + ") ");
                throw new CardException("response's length is under 1 : (" + responseLength + ") ");
            }
        } catch (ReaderException ex) {
            // Only the reader's message is carried over; the ReaderException itself is not
            // attached as the cause.
            throw new CardException("ReaderException in transmitControlCommand g: " + ex.getMessage());
        }
    }
}
