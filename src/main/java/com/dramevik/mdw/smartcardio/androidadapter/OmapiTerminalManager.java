/*
 * Connects to the Open Mobile API service and turns each reader it reports into an
 * OmapiCardTerminal. enable only starts the asynchronous binding. When the service calls back,
 * ServiceConnectionCallback stores the SEService, appends one terminal per reader to the caller's
 * list and notifies the listener. disable shuts that stored service down, so it has an effect only
 * after the callback has run.
 */
package com.dramevik.mdw.smartcardio.androidadapter;

import android.content.Context;

import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.ICardTerminal;
import com.dramevik.mdw.smartcardio.callback.CallbackParameter;
import com.dramevik.mdw.smartcardio.callback.ICardTerminalListener;
import com.mobilesecuritycard.openmobileapi.Reader;
import com.mobilesecuritycard.openmobileapi.SEService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OmapiTerminalManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(OmapiTerminalManager.class);

    /**
     * List owned by the caller and filled in place by the connection callback; nothing here
     * removes entries, so each callback appends one more terminal per reader.
     */
    private List<ICardTerminal> terminals;

    private ICardTerminalListener listener;
    private SEService seService;
    private Context context;

    public OmapiTerminalManager(final Context context, final List<ICardTerminal> terminals, final ICardTerminalListener listener) {
        this.terminals = terminals;
        this.listener = listener;
        this.context = context;
    }

    /**
     * Enables the omapi terminal manager. A new {@link SEService} instance is
     * created; its readers are registered once the service is connected.
     */
    public final void enable() {
        LOGGER.debug("enable");

        try {
            SEService.CallBack cRef = new ServiceConnectionCallback();
            // The new SEService is not kept here; the seService field is set only in
            // serviceConnected, so until then disable finds it null.
            new SEService(this.context, cRef);
        } catch (Exception e) {
            LOGGER.error("Exception OMAPI", e);
        }
    }

    /**
     * Disables the omapi terminal manager. The internal {@link SEService}
     * instance is shut down if it is connected.
     */
    public final void disable() {
        LOGGER.debug("disable");

        // Calling disable before the service has connected does nothing beyond logging.
        if ((this.seService != null) && (this.seService.isConnected())) {
            LOGGER.info("Shutdown OMAPI service");
            this.seService.shutdown();
        }
    }

    final class ServiceConnectionCallback implements SEService.CallBack {
        private OmapiTerminalManager owner = OmapiTerminalManager.this;

        private ServiceConnectionCallback() {
        }

        @Override
        public final void serviceConnected(SEService service) {
            // One CallbackParameter carrying the service is shared by every added and inserted
            // notification from this connection.
            CallbackParameter param = new CallbackParameter();
            param.setSeService(service);

            owner.seService = service;
            LOGGER.info("Omapi service connected '" + owner.seService.getVersion() + "'");

            Reader[] readers = service.getReaders();
            for (Reader reader : readers) {
                LOGGER.debug("Found OMAPI reader: " + reader.getName() + "   - "
                        + (reader.isSecureElementPresent() ? "present" : "absent"));

                // Order for each reader: add it to the list, announce the terminal, then report an
                // inserted card, so listeners see the terminal before any card in it.
                ICardTerminal terminal = new OmapiCardTerminal(owner, reader);
                owner.terminals.add(terminal);
                owner.listener.cardTerminalAdded(terminal, param);
                try {
                    if (terminal.isCardPresent()) {
                        owner.listener.cardInserted(terminal, param);
                    }
                } catch (CardException ex) {
                    LOGGER.error("An exception occurred", ex);
                }
            }
        }
    }
}
