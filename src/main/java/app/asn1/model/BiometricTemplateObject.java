/*
 * Decodes and encodes a biometric template object as a BER SEQUENCE of common attributes, an
 * AuthObject, an optional NULL under implicit [0], and a BiometricChoice under explicit [1].
 * decodeContents reads the members in order and hands the choice to BiometricChoice.decodeChoice.
 * encodeContents writes the members back to front and encodes the choice inline, adding two-byte
 * tags for the bitGroup and bit alternatives. AuthObjectChoice uses it as its [0] alternative,
 * with the SEQUENCE tag left off.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerNull;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * A SEQUENCE made of common attributes, class attributes, an optional context [0] NULL, and
 * typeAttributes under explicit context tag [1].
 */
public class BiometricTemplateObject implements Serializable, BerType {

	public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	/**
	 * Holds contents and length without the outer tag. encodeContents adds the tag when withTag is
	 * set.
	 */
	public byte[] encoded = null;
	public CommonObjectAttributes commonObjectAttributes = null;
	public AuthObject classAttributes = null;
	public BerNull subClassAttributes = null;
	/**
	 * Required by encodeContents, which reads its alternatives directly.
	 */
	public BiometricChoice typeAttributes = null;

	@Override
	public int decode(InputStream is) throws IOException {
		return decodeContents(is, true);
	}

	@Override
	public int encode(OutputStream reverseOS) throws IOException {
		return encodeContents(reverseOS, true);
	}

	public int encodeContents(OutputStream reverseOS, boolean withTag) throws IOException {

		if (encoded != null) {
			for (int i = encoded.length - 1; i >= 0; --i) {
				reverseOS.write(encoded[i]);
			}
			if (withTag) {
				return tag.encode(reverseOS) + encoded.length;
			}
			return encoded.length;
		}

		int codeLength = 0;

		// typeAttributes is written first (reverse order) and wrapped in the explicit tag [1]
		BiometricChoice typeAttributes = this.typeAttributes;
		int sublength;
		// This is an inline encoding of the BiometricChoice CHOICE. The first non-null alternative
		// is used, in order: encoded bytes, bitGroup, bit, then biometricTemplateAttributes.
		if (typeAttributes.encoded != null) {
			// The pre-encoded choice is copied as it is and wrapped in [1] like the other
			// alternatives.
			for (int i = typeAttributes.encoded.length - 1; i >= 0; --i) {
				reverseOS.write(typeAttributes.encoded[i]);
			}
			sublength = typeAttributes.encoded.length;
		} else {
			if (typeAttributes.bitGroup != null) {

				// bitGroup is written without its own tag. The two bytes written next, in reverse,
				// form the two-byte tag 0x5F 0x61 and add 2 to the length. No length octets are
				// written for this alternative here.
				sublength = typeAttributes.bitGroup.encode(reverseOS, false);

				reverseOS.write(0x61);

				reverseOS.write(0x5F);
				sublength += 2;

			} else {
				if (typeAttributes.bit != null) {
					BiometricTemplateChoice bit = typeAttributes.bit;
					int bitLength = 0;
					if (bit.encodedBytes != null) {
						for (int i = bit.encodedBytes.length - 1; i >= 0; --i) {
							reverseOS.write(bit.encodedBytes[i]);
						}
						bitLength = bit.encodedBytes.length;
					} else {
						if (bit.biometricTemplateSeq != null) {
							// Both template alternatives write their own tags (true) inside the
							// bit wrapper.
							bitLength += bit.biometricTemplateSeq.encodeBody(reverseOS, true);
						} else {
							if (bit.biometricTemplate != null) {
								bitLength += bit.biometricTemplate.encode(reverseOS, true);
							} else {
								// Throws when bit is set but none of its alternatives is.
								throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
							}
						}
					}

					// bit gets a length around its content, then the two-byte tag 0x7F 0x60. For
					// example, 10 content bytes give 10 + 1 length byte + 2 tag bytes = 13.
					sublength = bitLength + BerLength.encodeLength(reverseOS, bitLength);

					reverseOS.write(0x60);

					reverseOS.write(0x7F);
					sublength += 2;

				} else {
					if (typeAttributes.biometricTemplateAttributes != null) {
						// This alternative keeps its own tag and gets no extra wrapper before [1].
						sublength = typeAttributes.biometricTemplateAttributes.encode(reverseOS, true);
					} else {
						throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
					}
				}
			}
		}

		// The length of the chosen alternative is wrapped in the constructed context tag [1],
		// 0xA1. The extra 1 counts that single tag byte.
		sublength += BerLength.encodeLength(reverseOS, sublength);

		reverseOS.write(0xA1);
		// For example, a 13-byte alternative gets one length byte and the tag byte, which adds 15
		// to codeLength.
		codeLength += sublength + 1;

		// The optional NULL is written under the implicit tag [0], 0x80, and only when it is set.
		// The content length is taken from encode(false).
		if (subClassAttributes != null) {
			codeLength += subClassAttributes.encode(reverseOS, false);
			reverseOS.write(0x80);
			codeLength += 1;
		}

		// classAttributes and commonObjectAttributes are required here. They go last in reverse
		// order, so they appear first on the wire.
		codeLength += classAttributes.encodeWith(reverseOS, true);

		codeLength += commonObjectAttributes.encodeContents(reverseOS, true);

		// The outer length covers every member written so far.
		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		if (withTag) {
			codeLength += tag.encode(reverseOS);
		}

		return codeLength;
	}

