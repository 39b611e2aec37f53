/*
 * Exposes one Open Mobile API reader as a card terminal. connect opens a Session on the reader the
 * first time and reuses it afterwards, wrapping it in a SecureElementCard. close releases that
 * session's channels and the session, then disables the OmapiTerminalManager that created this
 * terminal. Card presence is the reader's secure element presence, and both wait methods return
 * false at once.
 */
package com.dramevik.mdw.smartcardio.androidadapter;

import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.ICard;
import com.dramevik.mdw.smartcardio.ICardTerminal;
import com.dramevik.mdw.smartcardio.TerminalType;
import com.mobilesecuritycard.openmobileapi.Reader;
import com.mobilesecuritycard.openmobileapi.Session;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OmapiCardTerminal implements ICardTerminal {

    private static final Logger LOGGER = LoggerFactory.getLogger(OmapiCardTerminal.class);

    /**
     * Manager that created this terminal; close disables it, which shuts down the SEService shared
     * by every terminal that manager created.
     */
    private OmapiTerminalManager manager;
    private Session session;
    private Reader reader;

    public OmapiCardTerminal(OmapiTerminalManager manager, Reader reader) {
        this.manager = manager;
        this.reader = reader;
    }

    @Override
    public void close() throws CardException {
        LOGGER.debug("close");

        // The session is closed only when a secure element is still present and a session was
        // opened.
        if (reader.isSecureElementPresent() && session != null) {
            LOGGER.info("Disconnecting card");
            session.closeChannels();
            session.close();
        }

        this.manager.disable();
    }

    @Override
    public ICard connect(String iProtocol) throws CardException {
        try {
            if (this.session == null) {
                LOGGER.debug("session is null, calling reader.openSession()");
                this.session = this.reader.openSession();
            } else {
                // Reuse the existing session with all its channels closed
                LOGGER.debug("session already existed, closing all channels");
                this.session.closeChannels();
            }
        } catch (IOException e) {
            throw new CardException("IOException at reader.openSession()", e);
        }
        try {
            // Any failure while building the card, checked or not, is wrapped in CardException so
            // callers see one exception type.
            return new SecureElementCard(this, this.session, iProtocol);
        } catch (Exception e) {
            throw new CardException("An exception occurred", e);
        }
    }

    @Override
    public String getName() {
        return "OmapiTerminal : " + this.reader.getName();
    }

    @Override
    public TerminalType getType() {
        return TerminalType.OMAPI;
    }

    @Override
    public boolean isCardPresent() throws CardException {
        try {
            return this.reader.isSecureElementPresent();
        } catch (Exception e) {
            throw new CardException("An exception occurred", e);
        }
    }

    @Override
    public boolean waitForCardAbsent(long arg0) throws CardException {
        return false;
    }

    @Override
    public boolean waitForCardPresent(long arg0) throws CardException {
        return false;
    }
}
