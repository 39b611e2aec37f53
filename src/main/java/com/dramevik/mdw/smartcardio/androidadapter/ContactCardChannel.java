/*
 * Adapts a SmartCardLibraryCard to ICardChannel. It sends each command APDU through the shared
 * SmartCardLibrary and wraps the raw reply bytes in a ResponseAPDU. There is one fixed channel,
 * number 0, and closing it disconnects the whole parent card without reset.
 */
package com.dramevik.mdw.smartcardio.androidadapter;

import com.dramevik.mdw.smartcardio.AbstractCard;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.ICardChannel;
import com.dramevik.mdw.smartcardio.ResponseAPDU;
import com.dramevik.smartcardlibrary.SmartCardLibrary;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @see ICardChannel
 */
public class ContactCardChannel implements ICardChannel {

    private static final Logger log = LoggerFactory.getLogger(ContactCardChannel.class);

    /**
     * Parent card returned by getCard and disconnected by close.
     */
    private SmartCardLibraryCard card;
    private SmartCardLibrary library;

    /**
     * @param card    the parent card instance
     * @param library the logic for interacting with Card Terminal hardware
     */
    public ContactCardChannel(SmartCardLibraryCard card, SmartCardLibrary library) {
        this.card = card;
        this.library = library;
    }

    @Override
    public void close() throws CardException {
        log.debug("close");
        // false requests a disconnect without reset, so closing the channel ends the card session
        // rather than only this channel.
        this.card.disconnect(false);
    }

    @Override
    public AbstractCard getCard() {
        return card;
    }

    @Override
    public int getChannelNumber() {
        return 0;
    }

    @Override
    public boolean isContactLess() {
        return false;
    }

    @Override
    public ResponseAPDU transmit(CommandAPDU command) throws CardException {
        log.debug("transmit");
        Objects.requireNonNull(command, "Null input");

        final byte[] responseBuff;

        log.debug(" >> " + command.toString());
        // The encoded command bytes go to the library together with the two integer arguments
        // 10000 and 10, exactly as written.
        responseBuff = this.library.sendApdu(command.getBytes(), 10000, 10);

        // The library signals failure with a null reply rather than an exception, so the cause is
        // fetched from its last reader error text.
        if (responseBuff == null) {
            throw new CardException("An error occurred: " +
                    this.library.getLastReaderError());
        }

        // A separate ResponseAPDU is built only for logging; the returned one is built from the
        // same buffer.
        log.debug(" << " + (new ResponseAPDU(responseBuff).toString()));
        return new ResponseAPDU(responseBuff);
    }
}
