package com.dramevik.mdw.standin;

import com.dramevik.mdw.smartcardio.ATR;
import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.ResponseAPDU;
import com.dramevik.mdw.smartcardio.callback.IVirtualCard;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a smart card (a device): a card that answers GET DATA (CA/CB) from the data objects
 * it is given, found by the tag of the tag list (5C) in the command data, and hands every other
 * command to the card it wraps. An unknown object answers 6A88.
 */
public final class DataObjectCard implements IVirtualCard {

	private final IVirtualCard card;
	private final Map<String, byte[]> objects = new HashMap<>();

	public DataObjectCard(IVirtualCard card) {
		this.card = card;
	}

	/** The content answered for the data object of the tag. */
	public DataObjectCard object(byte[] tag, byte[] content) {
		objects.put(Arrays.toString(tag), content);
		return this;
	}

	@Override
	public ResponseAPDU transmit(CommandAPDU command) {
		byte[] data = command.getData();
		if ((command.getINS() != 0xCA && command.getINS() != 0xCB) || data.length < 2 || data[0] != 0x5C) {
			return card.transmit(command);
		}
		// P1 and P2 are ignored. The tag list's length is taken as the single byte after 5C, so
		// the ISO 7816-4 BER-TLV long form, with 81 or 82 first, is not read as a length here.
		byte[] content = objects.get(Arrays.toString(Arrays.copyOfRange(data, 2, 2 + data[1])));
		byte[] answer = content == null ? new byte[2] : Arrays.copyOf(content, content.length + 2);
		answer[answer.length - 2] = (byte) (content == null ? 0x6A : 0x90);
		answer[answer.length - 1] = (byte) (content == null ? 0x88 : 0x00);
		return new ResponseAPDU(answer);
	}

	@Override
	public boolean connect(String mode) {
		return card.connect(mode);
	}

	@Override
	public boolean disconnect(boolean reset) {
		return card.disconnect(reset);
	}

	@Override
	public ATR getATR() {
		return card.getATR();
	}

	@Override
	public boolean isContactLess() {
		return card.isContactLess();
	}

	@Override
	public boolean isExtendedLengthApduSupported() {
		return card.isExtendedLengthApduSupported();
	}
}
