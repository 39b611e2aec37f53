/*
 * Exposes the PC/SC readers as library terminals. The constructor wraps each reader listed at that
 * moment in a PcscCardTerminal, which starts its own monitor, and at once reports it through
 * cardTerminalAdded. Later listings by state map smartcardio readers back to library terminals by
 * name, and waitForChange blocks on the underlying reader list.
 */
package com.dramevik.mdw.smartcardio.pcscadapter;

import com.dramevik.mdw.smartcardio.AbstractCardTerminals;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.ICardTerminal;
import com.dramevik.mdw.smartcardio.ICardTerminals;
import com.dramevik.mdw.smartcardio.callback.CallbackParameter;
import com.dramevik.mdw.smartcardio.callback.ICardTerminalListener;

import java.util.ArrayList;
import java.util.List;

import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcscCardTerminals extends AbstractCardTerminals {
	private static final Logger log = LoggerFactory.getLogger(PcscCardTerminals.class);
	private CardTerminals cardTerminals;

	public PcscCardTerminals(CardTerminals cardTerminals, ICardTerminalListener listener) {
		this.cardTerminals = cardTerminals;
		try {
			for (CardTerminal terminal: cardTerminals.list()) {
				// terminals is inherited from AbstractCardTerminals; the wrapper just added is
				// read back as its last element for the callback.
				terminals.add(new PcscCardTerminal(terminal, listener));
				
				CallbackParameter parameter = new CallbackParameter();
				listener.cardTerminalAdded(terminals.get(terminals.size()-1), parameter);
			}
		} catch (javax.smartcardio.CardException e) {
            log.error("An exception occurred", e);
		}
	}

	@Override
	public List<ICardTerminal> list(ICardTerminals.State state) throws CardException {
		// Defaults to ALL, so a null state or any value not matched below lists every reader.
		CardTerminals.State smartcardioState = CardTerminals.State.ALL;
		List<ICardTerminal> list = new ArrayList<ICardTerminal>();

		if (state == ICardTerminals.State.CARD_ABSENT) {
			smartcardioState = CardTerminals.State.CARD_ABSENT;
		} else if (state ==  ICardTerminals.State.CARD_PRESENT) {
			smartcardioState = CardTerminals.State.CARD_PRESENT;
		} else if (state == ICardTerminals.State.CARD_INSERTION) {
			smartcardioState = CardTerminals.State.CARD_INSERTION;
		} else if (state == ICardTerminals.State.CARD_REMOVAL) {
			smartcardioState = CardTerminals.State.CARD_REMOVAL;
		}
		
		try {
			for (CardTerminal cardTerminal: cardTerminals.list(smartcardioState)) {
				// Each listed reader is looked up by its name through getTerminal rather than
				// wrapped again.
				list.add(getTerminal(cardTerminal.getName()));
			}
		} catch (javax.smartcardio.CardException e) {
			throw new CardException("An exception occurred while listing terminals", e);
		}

		return list;
	}

	@Override
	public boolean waitForChange(long timeout) throws CardException {
		try {
			return cardTerminals.waitForChange(timeout);
		} catch (javax.smartcardio.CardException e) {
			// Only the message is kept here, while the other methods pass the whole exception as
			// the cause.
			throw new CardException(e.getMessage());
		}
	}
}
