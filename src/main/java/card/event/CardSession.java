package card.event;

import app.smartcard.terminal.Atr;
import app.smartcard.terminal.CommandApdu;
import app.smartcard.terminal.ResponseApdu;

/**
 * Defines the session with a card.
 */
public interface CardSession {

    /**
     * Transmits a command APDU to the card.
     *
     * @param apdu - A command-APDU
     * @return a response from an APDU command
     */
    ResponseApdu transmit(CommandApdu apdu);

    /**
     * Tells whether the session is established.
     *
     * @return true if the session is established
     */
    boolean isConnected();

    /**
     * Selects one of the applications on the smart-card.
     *
     * @param aid - The AID-string specifies an application.
     * @return true if the selection were successful
     */
    boolean selectApplication(String aid);

    /**
     * Establishes a communication with the card.
     *
     * @param reset - If the card should be reset
     * @return true if the connection was established
     */
    boolean connect(boolean reset);

    /**
     * Ends the connection, resetting the card when reset is true.
     */
    void disconnect(boolean reset);

    /**
     * Returns true if a card currently is present.
     *
     * @return true, if the card is present
     */
    boolean isCardPresent();

    /**
     * Gets the ATR for the session.
     *
     * @return the Atr
     */
    Atr getAtr();

}
