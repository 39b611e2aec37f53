/*
 * Builds the PC/SC terminal list by wrapping each reader reported by CardTerminals.list() in a
 * PcscTerminal and announcing it to the listener.
 */
package app.card.pcsc;

import app.smartcard.terminal.TerminalList;
import card.event.CardEvent;
import card.event.CardListener;

import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The PC/SC terminal list implementation.
 *
 */
public class PcscTerminalList extends TerminalList
{
    public static final Logger logger = LoggerFactory.getLogger(PcscTerminalList.class);

    public PcscTerminalList(CardTerminals cardTerminals, CardListener listener) {
        try {
            for (CardTerminal terminal : cardTerminals.list()) {
                this.terminals.add(new PcscTerminal(terminal, listener));
                // The terminal just added is the last element, so size() - 1 picks it out. The
                // listener therefore hears of each reader in list order, right after it is stored.
                listener.onCardTerminalAdded(
                        this.terminals.get(
                                this.terminals.size() - 1),
                        new CardEvent()
                );
            }
        } catch (CardException e) {
            // A CardException is logged rather than thrown, so construction still completes, and
            // any terminals added before the failure stay in the list.
            logger.error("An exception occurred", e);
        }
    }
}
