/*
 * Sends command APDUs to the tag by calling transceive on the IsoDep currently held by the card's
 * terminal, and wraps the reply bytes in a ResponseAPDU. The channel number is fixed at 0, and
 * close disconnects the parent card without reset.
 */
package com.dramevik.mdw.smartcardio.androidadapter;

import android.nfc.TagLostException;

import com.dramevik.mdw.smartcardio.AbstractCard;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.CardNotPresentException;
import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.ICardChannel;
import com.dramevik.mdw.smartcardio.ResponseAPDU;

import java.io.IOException;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>CardChannel</code> NFC implementation for Android Devices
 */
public class NfcCardChannel implements ICardChannel {

    private static final Logger log = LoggerFactory.getLogger(NfcCardChannel.class);

    private NfcCard card;

    /**
     * @param card the parent card instance
     */
    public NfcCardChannel(NfcCard card) {
        this.card = card;
    }

    public void close() throws CardException {
        log.info("close()");
        // Closing the channel ends the whole card session.
        this.card.disconnect(false);
    }

    @Override
    public AbstractCard getCard() {
        return this.card;
    }

    public int getChannelNumber() {
        return 0;
    }

    /**
     * Always return true as NFC is contact less
     */
    public boolean isContactLess() {
        return true;
    }

    public ResponseAPDU transmit(CommandAPDU command) throws CardException {
        Objects.requireNonNull(command, "Null command");
        // A null IsoDep means no tag has been discovered, so it is reported as a missing card.
        if (this.card.getNfcTerminal().getIsoDep() == null) {
            throw new CardNotPresentException("IsoDep is null");
        }
        try {
            log.debug(String.format(" >> %s", command.toString()));
            ResponseAPDU response = new ResponseAPDU(this.card.getNfcTerminal().getIsoDep().transceive(command.getBytes()));
            log.debug(String.format(" << %s", response.toString()));

            return response;
        } catch (TagLostException e1) {
            throw new com.dramevik.mdw.exception.TagLostException(e1);
        } catch (IOException e2) {
            throw new CardException(e2);
        }
    }
}
