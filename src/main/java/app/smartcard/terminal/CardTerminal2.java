package app.smartcard.terminal;

/**
 * One reader; getType reports which adapter family it came from.
 */
public interface CardTerminal2 {

    /**
     * Return the name of this terminal.
     *
     * @return the name of this terminal
     */
    public String getName();
    
    /**
     * Establish a connection to the card using the given protocol.
     *
     * @param protocol the protocol to use ("T=0", "T=1", "T=0,T=1", or "*")
     * @return a Card2 object representing the connection with the card
     * @throws CardException2 if a connection could not be established
     */
    public Card2 connect(String protocol) throws CardException2;

    /**
     * Return whether a card is present in this terminal.
     *
     * @return true if a card is present in this terminal,
     *   false if not
     * @throws CardException2 if the status could not be determined
     */
    public boolean isCardPresent() throws CardException2;

	/**
	 * Returns the {@link TerminalType} for this terminal.
	 * 
	 * @return the {@link TerminalType} for this terminal.
	 */ 
	public TerminalType getType();
     
    
}
