/*
 * Adapts a javax.smartcardio Card to the library's AbstractCard. Each operation delegates to the
 * wrapped card, logs its name at debug level and rethrows javax.smartcardio.CardException as the
 * library's CardException, so callers see only library types. Channels are wrapped in
 * PcscCardChannel bound to this card, and the ATR bytes are rebuilt as the library's ATR.
 */
package com.dramevik.mdw.smartcardio.pcscadapter;

import com.dramevik.mdw.smartcardio.AbstractCard;
import com.dramevik.mdw.smartcardio.ATR;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.ICardChannel;
import com.dramevik.mdw.smartcardio.ICardTerminal;

import javax.smartcardio.Card;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcscCard extends AbstractCard {
	private static final Logger log = LoggerFactory.getLogger(PcscCard.class);
	private Card card;

	public PcscCard(ICardTerminal terminal, Card card) {
		super(terminal);
		this.card = card;
	}

	@Override
	public void beginExclusive() throws CardException {
		log.debug("beginExclusive");
		try {
			card.beginExclusive();
		} catch (javax.smartcardio.CardException e) {
			throw new CardException(e);
		}
	}

	@Override
	public void disconnect(boolean reset) throws CardException {
		log.debug("disconnect");
		try {
			card.disconnect(reset);
		} catch (javax.smartcardio.CardException e) {
			throw new CardException(e);
		}
	}
	
	@Override
	public void endExclusive() throws CardException {
		log.debug("endExclusive");
		try {
			card.endExclusive();
		} catch (javax.smartcardio.CardException e) {
			throw new CardException(e);
		}
	}

	@Override
	public ATR getATR() {
		return new ATR(card.getATR().getBytes());
	}

	@Override
	public ICardChannel getBasicChannel() {
		// A new wrapper is made on every call, so two calls return distinct objects around the
		// same basic channel.
		return new PcscCardChannel(this, card.getBasicChannel());
	}

	@Override
	public String getProtocol() {
		return card.getProtocol();
	}
	
	@Override
	public boolean isExtendedLengthApduSupported() {
		// Reports extended-length support unconditionally, without asking the card or the reader.
		return true;
	}

	@Override
	public ICardChannel openLogicalChannel() throws CardException {
		log.debug("openLogicalChannel");
		try {
			// Bound to this card so the channel's getCard and its contactless check reach the
			// owning terminal.
			return new PcscCardChannel(this, card.openLogicalChannel());
		} catch (javax.smartcardio.CardException e) {
			throw new CardException(e);
		}
	}

	@Override
	public byte[] transmitControlCommand(int controlCode, byte[] data) throws CardException {
		log.debug("transmitControlCommand");
		try {
			// Control code and data go to the reader unchanged; the returned bytes are the
			// reader's raw response.
			return card.transmitControlCommand(controlCode, data);
		} catch (javax.smartcardio.CardException e) {
			throw new CardException(e);
		}
	}
}
