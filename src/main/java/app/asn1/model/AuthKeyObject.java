/*
 * Decodes and encodes an authentication key object as a BER SEQUENCE of common attributes, an
 * AuthObject, an optional NULL under implicit [0], and a DerivedKeyInfo under explicit [1].
 * decodeSequence reads the members in order, uses one tag to look ahead past the optional NULL,
 * and rejects any byte count that differs from the declared length. encodeSequence writes the
 * members last to first and builds the [0] and [1] tags by hand. When encodedBytes is set, it
 * bypasses the fields.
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
 * Class type: SEQUENCE
 *
 *   commonObjectAttributes CommonObjectAttributes,
 *   classAttributes        AuthObject,
 *   subClassAttributes   [0] NULL OPTIONAL,
 *   typeAttributes   [1] DerivedKeyInfo
 */
public class AuthKeyObject implements Serializable, BerType {

	public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	/**
	 * Holds contents and length without the outer tag. encodeSequence adds the tag itself when
	 * explicit is set.
	 */
	public byte[] encodedBytes = null;

	public CommonObjectAttributes commonObjectAttributes = null;
	public AuthObject classAttributes = null;
	/**
	 * Null when no [0] NULL was present.
	 */
	public BerNull subClassAttributes = null;
	public DerivedKeyInfo typeAttributes = null;

	public AuthKeyObject() {
	}

