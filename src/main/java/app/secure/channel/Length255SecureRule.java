/*
 * Asks for command chaining when an APDU's data field exceeds 255 bytes; exactly 255 goes
 * unchained.
 */
package app.secure.channel;

import app.smartcard.terminal.CommandApdu;
import app.card.transport.CommandChainer;

public class Length255SecureRule extends CommandChainer {
    @Override
    public boolean needsChaining(CommandApdu apdu) {
        return 255 < apdu.dataLength;
    }
}
