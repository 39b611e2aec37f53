/*
 * Models a BER SEQUENCE OF RelativeDistinguishedName under universal constructed tag 16.
 * decodeBody reads an optional tag and the length, then decodes elements into entries until the
 * declared length is consumed. encodeBody writes the elements last to first into a back-to-front
 * stream, then the length and the optional tag. The explicit flag lets an enclosing type supply
 * its own tag, and encoded, when set, replaces the element list on output.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

@SuppressWarnings("unused")
public class RdnSequence implements Serializable, BerType {

	/**
	 * Preset length-plus-content bytes: only the tag is added on top, and only when explicit is
	 * true; entries is then ignored.
	 */
	public byte[] encoded = null;

	/**
	 * Decoding appends rather than replaces, so a reused instance keeps its earlier entries.
	 */
	public List<RelativeDistinguishedName> entries = null;

	public RdnSequence() {
		this.entries = new ArrayList<RelativeDistinguishedName>();
	}

	@Override public int decode(InputStream is) throws IOException {
		return decodeBody(is, true);
	}

	public int decodeBody(InputStream is, boolean explicit) throws IOException {
		int codeLength = 0;

		if (explicit) {
			codeLength += TAG.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(is);
		int sequenceOfLength = length.val;
		int subCodeLength = 0;

		// Each element is decoded with its own tag; an element that runs past the declared length
		// leaves the loop with subCodeLength over the limit.
		while (subCodeLength < sequenceOfLength) {
			RelativeDistinguishedName element = new RelativeDistinguishedName();
			// Passing true makes each element read and count its own SET tag.
			subCodeLength += element.decode(is, true);
			entries.add(element);
		}

		// Catches an overrun by the last element, e.g. declared 10 but elements totalling 12.
		if (subCodeLength != sequenceOfLength) {
			throw new IOException(
					"Decoded SequenceOf or SetOf has wrong length. Expected " + sequenceOfLength + " but has " + subCodeLength);
		}

		// Unlike the other sequences here, the content length is added after the loop, from what
		// was consumed.
		codeLength += subCodeLength;

		return codeLength;
	}

	@Override public int encode(OutputStream os) throws IOException {
		return encodeBody(os, true);
	}

	public int encodeBody(OutputStream os, boolean explicit) throws IOException {
		if (encoded != null) {
			for (int i = encoded.length - 1; i >= 0; i--) {
				os.write(encoded[i]);
			}
			if (explicit) {
				return encoded.length + TAG.encode(os);
			}
			else {
				return encoded.length;
			}
		}
		int codeLength = 0;

		// Elements are written from last to first so that, with back-to-front output, they end up
		// in list order.
		for (int i = entries.size() - 1; i >= 0; i--) {
			codeLength += entries.get(i).encodeBody(os, true);
		}

		// Example: one entry encoding to 9 bytes gives the length byte 0x09 and a return of 11
		// once the tag is added.
		codeLength += BerLength.encodeLength(os, codeLength);

		if (explicit) {
			codeLength += TAG.encode(os);
		}

		return codeLength;
	}

	public static final BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	@Override public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

	/**
	 * The indent level sets the tabs before each entry (level plus one) and before the closing
	 * brace (level); entries are separated by a comma and a newline.
	 */
	public void appendTo(StringBuilder sb, int indentLevel) {
		sb.append("{\n");
		int i = 0;
		for (i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (this.entries == null) {
			sb.append("null");
		}
		else {
			Iterator<RelativeDistinguishedName> it = this.entries.iterator();
			if (it.hasNext()) {
				while (true) {
					it.next().appendTo(sb, indentLevel + 1);
					if (it.hasNext()) {
						sb.append(",\n");
						for (i = 0; i < indentLevel + 1; i++) {
							sb.append("\t");
						}
					}
					else {
						break;
					}
				}
			}
		}
		sb.append("\n");
		for (i = 0; i < indentLevel; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}

}
