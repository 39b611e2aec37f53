/*
 * Models a BER SEQUENCE whose only element is an IndirectChoice. decodeSequence passes the first
 * tag straight to the choice's decodeChoice and requires the bytes consumed to equal the declared
 * length. encodeSequence writes back to front: the choice's encoding first, then the length and,
 * when explicit, the tag. decode and encode use the explicit form; the false form suits an
 * enclosing type that handles the tag itself.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

public class WrappedValue implements Serializable, BerType {

	/**
	 * Pre-encoded length and contents; encodeSequence writes them reversed and adds only the tag,
	 * and only when explicit.
	 */
	public byte[] encoded = null;

	public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS,
		BerTag.CONSTRUCTED, 0x10);


	public IndirectChoice value = null;


	public int decodeSequence(InputStream is, boolean explicit) throws IOException {
		BerLength berLength = new BerLength();
		BerTag berTag = new BerTag();
		int codeLength = 0;

		if (explicit) {
			codeLength += tag.decodeAndCheck(is);
		}

		codeLength += berLength.decode(is);
		int sequenceLength = berLength.val;
		int totalLength = codeLength + sequenceLength;

		codeLength += berTag.decode(is);

		this.value = new IndirectChoice();
		// No tag check happens here, so whatever tag was read goes to decodeChoice.
		codeLength += this.value.decodeChoice(is, berTag);

		if (codeLength != totalLength) {
			throw new IOException("Unexpected end of sequence, length tag: " + sequenceLength
				+ ", actual sequence length: " + (codeLength - (totalLength - sequenceLength)));
		}

		return codeLength;
	}


	public int encodeSequence(OutputStream os, boolean explicit) throws IOException {
		int codeLength = 0;

		if (this.encoded != null) {
			for (int i = this.encoded.length - 1; i >= 0; i--) {
				os.write(this.encoded[i]);
			}
		    if (explicit) {
		        codeLength += tag.encode(os);
			}
			return codeLength + this.encoded.length;
		}

		// value must be set; because codeLength started at zero, the length written next equals
		// the bytes the choice reported.
		codeLength += this.value.encode(os);


		// write length
		codeLength += BerLength.encodeLength(os, codeLength);

		if (explicit) {
	        codeLength += tag.encode(os);
		}

		return codeLength;
	}


	/**
	 * Puts the field one tab deeper than indentLevel and the closing brace at indentLevel.
	 */
	public void appendTo(StringBuilder sb, int indentLevel) {
	    sb.append("{");
	    sb.append("\n");
		int i;
		for (i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (this.value != null) {
			sb.append("value: ");
			this.value.appendTo(sb, indentLevel + 1);
		}
		else {
			sb.append("value: <empty-required-field>");
		}
	    sb.append("\n");
		for (i = 0; i < indentLevel; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}


	@Override
	public int decode(InputStream is) throws IOException {
		return this.decodeSequence(is, true);
	}


	@Override
	public int encode(OutputStream os) throws IOException {
		 return this.encodeSequence(os, true);
	}


	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

}
