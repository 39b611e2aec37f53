/*
 * Represents an IsoDep tag reached through an NfcCardTerminal, reading the terminal's current
 * IsoDep on every call instead of keeping its own. A volatile state starts at OK and moves to
 * REMOVED when a readiness check finds the terminal no longer reports a card, or to DISCONNECTED
 * after disconnect. Nothing sets it back to OK. Channel and exclusive-access calls use checkState
 * and throw IllegalStateException once the state has left OK, while getATR and disconnect use
 * isReady and only log a warning. One NfcCardChannel is created with the card and returned for
 * both basic and logical channel requests.
 */
package com.dramevik.mdw.smartcardio.androidadapter;

import com.dramevik.mdw.smartcardio.ATR;
import com.dramevik.mdw.smartcardio.AbstractCard;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.ICardChannel;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>Card</code> NFC implementation for Android Devices
 */
public class NfcCard extends AbstractCard {

    private static final Logger log = LoggerFactory.getLogger(NfcCard.class);
    /**
     * Created during field initialisation, so the channel refers to this card before the
     * constructor body runs.
     */
    private final NfcCardChannel channel = new NfcCardChannel(this);
    private NfcCardTerminal terminal;
    private String protocol;
    /**
     * Holds one CardState constant. It is volatile because the presence timer and callers may run
     * on different threads.
     */
    private volatile int state;

    /**
     * @param terminal the parent terminal instance
     * @param protocol the desired protocol, either "T=0" or "T=1". Actually ignored
     */
    public NfcCard(NfcCardTerminal terminal, String protocol) {
        super(terminal);
        this.terminal = terminal;
        this.protocol = protocol;
        this.state = CardState.OK;
    }

    private void checkState() {
        // Read once into a local so both comparisons test the same value.
        int state = this.state;
        if (state == CardState.DISCONNECTED) {
            throw new IllegalStateException("Card has been disconnected");
        }
        if (state == CardState.REMOVED) {
            throw new IllegalStateException("Card has been removed");
        }
    }

    public final NfcCardTerminal getNfcTerminal() {
        return this.terminal;
    }

    /**
     * Has a side effect. When the terminal reports no card, the state becomes REMOVED, so later
     * checkState calls throw "Card has been removed".
     */
    private boolean isReady() {
        if (this.state != CardState.OK) {
            return false;
        }

        if (!this.terminal.isCardPresent()) {
            this.state = CardState.REMOVED;
            return false;
        }

        return true;
    }

    @Override
    public void beginExclusive() throws CardException {
        checkState();
    }

    @Override
    public void disconnect(boolean reset) throws CardException {
        if (reset) {
            log.warn("WARM_RESET command is not supported");
        }
        if (!this.isReady()) {
            log.warn("Card is not connected");
        } else {
            try {
                if (this.terminal.getIsoDep() != null) {
                    this.terminal.getIsoDep().close();
                }
            } catch (IOException e) {
                throw new CardException("IOException in isoDep.close() : " + e.getMessage());
            } finally {
                // Set in finally, so a close that throws IOException still leaves the card
                // DISCONNECTED.
                this.state = CardState.DISCONNECTED;
            }
        }
    }

    @Override
    public void endExclusive() throws CardException {
        checkState();
    }

    @Override
    public ATR getATR() {
        if (!this.isReady()) {
            log.warn("Card is not connected");
            return new ATR(new byte[0]);
        }
        if (this.terminal.getIsoDep() == null) {
            log.error("IsoDep is null");
            return new ATR(new byte[0]);
        }
        // The ATR is built from the tag's historical bytes. An empty ATR is returned when the card
        // is not ready or no IsoDep exists.
        return new ATR(this.terminal.getIsoDep().getHistoricalBytes());
    }

    @Override
    public ICardChannel getBasicChannel() {
        checkState();
        return this.channel;
    }

    @Override
    public String getProtocol() {
        return this.protocol;
    }

    @Override
    public boolean isExtendedLengthApduSupported() {
        // Does not check the card state and answers straight from the IsoDep.
        if (this.terminal.getIsoDep() == null) {
            log.error("IsoDep is null");
            return false;
        }
        return this.terminal.getIsoDep().isExtendedLengthApduSupported();
    }

    @Override
    public ICardChannel openLogicalChannel() throws CardException {
        checkState();
        return this.channel;
    }

    @Override
    public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {
        checkState();
        return null;
    }

    /**
     * Integer codes used for the state field.
     */
    static final class CardState {

        public static final int OK = 1;
        public static final int REMOVED = 2;
        public static final int DISCONNECTED = 3;

        protected CardState() {
        }
    }
}
