package com.dramevik.mdw.security;

import com.dramevik.mdw.card.CardApi;
import com.dramevik.mdw.card.CardScanner;
import com.dramevik.mdw.exception.GenericServiceException;
import com.dramevik.mdw.smartcardio.ICardTerminal;
import com.dramevik.mdw.smartcardio.TerminalFactory;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Process-wide registry of detected cards. getInstance is not synchronized, so concurrent first
 * calls may build two instances.
 */
public final class CardReaderRegistry {
	private static CardReaderRegistry instance;
	private List<CardApi> terminals = new ArrayList<>();

	private CardReaderRegistry() {}

	public static CardReaderRegistry getInstance() {
		if (instance == null) {
			instance = new CardReaderRegistry();
		}
		return instance;
	}

	/**
	 * Initialize the list of terminals.
	 * @param terminal : terminal to use, or null to scan the terminals of the terminal factory.
	 * @return a list of cards that has been detected
	 * @throws GenericServiceException if the terminal factory cannot be loaded.
	 */
	public final List<CardApi> loadTerminals(ICardTerminal terminal) throws GenericServiceException,
			NoSuchAlgorithmException {
		if (terminal == null) {
			try {
				// Factory errors are wrapped; the previous list stays in place if loading throws.
				terminals = CardScanner.listCards(TerminalFactory.getFactory(this));
			} catch (IllegalArgumentException | SecurityException e) {
				throw new GenericServiceException("Error while loading terminal factory", e);
			}
		} else {
			// An explicit terminal replaces any earlier scan result with a list built from it
			// alone.
			terminals = CardScanner.buildCardList(Arrays.asList(terminal), false);
		}
		return new ArrayList<>(terminals);
	}

	public final List<CardApi> getTerminals() {
		return new ArrayList<>(terminals);
	}
}
