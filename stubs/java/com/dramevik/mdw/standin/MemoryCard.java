package com.dramevik.mdw.standin;

import com.dramevik.mdw.smartcardio.ATR;
import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.ResponseAPDU;
import com.dramevik.mdw.smartcardio.callback.IVirtualCard;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for a smart card (a device): an in-memory ISO 7816-4 card reached through the mdw's
 * virtual-card hook (TerminalFactory type "VCARD"). It answers SELECT by DF name (applications
 * given by AID with their FCI) and by file identifier, READ BINARY from the selected file, and
 * VERIFY against the PINs it is given, with a retry counter (63Cx, 6983 when blocked, reset on a
 * right PIN; VERIFY without data answers 9000 while the PIN stands verified), and signs with the
 * private keys it is given (MSE:SET chooses the key by its reference, then PSO COMPUTE DIGITAL
 * SIGNATURE or INTERNAL AUTHENTICATE signs the data field as it comes: EC keys give r||s, RSA keys
 * PKCS#1 v1.5), once the key's PIN is verified (6982 before). Files are found by their last two
 * identifier bytes, whatever the path; the MF (3F00) always selects. RESET RETRY COUNTER (2C, and
 * 2D alike) of a PIN, once another of its PINs (the PUK) stands verified: P1 02 gives the PIN the
 * new value of the data field, P1 03 only resets its tries (6982 before, 6A86 for P1 00/01). Other
 * commands answer 6D00; no secure messaging, PACE, key generation, file writing or PIN change
 * (24). With compactFcp, an EF's
 * FCP gives its proprietary security attributes (86) in place of the operational state and A1.
 */
public final class MemoryCard implements IVirtualCard {

	private final Map<String, byte[]> applications = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final Map<Integer, byte[]> pins = new HashMap<>();
	private final Map<Integer, Integer> tries = new HashMap<>();
	private final Map<Integer, Integer> maxTries = new HashMap<>();
	private final Map<Integer, PrivateKey> keys = new HashMap<>();
	private final Map<Integer, Integer> keyPins = new HashMap<>();
	private final Set<Integer> verified = new HashSet<>();
	private byte[] current;
	private int keyReference = -1;
	private byte[] accessConditions;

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

	/** A private key under its reference, usable once the PIN of pinReference is verified. */
	public MemoryCard key(int reference, PrivateKey key, int pinReference) {
		keys.put(reference, key);
		keyPins.put(reference, pinReference);
		return this;
	}

	/** FCPs of size (80), descriptor (82), identifier (83) and these access conditions (86) only. */
	public MemoryCard compactFcp(byte[] accessConditions) {
		this.accessConditions = accessConditions;
		return this;
	}

	@Override
	public boolean connect(String mode) {
		return true;
	}

	@Override
	public boolean disconnect(boolean reset) {
		// Even with reset set, verified PINs, the selected file and the key reference all stay,
		// whereas a card reset clears its security status.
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
			case 0x22:
				return manageSecurityEnvironment(command.getData());
			case 0x2A:
				return command.getP1() == 0x9E ? sign(command.getData()) : status(null, 0x6A86);
			case 0x88:
				return sign(command.getData());
			case 0x2C:
			case 0x2D:
				return resetRetryCounter(command);
			default:
				return status(null, 0x6D00);
		}
	}

	private ResponseAPDU select(CommandAPDU command) {
		byte[] data = command.getData();
		// P2 is never read, so the FCI or FCP always comes back, even when P2 asks for no response
		// data (0C) under ISO 7816-4.
		if (command.getP1() == 0x04) {
			byte[] fci = applications.get(Arrays.toString(data));
			return fci == null ? status(null, 0x6A82) : status(fci, 0x9000);
		}
		byte[] fid = data.length > 2 ? Arrays.copyOfRange(data, data.length - 2, data.length) : data;
		byte[] file = files.get(Arrays.toString(fid));
		if (file == null && (fid.length == 0 || (fid[0] == 0x3F && fid[1] == 0x00))) {
			return status(null, 0x9000);
		}
		if (file == null) {
			return status(null, 0x6A82);
		}
		current = file;
		if (accessConditions != null) {
			ByteArrayOutputStream fcp = new ByteArrayOutputStream();
			fcp.write(new byte[] {0x62, (byte) (13 + accessConditions.length), (byte) 0x80, 0x02, (byte) (file.length >> 8),
					(byte) file.length, (byte) 0x82, 0x01, 0x01, (byte) 0x83, 0x02, fid[0], fid[1], (byte) 0x86,
					(byte) accessConditions.length}, 0, 15);
			fcp.write(accessConditions, 0, accessConditions.length);
			return status(fcp.toByteArray(), 0x9000);
		}
		// FCP of the selected EF: size (80), transparent EF (82), identifier (83), operational
		// state (8A), security attributes (A1: always)
		return status(new byte[] {0x62, 0x13, (byte) 0x80, 0x02, (byte) (file.length >> 8), (byte) file.length,
				(byte) 0x82, 0x01, 0x01, (byte) 0x83, 0x02, fid[0], fid[1], (byte) 0x8A, 0x01, 0x05,
				(byte) 0xA1, 0x03, (byte) 0x8C, 0x01, 0x00}, 0x9000);
	}

	private ResponseAPDU readBinary(CommandAPDU command) {
		if (current == null) {
			return status(null, 0x6986);
		}
		// P1 is used whole as the high byte of the offset. Under ISO 7816-4, a P1 with its top bit
		// set names a short EF identifier instead, which is not understood here.
		int offset = (command.getP1() << 8) | command.getP2();
		if (offset > current.length) {
			return status(null, 0x6B00);
		}
		int length = command.getNe() == -1 ? current.length - offset : Math.min(command.getNe(), current.length - offset);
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
			return status(null, verified.contains(reference) ? 0x9000 : 0x63C0 | left);
		}
		if (Arrays.equals(pin, command.getData())) {
			tries.put(reference, maxTries.get(reference));
			verified.add(reference);
			return status(null, 0x9000);
		}
		verified.remove(reference);
		tries.put(reference, --left);
		return status(null, left == 0 ? 0x6983 : 0x63C0 | left);
	}

	private ResponseAPDU resetRetryCounter(CommandAPDU command) {
		int reference = command.getP2();
		if (!pins.containsKey(reference)) {
			return status(null, 0x6A88);
		}
		if (command.getP1() != 0x02 && command.getP1() != 0x03) {
			return status(null, 0x6A86);
		}
		Set<Integer> others = new HashSet<>(verified);
		others.remove(reference);
		if (others.isEmpty()) {
			return status(null, 0x6982);
		}
		if (command.getP1() == 0x02) {
			pins.put(reference, command.getData());
		}
		verified.remove(reference);
		tries.put(reference, maxTries.get(reference));
		return status(null, 0x9000);
	}

	/**
	 * P1 and P2 are ignored, so one key reference serves both PSO signing and INTERNAL
	 * AUTHENTICATE. An ISO 7816-4 card sets a separate template for each, chosen by P2 (B6 for
	 * signing, A4 for authentication).
	 */
	private ResponseAPDU manageSecurityEnvironment(byte[] template) {
		// the key reference of the control reference template (83 or 84)
		for (int i = 0; i + 1 < template.length; i += 2 + (template[i + 1] & 0xFF)) {
			if ((template[i] == (byte) 0x83 || template[i] == (byte) 0x84) && template[i + 1] > 0) {
				keyReference = template[i + 1 + template[i + 1]] & 0xFF;
			}
		}
		return status(null, keys.containsKey(keyReference) ? 0x9000 : 0x6A88);
	}

	private ResponseAPDU sign(byte[] input) {
		PrivateKey key = keys.get(keyReference);
		if (key == null) {
			return status(null, 0x6A88);
		}
		if (!verified.contains(keyPins.get(keyReference))) {
			return status(null, 0x6982);
		}
		try {
			boolean ec = key instanceof ECPrivateKey;
			Signature signature = Signature.getInstance(ec ? "NONEwithECDSA" : "NONEwithRSA");
			signature.initSign(key);
			signature.update(input);
			byte[] out = signature.sign();
			if (!ec) {
				return status(out, 0x9000);
			}
			// DER SEQUENCE { r, s } to r||s, each as long as the field
			int size = (((ECPrivateKey) key).getParams().getCurve().getField().getFieldSize() + 7) / 8;
			int rAt = out[1] < 0 ? 3 + (out[1] & 0x7F) : 2;
			int sAt = rAt + 2 + out[rAt + 1];
			byte[] rs = new byte[2 * size];
			fit(new BigInteger(1, Arrays.copyOfRange(out, rAt + 2, sAt)), rs, 0, size);
			fit(new BigInteger(1, Arrays.copyOfRange(out, sAt + 2, sAt + 2 + out[sAt + 1])), rs, size, size);
			return status(rs, 0x9000);
		} catch (GeneralSecurityException e) {
			return status(null, 0x6F00);
		}
	}

	private static void fit(BigInteger value, byte[] to, int offset, int size) {
		byte[] bytes = value.toByteArray();
		int from = Math.max(0, bytes.length - size);
		System.arraycopy(bytes, from, to, offset + size - (bytes.length - from), bytes.length - from);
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
