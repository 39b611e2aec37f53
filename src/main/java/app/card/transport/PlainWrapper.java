package app.card.transport;

import app.smartcard.terminal.CommandApdu;
import app.smartcard.terminal.ResponseApdu;

import java.security.Key;

/**
 * Empty wrapper implementation that passes APDUs without any modification.
 */
public class PlainWrapper implements SecureWrapper {
    /**
     * Returns the same instance, so the command is sent byte for byte as given.
     */
    @Override
    public CommandApdu wrap(CommandApdu command) {
        return command;
    }

    /**
     * {@inheritDoc}
     * Does nothing
     */
    @Override
    public ResponseApdu unwrap(ResponseApdu response) {
        return response;
    }

    /**
     * {@inheritDoc}
     * Returns false
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * {@inheritDoc}
     * Does nothing
     */
    @Override
    public boolean initialize(Key masterKey) {
        // Always succeeds, so a reset with this wrapper never ends the retry loop.
        return true;
    }
}
