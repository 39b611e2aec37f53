/*
 * Handles a SEQUENCE that holds exactly one IndirectChoice element, with BER decoding,
 * reverse-stream encoding and indented text output. Decoding reads the outer tag only when asked,
 * then the length, then the choice's tag, which is handed to the choice so it reads the rest.
 * Encoding writes the choice, then its length, then the tag, or replays the cached _code bytes
 * instead. toString and appendTo nest the choice's text one tab deeper.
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
 * SEQUENCE wrapping exactly one IndirectChoice element.
 */
public class WtlsCertificateAttributes implements Serializable, BerType {

	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

	/**
	 * Cached length-plus-content bytes. When non-null, encodeSequence replays them reversed and
	 * skips value entirely.
	 */
	public byte[] _code = null;

	public IndirectChoice value = null;

	public WtlsCertificateAttributes() {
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
		// The return value is the header bytes plus the declared length, so it is fixed before the
		// content is read. For a one-byte tag, a one-byte length and 10 content bytes it is 12.
		codeLength += lengthVal;

		subCodeLength += berTag.decode(is);
		value = new IndirectChoice();
		// The tag is read here and passed on, so the choice decodes only the length and body; a 0
		// result from a non-matching choice leads to a length mismatch below.
		subCodeLength += value.decodeChoice(is, berTag);

		// The choice must fill the sequence exactly; an empty sequence fails because a tag is
		// always read.
		if (subCodeLength != lengthVal) {
			throw new IOException("Unexpected end of sequence, length tag: " + lengthVal
					+ ", actual sequence length: " + subCodeLength);
		}

		return codeLength;
	}

	@Override
	public int decode(InputStream is) throws IOException {
		return decodeSequence(is, true);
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

		// Only the inner value is counted before the length, so the outer length covers the choice
		// alone.
		codeLength += value.encode(os);

		codeLength += BerLength.encodeLength(os, codeLength);

		if (withTag) {
			codeLength += sequenceTag.encode(os);
		}

		return codeLength;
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
	 * Puts value on its own line one tab deeper than depth and the closing brace at depth. A null
	 * value prints a placeholder instead of failing.
	 */
	public void appendTo(StringBuilder sb, int depth) {
		sb.append("{");
		sb.append("\n");
		for (int i = 0; i < depth + 1; ++i) {
			sb.append("\t");
		}
		if (value != null) {
			sb.append("value: ");
			value.appendTo(sb, depth + 1);
		}
		else {
			sb.append("value: " + "<empty-required-field>");
		}

		sb.append("\n");
		for (int i = 0; i < depth; ++i) {
			sb.append("\t");
		}
		sb.append("}");
	}
}
