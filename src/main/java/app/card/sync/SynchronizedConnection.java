/*
 * Exposes a CardSession, taken from the SynchronizedTerminal at construction, as a Card2. Connect,
 * disconnect, ATR and presence calls pass to the session, while exclusive access is a
 * ReentrantLock that belongs to this connection object.
 */
package app.card.sync;

import app.smartcard.terminal.Atr;
import app.smartcard.terminal.Card2;
import app.smartcard.terminal.CardChannel2;
import app.smartcard.terminal.CardException2;
import card.event.CardSession;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Implements a synchronized card connection.
 * <p>
 * Exclusive access to the card is guarded by a lock.
 * </p>
 */
public final class SynchronizedConnection extends Card2
{
    public final ReentrantLock lock = new ReentrantLock();
    public CardSession card;

    public SynchronizedConnection(SynchronizedTerminal terminal) {
        super(terminal);
        this.card = terminal.getCard();
    }

    /**
     * Blocks until the lock is free. Because the lock is reentrant, the holding thread may call
     * this again, but it must then call endExclusive once for each call.
     */
    @Override
    public final void beginExclusive() throws CardException2 {
        this.lock.lock();
    }

    /**
     * The session reports success as a boolean, and a false result is turned into a
     * CardException2.
     */
    @Override
    public final void connect() throws CardException2 {
        if (!this.card.connect(false)) {
            throw new CardException2("Failed to connect to card");
        }
    }

    @Override
    public final void disconnect(boolean b) throws CardException2 {
        this.card.disconnect(b);
    }

    /**
     * ReentrantLock throws IllegalMonitorStateException if the calling thread does not hold the
     * lock.
     */
    @Override
    public final void endExclusive() throws CardException2 {
        this.lock.unlock();
    }

    @Override
    public final Atr getAtr() {
        return this.card.getAtr();
    }

    @Override
    public final CardChannel2 getChannel() {
        return new SynchronizedChannel(this);
    }

    @Override
    public final boolean isConnected() {
        return card.isCardPresent();
    }
}
