/*
 * Drives a built-in contact reader through a single Scard handle. Construction picks a peripheral
 * from the running OS and asks PowerManager to power it, with a listener that only logs power
 * results. connect maps the protocol string to protocol information and, if the presence flag is
 * set, returns a CoppernicCardConnection sharing this terminal's scard, fair lock and presence
 * flag. Because the flag object is shared, a disconnect on any connection clears it, and later
 * connect and isCardPresent calls then see the card as gone.
 */
package app.reader.terminal;

import android.content.Context;

import fr.coppernic.sdk.pcsc.CardState;
import fr.coppernic.sdk.pcsc.ProtocolControlInformation;
import fr.coppernic.sdk.pcsc.Scard;
import fr.coppernic.sdk.power.PowerManager;
import fr.coppernic.sdk.power.api.PowerListener;
import fr.coppernic.sdk.power.api.peripheral.Peripheral;
import fr.coppernic.sdk.power.impl.cone.ConePeripheral;
import fr.coppernic.sdk.power.impl.dummy.DummyPeripheral;
import fr.coppernic.sdk.power.impl.idplatform.IdPlatformPeripheral;
import fr.coppernic.sdk.utils.core.CpcResult;
import fr.coppernic.sdk.utils.helpers.OsHelper;

import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import card.event.CardListener;
import app.smartcard.terminal.Card2;
import app.smartcard.terminal.CardAccessException;
import app.smartcard.terminal.CardException2;
import app.smartcard.terminal.CardTerminal2;
import app.smartcard.terminal.TerminalType;

public class CoppernicCardTerminal implements app.smartcard.terminal.CardTerminal2 {
    public static final Logger logger = LoggerFactory.getLogger(CoppernicCardTerminal.class);
    /**
     * Fair, so waiting threads get it in arrival order. A connection's beginExclusive keeps it
     * held, blocking connect, isCardPresent and disconnect on other threads until endExclusive;
     * being reentrant, the holding thread can still call them.
     */
    public final Lock lock = new ReentrantLock(true);
    public Scard scard;
    public PowerStateListener powerListener;
    /**
     * One AtomicBoolean object is handed to every connection, so writes made there are visible
     * here.
     */
    public AtomicBoolean cardPresent;
    public String name;

    public class PowerStateListener implements PowerListener {
        public PowerStateListener() {
            LoggerFactory.getLogger(PowerStateListener.class);
        }

        @Override
        public void onPowerUp(CpcResult.RESULT result, Peripheral peripheral) {
            logger.info("Peripheral " + peripheral + " powered on: " + result);
        }

        @Override
        public void onPowerDown(CpcResult.RESULT result, Peripheral peripheral) {
            logger.info("Peripheral " + peripheral + " powered off: " + result);
        }
    }

    public CoppernicCardTerminal(Context ctx, List<CardTerminal2> terminals, CardListener listener) {
        logger.debug("AdapterCoppernicCardTerminal()");
        new Timer("RFID Event Monitor", true);
        scard = new Scard("Coppernic RFID Card Terminal");
        powerListener = new PowerStateListener();
        cardPresent = new AtomicBoolean(false);
        name = "";
        // The listener is registered before power is requested; its callbacks only log the result.
        PowerManager.get().registerListener(powerListener);
        Peripheral peripheral = selectPeripheral();
        PowerManager.get().power(ctx, peripheral, true);
    }

    @Override
    public Card2 connect(String protocol) throws CardException2 {
        logger.debug("connect " + protocol);
        ProtocolControlInformation iccProtocol = new ProtocolControlInformation(ProtocolControlInformation.Protocol.Raw);

        // Matching is exact and case-sensitive: "t=1" or "T1" throws IllegalArgumentException, and
        // a null protocol throws NullPointerException. "*" is served as T1, and the Raw default
        // above is replaced in every accepted case.
        if (protocol.equals("*") || protocol.equals("T=0") || protocol.equals("T=1")) {
            if (protocol.equals("*")) {
                iccProtocol = new ProtocolControlInformation(ProtocolControlInformation.Protocol.T1);
            } else if (protocol.equals("T=0")) {
                iccProtocol = new ProtocolControlInformation(ProtocolControlInformation.Protocol.T0);
            } else if (protocol.equals("T=1")) {
                iccProtocol = new ProtocolControlInformation(ProtocolControlInformation.Protocol.T1);
            }
        } else {
            throw new IllegalArgumentException("Invalid protocol");
        }

        // The flag is read under the lock, so the check waits out any thread that holds the reader
        // exclusively.
        lock.lock();
        try {
            if (!cardPresent.get()) {
                throw new CardAccessException("Card is not present");
            }
        } finally {
            lock.unlock();
        }

        // Each call builds a new connection object; nothing is sent to the card here.
        return new CoppernicCardConnection(this, this.scard, iccProtocol, lock, cardPresent);
    }

    @Override
    public String getName() {
        // Keep only letters, digits and spaces
        return this.name.replaceAll("[^A-Za-z0-9 ]", "");
    }

    @Override
    public TerminalType getType() {
        return TerminalType.COPPERNIC;
    }

    @Override
    public boolean isCardPresent() throws CardException2 {
        logger.debug("isCardPresent");
        CardState cardState = new CardState();
        CpcResult.RESULT res = CpcResult.RESULT.OK;

        // With the flag clear the method returns false without querying the reader; otherwise
        // cardStatus runs under the lock and its result is judged after release.
        lock.lock();
        try {
            if (!cardPresent.get()) {
                logger.warn("Card reader is not connected");
                return false;
            }
            res = scard.cardStatus(cardState);
        } finally {
            lock.unlock();
        }

        if (res != CpcResult.RESULT.OK) {
            throw new CardException2("Error retrieving card status: " + res.toString());
        }
        // Only iccPresentAndActive counts as present; any other state reported by cardStatus gives
        // false.
        return cardState.getState().equals(CardState.State.iccPresentAndActive);
    }

    /**
     * Try to select the best peripheral based on current OS
     *
     * @return A peripheral instance or NO_OP
     */
    public final Peripheral selectPeripheral() {
        Peripheral peripheral = null;
        // The checks run in this order and every branch assigns, so a non-null peripheral is
        // returned, NO_OP when the OS matches neither.
        if (OsHelper.isCone()) {
            peripheral = ConePeripheral.RFID_ELYCTIS_LF214_USB;
        } else if (OsHelper.isIdPlatform()) {
            peripheral = IdPlatformPeripheral.SMARTCARD;
        } else {
            peripheral = DummyPeripheral.NO_OP;
        }
        return peripheral;
    }

}
