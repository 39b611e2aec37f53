package card.event;

import app.smartcard.terminal.CardTerminal2;

import java.util.EventListener;

/**
 * Listens for card and card-terminal events.
 */
public interface CardListener extends EventListener {

    /**
     * The event is fired when the card is removed.
     *
     * @param cardTerminal the card-terminal delivers this event
     * @param cardEvent    the card-terminal event
     */
    void onCardRemoved(CardTerminal2 cardTerminal, CardEvent cardEvent);

    /**
     * The event is fired when the card is inserted.
     *
     * @param cardTerminal the card-terminal delivers this event
     * @param cardEvent    the card-terminal event
     */
    void onCardInserted(CardTerminal2 cardTerminal, CardEvent cardEvent);

    /**
     * The event is fired when the card-terminal is removed.
     *
     * @param cardTerminal the card-terminal
     * @param cardEvent    the event regarding the card-terminal
     */
    void onCardTerminalRemoved(CardTerminal2 cardTerminal, CardEvent cardEvent);

    /**
     * The event is fired when the card-terminal is added.
     *
     * @param cardTerminal the card-terminal
     * @param cardEvent    the event regarding the card-terminal
     */
    void onCardTerminalAdded(CardTerminal2 cardTerminal, CardEvent cardEvent);
}
