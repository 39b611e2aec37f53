package com.dramevik.mdw.standin;

import com.dramevik.mdw.smartcardio.ATR;
import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.ResponseAPDU;
import com.dramevik.mdw.smartcardio.callback.IVirtualCard;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a smart card (a device): an in-memory ISO 7816-4 card reached through the mdw's
 * virtual-card hook (TerminalFactory type "VCARD"). It answers SELECT by DF name (applications
 * given by AID with their FCI) and by file identifier, READ BINARY from the selected file, and
 * VERIFY against the PINs it is given, with a retry counter (63Cx, 6983 when blocked, reset on a
 * right PIN). Other commands answer 6D00; no secure messaging, PACE or key operation.
 */
public final class MemoryCard implements IVirtualCard {

	private final Map<String, byte[]> applications = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<Integer, byte[]> pins = new HashMap<>();
	private final Map<Integer, Integer> tries = new HashMap<>();
	private final Map<Integer, Integer> maxTries = new HashMap<>();
	private byte[] current;

	public MemoryCard application(byte[] aid, byte[] fci) {
		applications.put(Arrays.toString(aid), fci);
		return this;
	}

	public MemoryCard file(byte[] fid, byte[] content) {
		files.put(Arrays.toString(fid), content);
		return this;
	}

	public MemoryCard pin(int reference, byte[] value, int retries) {
		pins.put(reference, value);
		tries.put(reference, retries);
		maxTries.put(reference, retries);
		return this;
	}

	@Override
	public boolean connect(String mode) {
		return true;
	}

	@Override
	public boolean disconnect(boolean reset) {
		return true;
	}

	@Override
	public ATR getATR() {
		return new ATR(new byte[] {0x3B, (byte) 0x80, (byte) 0x80, 0x01, 0x01});
	}

	@Override
	public boolean isContactLess() {
		return false;
	}

	@Override
	public boolean isExtendedLengthApduSupported() {
		return true;
	}

	@Override
	public ResponseAPDU transmit(CommandAPDU command) {
		switch (command.getINS()) {
			case 0xA4:
				return select(command);
			case 0xB0:
				return readBinary(command);
			case 0x20:
				return verify(command);
			default:
				return status(null, 0x6D00);
		}
	}

	private ResponseAPDU select(CommandAPDU command) {
		String key = Arrays.toString(command.getData());
		if (command.getP1() == 0x04) {
			byte[] fci = applications.get(key);
			return fci == null ? status(null, 0x6A82) : status(fci, 0x9000);
		}
		byte[] file = files.get(key);
		if (file == null) {
			return status(null, 0x6A82);
		}
		current = file;
		// FCP: file size (80) of the selected EF
		return status(new byte[] {0x62, 0x04, (byte) 0x80, 0x02, (byte) (file.length >> 8), (byte) file.length}, 0x9000);
	}

	private ResponseAPDU readBinary(CommandAPDU command) {
		if (current == null) {
			return status(null, 0x6986);
		}
		int offset = (command.getP1() << 8) | command.getP2();
		if (offset > current.length) {
			return status(null, 0x6B00);
		}
		int length = command.getNe() == 0 ? current.length - offset : Math.min(command.getNe(), current.length - offset);
		return status(Arrays.copyOfRange(current, offset, offset + length), 0x9000);
	}

	private ResponseAPDU verify(CommandAPDU command) {
		int reference = command.getP2();
		byte[] pin = pins.get(reference);
		if (pin == null) {
			return status(null, 0x6A88);
		}
		int left = tries.get(reference);
		if (left == 0) {
			return status(null, 0x6983);
		}
		if (command.getNc() == 0) {
			return status(null, 0x63C0 | left);
		}
		if (Arrays.equals(pin, command.getData())) {
			tries.put(reference, maxTries.get(reference));
			return status(null, 0x9000);
		}
		tries.put(reference, --left);
		return status(null, left == 0 ? 0x6983 : 0x63C0 | left);
	}

	private static ResponseAPDU status(byte[] data, int sw) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (data != null) {
			out.write(data, 0, data.length);
		}
		out.write(sw >> 8);
		out.write(sw);
		return new ResponseAPDU(out.toByteArray());
	}
}
