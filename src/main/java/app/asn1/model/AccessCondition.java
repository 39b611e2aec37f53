/*
 * Models a BER-encoded access condition as a CHOICE of a NULL, an identifier, or a nested list of
 * conditions joined by OR. Decoding picks the alternative from the tag and recurses through
 * Conditions for the OR case. Encoding writes bytes back to front, so in the output the contents
 * come before the length and the tag.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerNull;
import org.openmuc.jasn1.ber.types.BerOctetString;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * SecurityCondition ::= CHOICE { always NULL, authId Identifier, or [2] SEQUENCE OF
 * SecurityCondition }: the condition of an access rule (the alternatives that the access rules
 * read).
 */
public class AccessCondition implements Serializable, BerType {

	/**
	 * Context-specific constructed [2]. The other two alternatives are recognised by the universal
	 * NULL and OCTET STRING tags.
	 */
	public static final BerTag orTag = new BerTag(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 2);

	/**
	 * When set, encode writes these bytes out reversed and ignores the fields.
	 */
	public byte[] encoded = null;
	public BerNull always = null;
	public Identifier authId = null;
	public Conditions opOr = null;

	/**
	 * SEQUENCE OF SecurityCondition, any one of which grants the access.
	 */
	public static class Conditions implements Serializable {

		public List<AccessCondition> items = new ArrayList<>();

		/**
		 * Called after the [2] tag has been consumed. Each item is decoded with a null tag so it
		 * reads its own tag, and an unknown tag throws. For example, a length of 4 holding two
		 * 2-byte NULL items gives subCodeLength 4, and the method returns 1 + 4 = 5.
		 */
		int decodeContent(InputStream is) throws IOException {
			BerLength length = new BerLength();
			int codeLength = length.decode(is);
			int subCodeLength = 0;
			while (subCodeLength < length.val) {
				AccessCondition item = new AccessCondition();
				subCodeLength += item.decodeChoice(is, null);
				items.add(item);
			}
			if (subCodeLength != length.val) {
				throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + length.val
						+ " but has " + subCodeLength);
			}
			return codeLength + subCodeLength;
		}

		int encodeContent(OutputStream os) throws IOException {
			int codeLength = 0;
			// Items are written last to first so that, read forwards, they keep list order.
			for (int i = items.size() - 1; i >= 0; i--) {
				codeLength += items.get(i).encode(os);
			}
			return codeLength + BerLength.encodeLength(os, codeLength);
		}
	}

	public AccessCondition() {
	}

	/**
	 * With a caller-supplied tag, returns 0 on no match; with null it reads the tag itself and
	 * throws on no match.
	 */
	public int decodeChoice(InputStream is, BerTag berTag) throws IOException {
		int codeLength = 0;
		BerTag choiceTag = berTag;
		if (berTag == null) {
			choiceTag = new BerTag();
			codeLength += choiceTag.decode(is);
		}

		// When a tag was passed in, codeLength stays 0, so the returned count leaves out the tag
		// bytes the caller already read.
		if (choiceTag.equals(BerNull.tag)) {
			always = new BerNull();
			return codeLength + always.decode(is, false);
		}
		if (choiceTag.equals(BerOctetString.tag)) {
			authId = new Identifier();
			return codeLength + authId.decode(is, false);
		}
		if (choiceTag.equals(orTag)) {
			opOr = new Conditions();
			return codeLength + opOr.decodeContent(is);
		}

		if (berTag == null) {
			throw new IOException("Error decoding CHOICE: Tag " + choiceTag + " matched to no item.");
		}
		return 0;
	}

	@Override
	public int decode(InputStream is) throws IOException {
		return decodeChoice(is, null);
	}

	@Override
	public int encode(OutputStream os) throws IOException {
		if (encoded != null) {
			for (int i = encoded.length - 1; i >= 0; i--) {
				os.write(encoded[i]);
			}
			return encoded.length;
		}
		// Only the first non-null alternative is encoded, checked in the order always, authId,
		// opOr.
		if (always != null) {
			return always.encode(os, true);
		}
		if (authId != null) {
			return authId.encode(os, true);
		}
		if (opOr != null) {
			return opOr.encodeContent(os) + orTag.encode(os);
		}
		throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
	}

	public void appendTo(StringBuilder sb, int indentLevel) {
		if (always != null) {
			sb.append("always: ").append(always);
		}
		else if (authId != null) {
			sb.append("authId: ").append(authId);
		}
		else if (opOr != null) {
			sb.append("or: {");
			for (int i = 0; i < opOr.items.size(); i++) {
				sb.append(i == 0 ? "" : ", ");
				opOr.items.get(i).appendTo(sb, indentLevel + 1);
			}
			sb.append("}");
		}
		else {
			sb.append("<none>");
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}
}
