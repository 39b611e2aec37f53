package app.reader.terminal;

import fr.coppernic.sdk.pcsc.ProtocolControlInformation;
import fr.coppernic.sdk.pcsc.Scard;
import fr.coppernic.sdk.utils.core.CpcResult;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;

import app.smartcard.terminal.Atr;
import app.smartcard.terminal.Card2;
import app.smartcard.terminal.CardException2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Card wrapper over the Coppernic PC/SC reader. The lock and cardPresent flag are the terminal's
 * own instances, so state changes here are seen by the terminal.
 */
public class CoppernicCardConnection extends Card2 {
    public static final Logger logger = LoggerFactory.getLogger(CoppernicCardConnection.class);
    public AtomicBoolean cardPresent;
    public ProtocolControlInformation protocol;
    public Lock lock;
    public Scard scard;

    /**
     * Shares the terminal's Scard handle, so disconnecting here affects every connection made from
     * the same terminal.
     */
    public CoppernicCardConnection(CoppernicCardTerminal coppernicCardTerminal, Scard scard,
                                   ProtocolControlInformation protocol, Lock lock, AtomicBoolean cardPresent) {
        super(coppernicCardTerminal);
        this.cardPresent = cardPresent;
        this.protocol = protocol;
        this.lock = lock;
        this.scard = scard;
    }

    @Override
    public void connect() throws CardException2 {
        // nothing to do: the connection uses the terminal's Scard handle as it is
    }

    /**
     * Acquires the shared lock and returns while still holding it; the lock is released only by
     * endExclusive on the same thread.
     */
    @Override
    public void beginExclusive() throws CardException2 {
        logger.debug("beginExclusive");
        lock.lock();
    }

    @Override
    public void disconnect(boolean resetCard) throws CardException2 {
        logger.debug("disconnect");
        CpcResult.RESULT res = CpcResult.RESULT.OK;

        // The reader is always disconnected the same way, whatever resetCard is.
        logger.warn("Reset parameter is ignored");

        lock.lock();
        try {
            // Runs under the shared fair lock so it cannot interleave with the terminal's
            // cardStatus query.
            res = scard.disconnect();
            cardPresent.set(false);
        } finally {
            lock.unlock();
        }
        if (res != CpcResult.RESULT.OK) {
            throw new CardException2("Error disconnect card: " + res.toString());
        }
    }

    /**
     * Releases the lock taken by beginExclusive. Calling it from a thread that does not hold the
     * lock makes ReentrantLock throw IllegalMonitorStateException.
     */
    @Override
    public void endExclusive() throws CardException2 {
        logger.debug("endExclusive");
        lock.unlock();
    }

    @Override
    public Atr getAtr() {
        return new Atr(scard.getAtr());
    }

    @Override
    public app.smartcard.terminal.CardChannel2 getChannel() {
        logger.debug("getBasicChannel");
        return new CoppernicBasicChannel(this, protocol);
    }

    /**
     * Always reports connected, even after disconnect.
     */
    @Override
    public boolean isConnected() {
        return true;
    }
}
