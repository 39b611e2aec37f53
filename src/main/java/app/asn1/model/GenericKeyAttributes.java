/*
 * Decodes and encodes a two-element SEQUENCE: an object identifier naming the key type, followed
 * by one element of any type carried as raw BER. decodeSequence optionally checks the outer tag,
 * requires an OID first, passes the next tag to BerAny, and requires the two elements to fill the
 * declared length. encodeSequence writes keyAttr, then keyType, then the length and tag, because
 * output is produced back to front, or it replays cached bytes.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerAny;
import org.openmuc.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * SEQUENCE of a mandatory OBJECT IDENTIFIER followed by one element of any type.
 */
public class GenericKeyAttributes implements Serializable, BerType {

	/**
	 * 0x10 is 16, the universal constructed SEQUENCE tag.
	 */
	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

	/**
	 * Cached encoding without the outer tag. When non-null, encodeSequence writes it reversed and
	 * skips both fields.
	 */
	public byte[] _code = null;

	public BerObjectIdentifier keyType = null;

	public BerAny keyAttr = null;

	public GenericKeyAttributes() {
	}

	public int decodeSequence(InputStream is, boolean berDecode) throws IOException {
		int codeLength = 0;
		int subCodeLength = 0;
		BerTag berTag = new BerTag();

		if (berDecode) {
			codeLength += sequenceTag.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(is);
		int lengthVal = length.val;
		// The return value counts the tag, the length bytes and the declared content up front.
		// Example: a one-byte tag, a one-byte length and 20 content bytes give 22.
		codeLength += lengthVal;

		subCodeLength += berTag.decode(is);
		// The first element must be a universal OID; any other tag is rejected before anything is
		// stored in keyType.
		if (berTag.equals(BerObjectIdentifier.tag)) {
			keyType = new BerObjectIdentifier();
			subCodeLength += keyType.decode(is, false);
		}
		else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		// Whatever tag follows is handed to BerAny, so the second element is never rejected for
		// its type, only for a length mismatch.
		subCodeLength += berTag.decode(is);
		keyAttr = new BerAny();
		// The already-read tag is passed in, so BerAny takes it as the element's tag instead of
		// reading one.
		subCodeLength += keyAttr.decode(is, berTag);

		// The two elements must fill the sequence exactly; trailing elements or a short body
		// throw.
		if (subCodeLength != lengthVal) {
			throw new IOException("Unexpected end of sequence, length tag: " + lengthVal
					+ ", actual sequence length: " + subCodeLength);
		}

		return codeLength;
	}

	public int encodeSequence(OutputStream os, boolean withTag) throws IOException {
		int codeLength = 0;

		if (_code != null) {
			for (int i = _code.length - 1; i >= 0; i--) {
				os.write(_code[i]);
			}

			codeLength += _code.length;
			if (withTag) {
				codeLength += sequenceTag.encode(os);
			}

			return codeLength;
		}

		// keyAttr is encoded before keyType because bytes are produced back to front; swapping
		// them would reverse the field order on the wire.
		codeLength += keyAttr.encode(os);
		// true writes the OID tag that decodeSequence requires.
		codeLength += keyType.encode(os, true);
		codeLength += BerLength.encodeLength(os, codeLength);

		if (withTag) {
			codeLength += sequenceTag.encode(os);
		}

		return codeLength;
	}

	@Override
	public int decode(InputStream is) throws IOException {
		return decodeSequence(is, true);
	}

	@Override
	public int encode(OutputStream os) throws IOException {
		return encodeSequence(os, true);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

	/**
	 * Prints each field on its own line, indented depth plus one tabs; a null field prints a
	 * placeholder instead of failing.
	 */
	public void appendTo(StringBuilder sb, int depth) {
		sb.append("{");
		sb.append("\n");
		for (int i = 0; i < depth + 1; ++i) {
			sb.append("\t");
		}

		if (keyType != null) {
			sb.append("keyType: ");
			sb.append(keyType);
		}
		else {
			sb.append("keyType: " + "<empty-required-field>");
		}

		sb.append(",\n");
		for (int i = 0; i < depth + 1; ++i) {
			sb.append("\t");
		}
		if (keyAttr != null) {
			sb.append("keyAttr: ");
			sb.append(keyAttr);
		}
		else {
			sb.append("keyAttr: " + "<empty-required-field>");
		}

		sb.append("\n");
		for (int i = 0; i < depth; ++i) {
			sb.append("\t");
		}
		sb.append("}");
	}

}
