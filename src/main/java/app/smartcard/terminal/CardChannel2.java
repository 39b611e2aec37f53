package app.smartcard.terminal;

/**
 * A logical channel to a card; every APDU exchange goes through transmit.
 */
public interface CardChannel2 {

	
	/**
     * Returns the card that this channel is connected to.
     *
     * @return the card that this channel is connected to
     */
        Card2 getCard();

    /**
     * Transmit an application protocol data unit (APDU) specified by the
     * command Apdu over this logical channel and return the APDU response.
     *
     * @param command the command APDU to send
     * @return the response APDU
	 * @throws CardException2 if the command has failed
     */
        ResponseApdu transmit(CommandApdu command) throws CardException2;


    /**
     * Returns whether this channel is open.
     *
     * @return true if this channel is open
     */
    public boolean isOpen();
    
}
