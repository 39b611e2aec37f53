package app.smartcard.terminal;

/**
 * Subclasses supply the connection; the terminal is fixed at construction and may be null.
 */
public abstract class Card2 {

	public CardTerminal2 terminal;

    
    public Card2(CardTerminal2 terminal)
    {
    	this.terminal = terminal;
    }
    
    public final CardTerminal2 getTerminal()
    {
    	return terminal;
    }
    
    /**
     * Implementations decide whether a repeated connect is allowed.
     */
    public abstract void connect() throws CardException2;
    
    public abstract void disconnect(boolean reset) throws CardException2;
    
    public abstract Atr getAtr();
    
    public abstract boolean isConnected();
    
    public abstract CardChannel2 getChannel();
    
    public abstract void beginExclusive() throws CardException2;

    /**
     * Ends what beginExclusive started; readers that hold no lock have nothing to do.
     */
    public void endExclusive() throws CardException2 {
    }

    /**
     * Resets the card (disconnect with reset, connect again) and returns its new channel.
     */
    public CardChannel2 reconnect() throws CardException2 {
        disconnect(true);
        connect();
        return getChannel();
    }
}
