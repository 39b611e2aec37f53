/*
 * Decodes and encodes a BER SEQUENCE whose only element is a required IndirectChoice, and renders
 * it as indented text. decodeWith reads the tag and length, reads the element's tag and passes it
 * to IndirectChoice, then requires the element to end exactly at the declared length. encodeWith
 * writes the element, then the length, then the tag, back to front.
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
 * Ordered values
 * SEQUENCE
 * {
 * 	value IndirectChoice
 * }
 */
public class ValueContainer implements  Serializable, BerType {
	public static final BerTag sequenceTag = new BerTag(0, 32, 16);

	/**
	 * Pre-encoded content that encodeWith replays in reverse instead of value.
	 */
	public byte[] code = null;

	public IndirectChoice value = null;

	public int decodeWith(InputStream is, boolean explicit) throws IOException {

		int codeLength = 0;
		BerTag berTag = new BerTag();

		if (explicit) {
			codeLength += ValueContainer.sequenceTag.decodeAndCheck(is);
		}

		BerLength berLength = new BerLength();
		codeLength += berLength.decode(is);
		// Sequence end offset; e.g. a 1-byte explicit tag plus length byte 0x08 gives 2 + 8 = 10,
		// which codeLength must equal after the element.
		int sequenceLength = codeLength + berLength.val;

		// The first tag is read here and handed to IndirectChoice, which must not read it again.
		codeLength += berTag.decode(is);

		this.value = new IndirectChoice();
		codeLength += this.value.decodeChoice(is, berTag);

		if (codeLength == sequenceLength) {
			return codeLength;
		}

		throw new IOException("Unexpected end of sequence, length tag: " + berLength.val + ", actual sequence length: " + (codeLength + berLength.val - sequenceLength));
	}

	public int encodeWith(OutputStream os, boolean explicit) throws IOException {

		if (this.code != null) {
			for (int i = this.code.length - 1; i >= 0; i--) {
				os.write(this.code[i]);
			}

			if (explicit) {
				return ValueContainer.sequenceTag.encode(os) + this.code.length;
			}
			else {
				return this.code.length;
			}
		}

		// value must be non-null; its encode result is the whole element, tag included, so the
		// length written covers all of it.
		int codeLength = this.value.encode(os);
		codeLength += BerLength.encodeLength(os, codeLength);

		if (explicit) {
			codeLength += ValueContainer.sequenceTag.encode(os);
		}

		return codeLength;
	}

	/**
	 * A null value prints a placeholder rather than failing.
	 */
	public void appendTo(StringBuilder valueContainerSb, int depth) {
		valueContainerSb.append("{");
		valueContainerSb.append("\n");

		int i;
		for (i = 0; i < depth + 1; ++i) {
			valueContainerSb.append("\t");
		}

		if (this.value != null) {
			valueContainerSb.append("value: ");
			this.value.appendTo(valueContainerSb, depth + 1);
		}
		else {
			valueContainerSb.append("value: <empty-required-field>");
		}

		valueContainerSb.append("\n");

		for (i = 0; i < depth; ++i) {
			valueContainerSb.append("\t");
		}

		valueContainerSb.append("}");
	}

	@Override
	public int decode(InputStream is) throws IOException {
		return this.decodeWith(is, true);
	}

	@Override
	public int encode(OutputStream os) throws IOException {
		return this.encodeWith(os, true);
	}

	@Override
	public String toString() {
		final StringBuilder ret = new StringBuilder();
		this.appendTo(ret, 0);

		return ret.toString();
	}
}