	/**
	 * Fields are read strictly in schema order; any missing mandatory element raises an error.
	 */
	public int decodeSequence(InputStream is, boolean explicit) throws IOException {

		BerTag berTag = new BerTag();
		int codeLength = 0;
		int subCodeLength = 0;

		if (explicit) {
			// explicit is false when the caller has already consumed the tag, as AuthObjectChoice
			// does for its [1] alternative.
			codeLength += tag.decodeAndCheck(is);
		}

		BerLength berLength = new BerLength();
		codeLength += berLength.decode(is);
		int totalLength = berLength.val;

		// The result is the declared content length plus the header, not the sum of what was read;
		// the check below makes the two equal.
		codeLength += totalLength;

		// The do/while(false) only gives the break a target: success breaks out, and every other
		// path reaches the throw.
		do {
			// Reset at the start so that only content bytes are compared with totalLength.
			subCodeLength = 0;

			subCodeLength += berTag.decode(is);
			if (!berTag.equals(CommonObjectAttributes.sequenceTag)) {
				throw new IOException("Tag does not match the mandatory sequence element tag.");
			}
			commonObjectAttributes = new CommonObjectAttributes();
			// The member's tag was read just above, so only its contents are decoded.
			subCodeLength += commonObjectAttributes.decodeContents(is, false);

			subCodeLength += berTag.decode(is);
			if (!berTag.equals(AuthObject.SEQUENCE_TAG)) {
				throw new IOException("Tag does not match the mandatory sequence element tag.");
			}
			classAttributes = new AuthObject();
			subCodeLength += classAttributes.decodeWith(is, false);

			subCodeLength += berTag.decode(is);
			// The [0] tag is implicit and primitive and takes the place of the NULL's own tag, so
			// the NULL is decoded without a tag.
			if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 0)) {
				subClassAttributes = new BerNull();
				subCodeLength += subClassAttributes.decode(is, false);
				// After the optional NULL, the next tag is read ahead so that the [1] check sees
				// it.
				subCodeLength += berTag.decode(is);
			}
			if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1)) {
				// [1] is an explicit wrapper, so its length is read and then the inner
				// DerivedKeyInfo reads its own tag.
				subCodeLength += berLength.decode(is);
				typeAttributes = new DerivedKeyInfo();
				subCodeLength += typeAttributes.decodeValue(is, true);
				// A [1] element that is missing or misplaced, or any byte count that does not
				// match, falls through to the throw.
				if (subCodeLength == totalLength) {
					break;
				}
			}
			throw new IOException("Unexpected end of sequence, length tag: " + totalLength + ", actual sequence length: " + subCodeLength);
		} while (false);

		// For example, with explicit set, a 1-byte tag, a 1-byte length and 40 content bytes give
		// 42.
		return codeLength;
	}

	public int encodeSequence(OutputStream os, boolean explicit) throws IOException {

		int codeLength = 0;

		if (encodedBytes != null) {
			for (int i = encodedBytes.length - 1; i >= 0; i--) {
				os.write(encodedBytes[i]);
			}
			if (explicit) {
				codeLength += encodedBytes.length;
				codeLength += tag.encode(os);
			}
			else {
				codeLength = encodedBytes.length;
			}

			return codeLength;
		}

		int subCodeLength = 0;
		// Fields are written in reverse order: typeAttributes first, then its explicit [1] length,
		// then the 0xA1 byte ([1] constructed).
		subCodeLength += typeAttributes.encodeValue(os, true);

		// This length covers only typeAttributes. For example, 30 bytes from encodeValue plus one
		// length byte and 0xA1 make 32.
		subCodeLength += BerLength.encodeLength(os, subCodeLength);
		os.write(0xA1);
		subCodeLength++;

		codeLength += subCodeLength;
		subCodeLength = 0;

		if (subClassAttributes != null) {
			// encode(os, false) leaves off the NULL's universal tag, so the 0x80 byte below
			// replaces it.
			subCodeLength += subClassAttributes.encode(os, false);
			// 0x80 is the implicit [0] primitive tag for the NULL, written after its length and
			// contents.
			os.write(0x80);

			subCodeLength++;

			codeLength += subCodeLength;
			subCodeLength = 0;
		}

		// The mandatory fields are not null-checked here, so a missing one makes encoding fail at
		// this call.
		subCodeLength += classAttributes.encodeWith(os, true);

		subCodeLength += commonObjectAttributes.encodeContents(os, true);

		// the length prefix covers all elements written so far
		codeLength += subCodeLength;
		// The outer length is computed over codeLength, which at this point holds every member
		// written so far.
		codeLength += BerLength.encodeLength(os, codeLength);

		if (explicit) {
			codeLength += tag.encode(os);
		}

		return codeLength;
	}

	/**
	 * Both entry points read and write the SEQUENCE tag.
	 */
	public int decode(InputStream is) throws IOException {
		return decodeSequence(is, true);
	}

	public int encode(OutputStream os) throws IOException {
		return encodeSequence(os, true);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendSequence(sb, 0);
		return sb.toString();
	}

	/**
	 * The optional NULL is printed through its toString, and only when present. Missing mandatory
	 * members show a placeholder.
	 */
	public void appendSequence(StringBuilder sb, int level) {
		sb.append("{");

		sb.append("\n");
		for(int i = 0; i < level+1; i++) {
			sb.append("\t");
		}
		if (commonObjectAttributes != null) {
			sb.append("commonObjectAttributes: ");
			commonObjectAttributes.appendTo(sb, level+1);
		}
		else {
			sb.append("commonObjectAttributes: <empty-required-field>");
		}
		sb.append(",\n");
		for(int i = 0; i < level+1; i++) {
			sb.append("\t");
		}
		if (classAttributes != null) {
			sb.append("classAttributes: ");
			classAttributes.appendTo(sb, level+1);
		}
		else {
			sb.append("classAttributes: <empty-required-field>");
		}
		if (subClassAttributes != null) {
			sb.append(",\n");
			for(int i = 0; i < level+1; i++) {
				sb.append("\t");
			}
			sb.append("subClassAttributes: ");
			sb.append(subClassAttributes);
		}
		sb.append(",\n");
		for(int i = 0; i < level+1; i++) {
			sb.append("\t");
		}
		if (typeAttributes != null) {
			sb.append("typeAttributes: ");
			typeAttributes.appendTo(sb, level+1);
		}
		else {
			sb.append("typeAttributes: <empty-required-field>");
		}
		sb.append("\n");
		for(int i = 0; i < level; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}

}
