/*
 * Drives a Coppernic PC/SC smart card reader. The constructor asks the PowerManager to power the
 * platform's peripheral, and the asynchronous power-up callback then does the setup: it
 * establishes a PC/SC context, picks the reader, adds this terminal to the shared list, notifies
 * the listener and schedules a CardStatusTask every 2 seconds. The cardPresent flag, the scard
 * handle and the lock are shared by the monitoring task, the terminal methods and each
 * CoppernicCard it creates, and the terminal and the task change the flag only under the lock.
 * close releases the card, stops monitoring and powers the peripheral off.
 */
package com.dramevik.mdw.smartcardio.androidadapter;

import android.content.Context;

import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.CardNotPresentException;
import com.dramevik.mdw.smartcardio.ICard;
import com.dramevik.mdw.smartcardio.ICardTerminal;
import com.dramevik.mdw.smartcardio.TerminalType;
import com.dramevik.mdw.smartcardio.callback.CallbackParameter;
import com.dramevik.mdw.smartcardio.callback.ICardTerminalListener;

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
import fr.coppernic.sdk.utils.core.CpcResult.RESULT;
import fr.coppernic.sdk.utils.helpers.OsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of a {@link CoppernicCard} card terminal.
 */
public class CoppernicCardTerminal implements ICardTerminal {
    private static final Logger logger = LoggerFactory.getLogger(CoppernicCardTerminal.class);

    /**
     * Constructor.
     *
     * @param context the application context
     * @param terminals the list of the terminals
     * @param listener the callback listener
     */
    public CoppernicCardTerminal(final Context context, final List<ICardTerminal> terminals,
                                 final ICardTerminalListener listener) {
        logger.debug("AdapterCoppernicCardTerminal()");
        // Daemon timer, so the monitoring thread does not keep the process alive; nothing is
        // scheduled on it until onPowerUp finds a reader.
        timer = new Timer("RFID Event Monitor", true);
        scard = new Scard("Coppernic RFID Card Terminal");
        powerListener = new CoppernicPowerListener();
        cardPresent = new AtomicBoolean(false);
        this.terminals = terminals;
        this.listener = listener;
        this.context = context;
        // Stays empty until onPowerUp picks a reader; CardStatusTask connects with this name and
        // getName derives the public name from it.
        readerName = "";

        // The listener is registered before power() so that the power-up result is delivered to
        // it.
        PowerManager.get().registerListener(powerListener);
        PowerManager.get().power(context, getPeripheral(), true);
    }

    /**
     * Chooses the peripheral by platform: the Elyctis RFID reader on a Cone, the smart card
     * peripheral on an ID Platform, and DummyPeripheral.NO_OP elsewhere; close makes the same
     * choice to power it down.
     */
    private static Peripheral getPeripheral() {
        if (OsHelper.isCone()) {
            return ConePeripheral.RFID_ELYCTIS_LF214_USB;
        } else if (OsHelper.isIdPlatform()) {
            return IdPlatformPeripheral.SMARTCARD;
        } else {
            return DummyPeripheral.NO_OP;
        }
    }

    @Override
    public void close() throws CardException {
        logger.debug("close");

        lock.lock();

        try {
            if (cardPresent.get()) {
                logger.info("Disconnect card");
                scard.disconnect();
                cardPresent.set(false);
            }
        } finally {
            lock.unlock();
        }

        logger.info("Stopping RFID Event Monitor thread");
        // cancel stops further ticks, and purge drops the cancelled task from the timer's queue.
        timer.cancel();
        timer.purge();

        logger.info("Unregister Power Manager listener for Coppernic RFID reader");
        PowerManager.get().power(context, getPeripheral(), false);
        PowerManager.get().unregisterListener(powerListener);
    }

    @Override
    public ICard connect(final String protocol) throws CardException {
        logger.debug("connect "+(null==protocol?"NULL":protocol));
        ProtocolControlInformation ppp = new ProtocolControlInformation(ProtocolControlInformation.Protocol.Raw);

        // Checking protocol
        Objects.requireNonNull(protocol, "Null input");
        // Only "*", "T=0" and "T=1" are accepted, and "*" selects T1 just like "T=1"; any other
        // string gives IllegalArgumentException, and null gives NullPointerException with "Null
        // input".
        if (protocol.equals("*") || protocol.equals("T=0") || protocol.equals("T=1")) {
            if (protocol.equals("*")) {
                ppp = new ProtocolControlInformation(ProtocolControlInformation.Protocol.T1);
            } else if (protocol.equals("T=0")) {
                ppp = new ProtocolControlInformation(ProtocolControlInformation.Protocol.T0);
            } else if (protocol.equals("T=1")) {
                ppp = new ProtocolControlInformation(ProtocolControlInformation.Protocol.T1);
            }
        } else {
            throw new IllegalArgumentException("Invalid protocol");
        }

        lock.lock();

        try {
            // The check reads the cardPresent flag rather than asking the reader; CardStatusTask
            // sets that flag once its connect succeeds.
            if (!cardPresent.get()) {
                throw new CardNotPresentException("Card is not present");
            }
        } finally {
            lock.unlock();
        }

        // The card receives this terminal's own scard, lock and cardPresent objects, not new ones.
        return new CoppernicCard(this, scard, ppp, lock, cardPresent);
    }

