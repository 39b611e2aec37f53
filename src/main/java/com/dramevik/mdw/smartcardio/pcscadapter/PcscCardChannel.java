/*
 * Wraps one javax.smartcardio channel for the library: APDUs pass between the library's
 * CommandAPDU and ResponseAPDU and the smartcardio types as raw bytes, and smartcardio failures
 * become the library's CardException.
 */
package com.dramevik.mdw.smartcardio.pcscadapter;

import com.dramevik.mdw.smartcardio.AbstractCard;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.ICardChannel;
import com.dramevik.mdw.smartcardio.ResponseAPDU;

import javax.smartcardio.CardChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PcscCardChannel implements ICardChannel {
	private static final Logger log = LoggerFactory.getLogger(PcscCardChannel.class);
	private CardChannel channel;
	private AbstractCard card;	

	public PcscCardChannel(AbstractCard card, CardChannel channel) {
		this.channel = channel;
		this.card = card;
	}

	@Override
	public void close() throws CardException {
		log.debug("close");
		// For channel 0 the method returns before calling close, so closing the basic channel is a
		// logged no-op rather than an exception.
		if (channel.getChannelNumber() == 0) {
		    log.warn("The basic logical channel (channel 0) is permanent and cannot be closed");
		    return;
		}
		try {
			channel.close();
		} catch (javax.smartcardio.CardException e) {
			throw new CardException(e);
		}
	}

	@Override
	public AbstractCard getCard() {
		return card;
	}

	@Override
	public int getChannelNumber() {
		return channel.getChannelNumber();
	}

	@Override
	public boolean isContactLess() {
		// Decided from the reader name only, without querying the card: true when the lowercased
		// terminal name contains cl, for example a name with CL or Contactless in it.
		return card.getTerminal().getName().toLowerCase().contains("cl") ||
		        card.getTerminal().getName().toLowerCase().contains("contactless");
	}

	@Override
	public ResponseAPDU transmit(CommandAPDU command) throws CardException {
		log.debug("transmit");
		try{
			ResponseAPDU r;
			log.debug(" >> " + command.toString());
			// The library command is serialized to bytes, rebuilt as a smartcardio CommandAPDU and
			// sent, and the response bytes are parsed into the library's ResponseAPDU.
			r = new ResponseAPDU(channel.transmit(new javax.smartcardio.CommandAPDU(command.getBytes())).getBytes());
			log.debug(" << " + r.toString());
			return r;
		} catch (javax.smartcardio.CardException e) {
			throw new CardException(e);
		}
	}
}
