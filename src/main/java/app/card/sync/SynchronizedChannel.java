/*
 * Channel onto the card session behind a SynchronizedConnection. transmit hands each command APDU
 * straight to that session, and isOpen reports the session's connected state. getCard returns the
 * owning connection, so exclusive access is handled there and not in this class.
 */
package app.card.sync;

import app.smartcard.terminal.Card2;
import app.smartcard.terminal.CardChannel2;
import app.smartcard.terminal.CardException2;
import app.smartcard.terminal.CommandApdu;
import app.smartcard.terminal.ResponseApdu;

/**
 * Provides access to the synchronized communication channel of the
 * virtual card.
 */
public final class SynchronizedChannel implements CardChannel2
{
    public SynchronizedConnection connection;

    public SynchronizedChannel(SynchronizedConnection connection) {
        this.connection = connection;
    }

    @Override
    public final boolean isOpen() {
        return this.connection.card.isConnected();
    }

    @Override
    public final Card2 getCard() {
        return this.connection;
    }

    @Override
    public final ResponseApdu transmit(CommandApdu commandApdu) throws CardException2 {
        return this.connection.card.transmit(commandApdu);
    }
}