	/**
	 * expectedTag is false when the caller has already read the tag, as AuthObjectChoice does for
	 * its [0] alternative.
	 */
	public int decodeContents(InputStream is, boolean expectedTag) throws IOException {

		int codeLength = 0;
		BerTag berTag = new BerTag();

		if (expectedTag)
			codeLength += tag.decodeAndCheck(is);

		BerLength length = new BerLength();
		codeLength += length.decode(is);
		int lengthVal = length.val;

		int sublength = 0;

		sublength += berTag.decode(is);
		if (berTag.equals(CommonObjectAttributes.sequenceTag)) {
			commonObjectAttributes = new CommonObjectAttributes();
			// The tag was read just above, so only the length and contents remain.
			sublength += commonObjectAttributes.decodeContents(is, false);
		} else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		// The tag read after classAttributes is either [0] for the optional NULL or [1]. After a
		// [0] NULL, the next tag is read so that [1] can be checked the same way in both cases.
		sublength += berTag.decode(is);

		if (berTag.equals(AuthObject.SEQUENCE_TAG)) {
			classAttributes = new AuthObject();
			// AuthObject is decoded without its tag, which was already read above.
			sublength += classAttributes.decodeWith(is, false);
		} else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		sublength += berTag.decode(is);

		// 128, 0, 0 is context class, primitive, number 0, the implicit tag that encodeContents
		// writes as 0x80. The 128, 32, 1 below is constructed [1], written as 0xA1.
		if (berTag.equals(128, 0, 0)) {
			subClassAttributes = new BerNull();
			sublength += subClassAttributes.decode(is, false);
			sublength += berTag.decode(is);
		}

		if (berTag.equals(128, 32, 1)) {
			// The length of the explicit [1] wrapper is read into the shared length object. The
			// sequence's own lengthVal was saved earlier, so it is not affected. The wrapper
			// length is not checked against the choice.
			sublength += length.decode(is);

			typeAttributes = new BiometricChoice();

			// A null tag makes BiometricChoice read the alternative's tag itself.
			sublength += typeAttributes.decodeChoice(is, null);
			// typeAttributes must be the last element. Any byte count other than the declared
			// length is rejected.
			if (sublength == lengthVal) {
				codeLength += sublength;
				// Returns the header plus the contents. For example, a 1-byte tag, a 1-byte length
				// and 60 content bytes give 62.
				return codeLength;
			}
		}

		// Reached when the [1] element is missing or the consumed byte count differs from
		// lengthVal.
		throw new IOException("Unexpected end of sequence, length tag: " + lengthVal + ", actual sequence length: " + sublength);
	}

	/**
	 * The NULL is printed through its toString, and only when present. Missing mandatory members
	 * show a placeholder.
	 */
	public void appendTo(StringBuilder sb, int depth) {
		sb.append("{");
		sb.append("\n");
		for (int i = 0; i < depth + 1; i++) {
			sb.append("\t");
		}
		if (commonObjectAttributes != null) {
			sb.append("commonObjectAttributes: ");
			commonObjectAttributes.appendTo(sb, depth + 1);
		} else {
			sb.append("commonObjectAttributes: ");
			sb.append("<empty-required-field>");
		}
		sb.append(",\n");
		for (int i = 0; i < depth + 1; i++) {
			sb.append("\t");
		}
		if (classAttributes != null) {
			sb.append("classAttributes: ");
			classAttributes.appendTo(sb, depth + 1);
		} else {
			sb.append("classAttributes: ");
			sb.append("<empty-required-field>");
		}
		if (subClassAttributes != null) {
			sb.append(",\n");
			for (int i = 0; i < depth + 1; i++) {
				sb.append("\t");
			}
			sb.append("subClassAttributes: ");
			sb.append(subClassAttributes);
		}
		sb.append(",\n");
		for (int i = 0; i < depth + 1; i++) {
			sb.append("\t");
		}
		if (typeAttributes != null) {
			sb.append("typeAttributes: ");
			typeAttributes.appendTo(sb, depth + 1);
		} else {
			sb.append("typeAttributes: ");
			sb.append("<empty-required-field>");
		}

		sb.append("\n");
		for (int i = 0; i < depth; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

	/**
	 * The getters return the fields themselves, which stay null until decoded or assigned.
	 */
	public CommonObjectAttributes getCommonObjectAttributes() {
		return commonObjectAttributes;
	}

	public AuthObject getClassAttributes() {
		return classAttributes;
	}

	public BiometricChoice getTypeAttributes() {
		return typeAttributes;
	}
}