    @Override
    public String getName() {
        // Keeps only ASCII letters, digits and spaces, so "Reader (CL) #1" becomes "Reader CL 1";
        // before a reader is chosen the result is empty.
        return readerName.replaceAll("[^A-Za-z0-9 ]","");
    }

    @Override
    public TerminalType getType() {
        return TerminalType.COPPERNIC;
    }

    @Override
    public boolean isCardPresent() throws CardException {
        logger.debug("isCardPresent");
        boolean ret = false;
        CardState state = new CardState();
        CpcResult.RESULT result = CpcResult.RESULT.OK;

        lock.lock();

        try {
            if (cardPresent.get()) {
                result = scard.cardStatus(state);
            } else {
                logger.warn("Card reader is not connected");
                return false;
            }
        } finally {
            lock.unlock();
        }

        if (result == CpcResult.RESULT.OK) {
            // Only iccPresentAndActive counts as present here, while CardStatusTask also treats
            // iccPresentAndInactive as present; any status result other than OK throws
            // CardException.
            ret = state.getState().equals(CardState.State.iccPresentAndActive);
        } else {
            throw new CardException("Error retrieving card status: " + result.toString());
        }

        return ret;
    }

    @Override
    public boolean waitForCardAbsent(final long timeout) throws CardException {
        logger.warn("Not yet implemented");
        return false;
    }

    @Override
    public boolean waitForCardPresent(final long timeout) throws CardException {
        logger.warn("Not yet implemented");
        return false;
    }

    /**
     * Receives PowerManager callbacks and completes the terminal's setup; its terminal field gives
     * CardStatusTask the enclosing terminal's lock, scard, reader name, flag and listener.
     */
    class CoppernicPowerListener implements PowerListener {
        private final Logger logger = LoggerFactory.getLogger(CoppernicPowerListener.class);

        // Enclosing terminal, used by the card monitoring task
        final CoppernicCardTerminal terminal = CoppernicCardTerminal.this;

        private CoppernicPowerListener() {
        }

        @Override
        public void onPowerUp(final RESULT result, final Peripheral peripheral) {
            logger.debug("onPowerUp");

            // On a Cone the requested Elyctis peripheral is accepted even as NOT_CONNECTED and
            // only switches on the Gemalto CR30 peripheral; a power-up for any other peripheral
            // with OK takes the next branch and does the PC/SC setup.
            if (peripheral == ConePeripheral.RFID_ELYCTIS_LF214_USB &&
                    (result == RESULT.NOT_CONNECTED || result == RESULT.OK)) {
                logger.info("RFID reader powered on");
                ConePeripheral.PCSC_GEMALTO_CR30_USB.on(context);
            } else if (result == RESULT.OK) {
                logger.info("Smart Card reader powered on");

                // Establish PC/SC context
                RESULT resultPCSC = scard.establishContext(context);

                // Each failure here is only logged; the terminal is then not added and no
                // monitoring is scheduled.
                if (resultPCSC != RESULT.OK) {
                    logger.error("Error establishing context: " + resultPCSC.toString());
                } else {
                    ArrayList<String> readersAvailable = new ArrayList<>();
                    resultPCSC = scard.listReaders(readersAvailable);

                    if (resultPCSC != RESULT.OK) {
                        logger.error("Error listing card readers: " + resultPCSC.toString());
                    } else {
                        // Takes the first reader whose stripped, lowercased name contains "cl";
                        // for example "Reader CL-01" strips to "Reader CL01" and matches, and the
                        // unstripped name is what gets stored.
                        for (String reader : readersAvailable) {
                            String strippedName = reader.replaceAll("[^A-Za-z0-9 ]","");
                            logger.debug("Card reader available: " + strippedName);
                            if (strippedName.toLowerCase().contains("cl")) {
                                readerName = reader;
                                break;
                            }
                        }

                        if (readerName.isEmpty()) {
                            logger.error(TerminalType.COPPERNIC.description + " not found");
                        } else {
                            logger.info("Card terminal found: " + readerName.replaceAll("[^A-Za-z0-9 ]",""));
                            // The terminal is listed and announced before monitoring is scheduled,
                            // so listeners learn of it before any cardInserted event.
                            terminals.add(CoppernicCardTerminal.this);
                            // Notify callback listener
                            listener.cardTerminalAdded(CoppernicCardTerminal.this, new CallbackParameter());
                            // Start card monitoring
                            timer.scheduleAtFixedRate(new CardStatusTask(this), 2000, 2000);
                        }
                    }
                }
            } else {
                logger.error("Error powering on reader. Make sure System or Core Services is installed on device");
                logger.error("Result %s, Peripheral %s", result.toString(), peripheral.toString());
            }
        }

        @Override
        public void onPowerDown(final RESULT result, final Peripheral peripheral) {
            logger.debug("onPowerDown");
            logger.info("RFID reader powered off");
        }
    }

    /**
     * Fair lock, so waiting threads get it in arrival order; it is reentrant, so a listener called
     * from CardStatusTask while the task holds the lock can take it again on the same thread.
     */
    final Lock lock = new ReentrantLock(true);
    ICardTerminalListener listener;
    private Context context;
    private Timer timer;
    private List<ICardTerminal> terminals;
    String readerName;
    private CoppernicPowerListener powerListener;
    Scard scard;
    AtomicBoolean cardPresent;
}
