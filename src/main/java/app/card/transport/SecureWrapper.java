/*
 * Contract that ApduTransceiver calls to wrap each command, unwrap the final response, and
 * re-initialize from a master key.
 */
package app.card.transport;

import app.smartcard.terminal.CardException2;
import app.smartcard.terminal.CommandApdu;
import app.smartcard.terminal.ResponseApdu;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

/**
 * Description of secure APDU wrapping/unwrapping functionality.
 */
public interface SecureWrapper {
    /**
     * A null return makes transceive stop and return status FFFF.
     */
    CommandApdu wrap(CommandApdu command);
    ResponseApdu unwrap(ResponseApdu response) throws CardException2;
    boolean isEnabled();
    boolean initialize(Key masterKey) throws CardException2, NoSuchAlgorithmException;
}
