/*
 * Maps a BER SEQUENCE of a required key list followed by up to three optional context-tagged
 * integers: [0] index, [1] dwFlags and [2] ecdhKey. decode fills the public fields from a stream.
 * encode writes them backwards, last field first and the sequence tag last. toString prints them.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerType;

public class KeyListEntry implements Serializable, BerType {

	/**
	 * When non-null, encode writes these bytes in place of the fields and then adds only the
	 * sequence tag.
	 */
	public byte[] rawEncoding = null;

	public EntryList listOfKeys = null;

	public BerInteger index = null;

	public BerInteger dwFlags = null;

	public BerInteger ecdhKey = null;

	public KeyListEntry() {
		
	}

	
	/**
	 * Returns the total bytes read, header plus content: a one-byte tag, a one-byte length and a
	 * length.val of 20 give 2 + 20 = 22. After each element the consumed count is compared with
	 * length.val, and a match ends decoding, so trailing optional fields may be absent.
	 */
	public int decode(InputStream is) throws IOException {
		int codeLength = 0;
		BerTag berTag = new BerTag();

		codeLength += KeyListEntry.TAG.decodeAndCheck(is);

		BerLength length = new BerLength();
		codeLength += length.decode(is);
		int totalLength = codeLength + length.val;

		int sequenceCodeLength = 0;
		sequenceCodeLength += berTag.decode(is);
		if (berTag.equals(EntryList.TAG)) {
			listOfKeys = new EntryList();
			sequenceCodeLength += listOfKeys.decodeBody(is, false);
			if (sequenceCodeLength == length.val) {
				return totalLength;
			}

			sequenceCodeLength += berTag.decode(is);

			// Optional tags must come in the order [0], [1], [2]; a tag out of order or unknown
			// skips every later check and reaches the exception below.
			if (berTag.equals(128, 0, 0)) {
				index = new BerInteger();
				sequenceCodeLength += index.decode(is, false);
				if (sequenceCodeLength == length.val) {
					return totalLength;
				}

				sequenceCodeLength += berTag.decode(is);
			}
			if (berTag.equals(128, 0, 1)) {
				dwFlags = new BerInteger();
				sequenceCodeLength += dwFlags.decode(is, false);
				if (sequenceCodeLength == length.val) {
					return totalLength;
				}

				sequenceCodeLength += berTag.decode(is);
			}
			if (berTag.equals(128, 0, 2)) {
				ecdhKey = new BerInteger();
				sequenceCodeLength += ecdhKey.decode(is, false);
				if (sequenceCodeLength == length.val) {
					return totalLength;
				}
			}
			throw new IOException("Unexpected end of sequence, length tag: " + length.val + ", actual sequence length: " + sequenceCodeLength);
		}
		else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
	}

	/**
	 * Encodes the sequence in reverse order, ending with the sequence tag.
	 */
	public int encode(OutputStream os) throws IOException {
		if (rawEncoding != null) {
			// Written last byte first, matching the backward order of all other output.
			for (int i = rawEncoding.length - 1; i >= 0; i--) {
				os.write(rawEncoding[i]);
			}
			return rawEncoding.length + TAG.encode(os);
		}

		int codeLength = 0;

		if (ecdhKey != null) {
			codeLength += ecdhKey.encode(os, false);

			// 130, 129 and 128 are the one-byte context-specific primitive tags [2], [1] and [0],
			// each written after its content because output runs backwards.
			os.write(130);
			codeLength += 1;
		}
		if (dwFlags != null) {
			codeLength += dwFlags.encode(os, false);

			os.write(129);
			codeLength += 1;
		}
		if (index != null) {
			codeLength += index.encode(os, false);

			os.write(128);
			codeLength += 1;
		}
		// listOfKeys is required and is encoded without a null check.
		codeLength += listOfKeys.encodeBody(os, true);


		// The length covers only the content bytes counted so far, so it goes after all fields and
		// before the tag.
		codeLength += BerLength.encodeLength(os, codeLength);


		codeLength += KeyListEntry.TAG.encode(os);

		return codeLength;
	}


	public static final BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);


	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\n");

		for (int i = 0; i < 1; i++) {
			sb.append("\t");
		}
		if (listOfKeys != null) {
			sb.append("listOfKeys: ");
			listOfKeys.appendTo(sb, 1);
		}
		else {
			sb.append("listOfKeys: <empty-required-field>");
		}
		if (index != null) {
			sb.append(",\n");
			for (int i = 0; i < 1; i++) {
				sb.append("\t");
			}
			sb.append("index: ").append(index);
		}
		if (dwFlags != null) {
			sb.append(",\n");
			for (int i = 0; i < 1; i++) {
				sb.append("\t");
			}
			sb.append("dwFlags: ").append(dwFlags);
		}
		if (ecdhKey != null) {
			sb.append(",\n");
			for (int i = 0; i < 1; i++) {
				sb.append("\t");
			}
			sb.append("ecdhKey: ").append(ecdhKey);
		}

		sb.append("\n");

		sb.append("}");
		return sb.toString();
	}


	public BerInteger getIndex() {
		return index;
	}

	public EntryList getListOfKeys() {
		return listOfKeys;
	}

}
