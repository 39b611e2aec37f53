/*
 * Asks for chaining only for APDUs carrying more than 1290 data bytes; 1290 or fewer go as one
 * command.
 */
package app.secure.status;

import app.smartcard.terminal.CommandApdu;
import app.card.transport.CommandChainer;

public class Length1290Rule extends CommandChainer {
    @Override
    public boolean needsChaining(CommandApdu apdu) {
        return  1290 < apdu.dataLength;
    }
}
