/*
 * Decodes and encodes a BER SEQUENCE of four attribute groups and prints it as indented text.
 * decodeContents walks the elements in order, reading each tag once and handing the rest to that
 * element's own decoder, and counts content bytes to match the declared sequence length.
 * encodeContents writes the same elements last to first into a reverse stream, wrapping the two
 * context-tagged elements in length and tag bytes by hand, and replays rawEncoding instead when it
 * is set. decode and encode are the tagged entry points.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * Same layout as PublicDsaKeyObject: commonObjectAttributes, classAttributes, an optional explicit [0]
 * KeyLengthInfo and a mandatory explicit [1] GenericSecretKeyAttributes.
 */
public class GenericSecretKeyObject implements Serializable, BerType {

	/**
	 * Pre-encoded content that encodeContents replays in place of the fields. It must include its
	 * own length octets, because only the tag can be added.
	 */
	public byte[] rawEncoding = null;

	public CommonObjectAttributes commonObjectAttributes = null;

	public KeyAttributes classAttributes = null;

	public KeyLengthInfo subClassAttributes = null;

	public GenericSecretKeyAttributes typeAttributes = null;

	public GenericSecretKeyObject() {
	}

	/**
	 * Decodes the sequence; when explicit is set, the sequence tag is read and checked first.
	 */
	public int decodeContents(InputStream is, boolean explicit) throws IOException {
		int codeLength = 0;
		BerTag berTag = new BerTag();

		if (explicit) {
			codeLength += GenericSecretKeyObject.TAG.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(is);
		// kept apart because length is reused for the explicitly tagged elements
		int sequenceLength = length.val;
		// totalLength is what decodeContents returns: the header bytes read so far plus the
		// declared content length. For example, 1 tag byte, 1 length byte and 100 content bytes
		// give 102.
		int totalLength = codeLength + sequenceLength;

		int sequenceCodeLength = 0;
		sequenceCodeLength += berTag.decode(is);
		if (berTag.equals(CommonObjectAttributes.sequenceTag)) {
			commonObjectAttributes = new CommonObjectAttributes();
			// The tag was already consumed above, so the element decoder is called with false.
			sequenceCodeLength += commonObjectAttributes.decodeContents(is, false);
			sequenceCodeLength += berTag.decode(is);

			if (berTag.equals(KeyAttributes.TAG)) {
				classAttributes = new KeyAttributes();
				sequenceCodeLength += classAttributes.decodeBody(is, false);
				sequenceCodeLength += berTag.decode(is);

				// Context-class constructed [0]. The wrapper length it reads overwrites length,
				// which is why sequenceLength was saved earlier.
				if (berTag.equals(128, 32, 0)) {
					sequenceCodeLength += length.decode(is);
					subClassAttributes = new KeyLengthInfo();
					// Because [0] is explicit, the KeyLengthInfo inside it is decoded together
					// with its own tag.
					sequenceCodeLength += subClassAttributes.decodeContents(is, true);
					// The next tag is read here so that the same berTag can be tested against [1].
					// If [0] is absent, the tag read after classAttributes is the one tested.
					sequenceCodeLength += berTag.decode(is);
				}
				if (berTag.equals(128, 32, 1)) {
					sequenceCodeLength += length.decode(is);
					typeAttributes = new GenericSecretKeyAttributes();
					// typeAttributes is read with its own SEQUENCE tag inside the [1] wrapper. The
					// wrapper length read just before is counted but not compared with the inner
					// size.
					sequenceCodeLength += typeAttributes.decodeSequence(is, true);
					// Only an exact match with the saved outer length succeeds. Leftover or
					// missing bytes throw.
					if (sequenceCodeLength == sequenceLength) {
						return totalLength;
					}
				}
				// Reached both when [1] is missing and when the byte counts differ, so both cases
				// report the same length message.
				throw new IOException("Unexpected end of sequence, length tag: " + sequenceLength + ", actual sequence length: " + sequenceCodeLength);
			}
			else {
				throw new IOException("Tag does not match the mandatory sequence element tag.");
			}
		}
		else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
	}

	/**
	 * Encodes the sequence in reverse order; when explicit is set, the sequence tag is written last.
	 */
	public int encodeContents(OutputStream os, boolean explicit) throws IOException {
		if (rawEncoding != null) {
			for (int i = rawEncoding.length - 1; i >= 0; i--) {
				os.write(rawEncoding[i]);
			}
			if (explicit) {
				return rawEncoding.length + TAG.encode(os);
			}
			return rawEncoding.length;
		}

		int codeLength = 0;

		// typeAttributes must be set. Its byte count alone becomes the [1] wrapper length, and 161
		// is the context constructed tag [1].
		codeLength += typeAttributes.encodeSequence(os, true);
		codeLength += BerLength.encodeLength(os, codeLength);
		os.write(161);
		codeLength += 1;

		if (subClassAttributes != null) {
			// The wrapper length must cover only this element, not the running total. 160 is the
			// context constructed tag [0].
			int length = subClassAttributes.encodeContents(os, true);
			codeLength += length;
			codeLength += BerLength.encodeLength(os, length);
			os.write(160);
			codeLength += 1;
		}

		// classAttributes and commonObjectAttributes must be non-null unless rawEncoding is set.
		codeLength += classAttributes.encodeBody(os, true);

		codeLength += commonObjectAttributes.encodeContents(os, true);


		// Here codeLength sums all elements, including both wrappers, so the outer length covers
		// the whole content. For example, elements totalling 100 bytes add one length byte and,
		// with explicit set, one tag byte, so the method returns 102.
		codeLength += BerLength.encodeLength(os, codeLength);

		if (explicit) {
			codeLength += GenericSecretKeyObject.TAG.encode(os);
		}

		return codeLength;
	}

	public static final BerTag TAG = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);


	/**
	 * The optional subClassAttributes is printed only when set, and its leading separator is
	 * emitted inside that branch, so an absent value leaves no empty line.
	 */
	public void appendFields(StringBuilder sb, int indentLevel) {
		sb.append("{");
		sb.append("\n");

		for (int i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (commonObjectAttributes != null) {
			sb.append("commonObjectAttributes: ");
			commonObjectAttributes.appendTo(sb, indentLevel + 1);
		}
		else {
			sb.append("commonObjectAttributes: <empty-required-field>");
		}
		sb.append(",\n");
		for (int i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (classAttributes != null) {
			sb.append("classAttributes: ");
			classAttributes.appendTo(sb, indentLevel + 1);
		}
		else {
			sb.append("classAttributes: <empty-required-field>");
		}
		if (subClassAttributes != null) {
			sb.append(",\n");
			for (int i = 0; i < indentLevel + 1; i++) {
				sb.append("\t");
			}
			sb.append("subClassAttributes: ");
			subClassAttributes.appendTo(sb, indentLevel + 1);
		}
		sb.append(",\n");
		for (int i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (typeAttributes != null) {
			sb.append("typeAttributes: ");
			typeAttributes.appendString(sb, indentLevel + 1);
		}
		else {
			sb.append("typeAttributes: <empty-required-field>");
		}

		sb.append("\n");
		for (int i = 0; i < indentLevel; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}


	@Override
	public int decode(InputStream is) throws IOException {
		return decodeContents(is, true);
	}


	@Override
	public int encode(OutputStream os) throws IOException {
		return encodeContents(os, true);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendFields(sb, 0);
		return sb.toString();
	}
}
