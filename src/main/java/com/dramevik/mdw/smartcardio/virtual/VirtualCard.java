/*
 * Card backed by the IVirtualCard callback taken from its VirtualCardTerminal: ATR, disconnect,
 * extended-length support and, through VirtualCardChannel, APDU transmission and contactless
 * status are answered by the callback. Exclusive access is a lock local to this card rather than a
 * call into the callback.
 */
package com.dramevik.mdw.smartcardio.virtual;

import com.dramevik.mdw.smartcardio.ATR;
import com.dramevik.mdw.smartcardio.AbstractCard;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.ICardChannel;
import com.dramevik.mdw.smartcardio.callback.IVirtualCard;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Virtual card implementation, backed by a virtual card callback interface {@link IVirtualCard}.
 */
public final class VirtualCard extends AbstractCard {

    /**
     * Held from beginExclusive to endExclusive; because it is reentrant, one thread may begin
     * exclusive access several times and must end it the same number of times.
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Virtual card callback interface.
     */
    private IVirtualCard card;

    /**
     * Constructor of {@link VirtualCard}.
     *
     * @param terminal card terminal.
     */
    public VirtualCard(VirtualCardTerminal terminal) {

        super(terminal);
        this.card = terminal.getCard();
    }

    /**
     * Get the virtual card callback interface.
     *
     * @return virtual card.
     */
    public final IVirtualCard getCard() {

        return this.card;
    }

    @Override
    public final void beginExclusive() throws CardException {

        // Blocks until no other thread holds exclusive access to this card.
        this.lock.lock();
    }

    @Override
    public final void disconnect(boolean reset) throws CardException {

        this.card.disconnect(reset);
    }

    @Override
    public final void endExclusive() throws CardException {

        // Must run on the thread that called beginExclusive; ReentrantLock.unlock throws
        // IllegalMonitorStateException when the current thread does not hold the lock.
        this.lock.unlock();
    }

    @Override
    public final ATR getATR() {

        return this.card.getATR();
    }

    @Override
    public final ICardChannel getBasicChannel() {

        // Each call builds a new channel object, but all of them point at this card and therefore
        // share the same callback.
        return new VirtualCardChannel(this);
    }

    @Override
    public final String getProtocol() {

        // Reports the literal "*" whatever protocol was passed to connect.
        return "*";
    }

    @Override
    public final boolean isExtendedLengthApduSupported() {

        return this.card.isExtendedLengthApduSupported();
    }

    @Override
    public final ICardChannel openLogicalChannel() throws CardException {

        return new VirtualCardChannel(this);
    }

    @Override
    public final byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {

        // Control commands never reach the callback; an empty array is returned for any code and
        // command.
        return new byte[0];
    }
}
