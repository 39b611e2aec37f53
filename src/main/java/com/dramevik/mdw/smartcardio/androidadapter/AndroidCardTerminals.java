/*
 * Builds the set of card terminals for an Android app from the requested terminal types and
 * reports each one to an ICardTerminalListener. Each type is handled on its own in a fixed order:
 * microSD, OMAPI, NFC, ACS, Coppernic, Feitian and ID Screen. Types backed by a vendor SDK are
 * started only when that SDK's class can be loaded. MicroSD and NFC terminals are added to the
 * inherited terminals list here and announced at once. The other managers receive that same list
 * and listener and add to it themselves, so the list and its order of announcements follow this
 * sequence.
 */
package com.dramevik.mdw.smartcardio.androidadapter;

import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;

import com.dramevik.mdw.smartcardio.AbstractCardTerminals;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.ICardTerminal;
import com.dramevik.mdw.smartcardio.ICardTerminals;
import com.dramevik.mdw.smartcardio.TerminalType;
import com.dramevik.mdw.smartcardio.callback.CallbackParameter;
import com.dramevik.mdw.smartcardio.callback.ICardTerminalListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Android specific implementation of the smart card terminals and card API.
 */
public class AndroidCardTerminals extends AbstractCardTerminals {

    private final static Logger logger = LoggerFactory.getLogger(AndroidCardTerminals.class);

    private Context context;

    private ICardTerminalListener listener;

    /**
     * Each manager stays null when its type was not requested or its library could not be loaded.
     */
    private OmapiTerminalManager omapi;

    private AcsReaderManager acs;

    private ContactCardReaderManager idScreen;

    private FeitianBluetoothManager feitian;


    /**
     * Instantiates a new card terminals.
     *
     * @param context  the application context
     * @param listener the smart card terminal listener
     * @param types    the set of terminal types to register
     */
    public AndroidCardTerminals(Context context, ICardTerminalListener listener, Set<TerminalType> types) {

        logger.debug("AdapterAndroidCardTerminals()");

        this.context = context;
        this.listener = listener;

        // Micro SD
        if (types.contains(TerminalType.MICROSD)) {
            logger.info("Micro SD enabled");
            // The new terminal is appended, so the last element of the list is the one just added
            // and passed to the listener.
            terminals.add(new SmartSdCardTerminal(this.context));
            listener.cardTerminalAdded(terminals.get(terminals.size() - 1), new CallbackParameter());
        } else {
            logger.info("Micro SD disabled");
        }

        // OMAPI
        if (types.contains(TerminalType.OMAPI)) {
            logger.info("Open Mobile API enabled");
            // The SDK class is looked up by name first, so a missing optional library is logged
            // instead of failing when its classes are first used.
            if (!isLibraryLoaded("com.mobilesecuritycard.openmobileapi.SEService")) {
                logger.error("Cannot start OMAPI Service: Library not loaded");
            } else {
                // The manager gets the shared list and listener and adds its terminals to them.
                omapi = new OmapiTerminalManager(this.context, terminals, listener);
                omapi.enable();
            }
        } else {
            logger.info("Open Mobile API disabled");
        }

        // NFC
        if (types.contains(TerminalType.NFC)) {
            logger.info("NFC reader mode enabled");
            addNfcTerminal();
        } else {
            logger.info("NFC reader mode disabled");
        }

        // ACS type card readers
        if (types.contains(TerminalType.ACS)) {
            logger.info("ACS reader mode enabled");
            if (!isLibraryLoaded("com.acs.smartcard.Reader")) {
                logger.error("Cannot start ACS Device: Library not loaded");
            } else {
                acs = new AcsReaderManager(this.context, terminals, listener);
                acs.enable();
            }
        } else {
            logger.info("ACS reader mode disabled");
        }

        // Coppernic type card readers
        if (types.contains(TerminalType.COPPERNIC)) {
            logger.info("Coppernic reader mode enabled");
            if (!isLibraryLoaded("fr.coppernic.sdk.pcsc.Scard")) {
                logger.error("Cannot start Coppernic Device: Library not loaded");
            } else {
                // Built with the shared list and listener; no reference to it is kept here.
                new CoppernicCardTerminal(this.context, terminals, listener);
            }
        } else {
            logger.info("Coppernic reader mode disabled");
        }

        // Feitian type card readers
        if (types.contains(TerminalType.FEITIAN)) {
            logger.info("Feitian reader mode enabled");
            if (!isLibraryLoaded("com.feitian.reader.devicecontrol.Card")) {
                logger.error("Cannot start Feitian BT Device: Library not loaded");
            } else {
                feitian = new FeitianBluetoothManager(this.context, terminals, listener);
                feitian.enable();
            }
        } else {
            logger.info("Feitian reader mode disabled");
        }

        // IDScreen
        if (types.contains(TerminalType.IDSCREEN)) {
            logger.info("Starting Smart Card reader for ID Screen...");
            if (!isLibraryLoaded("com.dramevik.smartcardlibrary.SmartCardLibrary")) {
                logger.error("Cannot start Smart Card reader for ID Screen: Library not loaded");
            } else {
                idScreen = new ContactCardReaderManager(this.context, terminals, listener);
                idScreen.enable();
            }
        } else {
            logger.info("Smart Card reader for ID Screen is disabled");
        }

        // PC/SC - not supported
        if (types.contains(TerminalType.PCSC)) {
            logger.error("PC/SC standard not supported by current adapter");
        }
    }

    /**
     * Adds an NFC terminal only when the context is an Activity, a default NFC adapter exists and
     * it is switched on; otherwise it logs why and returns. Any exception is caught and logged so
     * the constructor goes on to the remaining terminal types.
     */
    private void addNfcTerminal() {
        if (!(context instanceof Activity)) {
            logger.error("NFC Device: Cannot start NFC Device. Context is not an activity");
            return;
        }
        try {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(context);
            if (nfcAdapter == null) {
                logger.error("NFC Device: Cannot start NFC Device. Nfc Default Adapter is null");
                return;
            }

            if (!nfcAdapter.isEnabled()) {
                logger.error("NFC Device: Cannot start NFC Device. Nfc Default Adapter is not enabled");
                return;
            }

            // The cast is safe here because of the instanceof check at the start of the method.
            terminals.add(new NfcCardTerminal((Activity) context, nfcAdapter, listener));
            listener.cardTerminalAdded(terminals.get(terminals.size() - 1), new CallbackParameter());
        } catch (Exception e) {
            logger.error("An exception occurred when setting up NFC reader", e);
        }
    }

    /**
     * Class.forName also initializes the class it finds, so a true result means the class both
     * loaded and initialized.
     */
    private static boolean isLibraryLoaded(String libraryName) {
        try {
            Class.forName(libraryName);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    @Override
    public List<ICardTerminal> list(ICardTerminals.State state) throws CardException {
        logger.error("Not Implemented");
        return new ArrayList<>();
    }

    @Override
    public boolean waitForChange(long timeout) throws CardException {
        logger.error("Not Implemented");
        return false;
    }

}
