package app.smartcard.terminal;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class TerminalList
{

	/**
	 * Subclasses fill this list; the field is public, so callers can change it directly.
	 */
	public List<CardTerminal2> terminals;


	public TerminalList()
	{
		this.terminals = new ArrayList<CardTerminal2>();
	}

	public List<CardTerminal2> listTerminals() throws CardException2
	{
		// Returns a copy, so callers can change the result without touching the list.
		return new ArrayList<CardTerminal2>(terminals);
	}

	/**
	 * Return a card terminal with the specified name. The terminal name must exactly
	 * match the string returned by {@link CardTerminal2#getName CardTerminal2.getName()}.
	 * If a terminal with the specified name does not exist, null is returned.
	 *
	 * @param name the name of the terminal to return
	 * @return the terminal with the specified name or null if a terminal with
	 *   that name does not exist
	 */
	public CardTerminal2 findTerminal(String name) {
		// Null names are rejected at once instead of returning null.
		Objects.requireNonNull(name);
		try {
			for (CardTerminal2 t : listTerminals()) {
				// Matching is exact and case-sensitive, and the first match in list order wins.
				if (t.getName().equals(name)) {
					return t;
				}
			}
		} catch (CardException2 e) {
			// ignore
		}
		// either the name didn't match or an exception was thrown
		return null;
	}

}
