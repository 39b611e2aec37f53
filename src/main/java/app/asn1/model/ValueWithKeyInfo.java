/*
 * Models a BER SEQUENCE of a required DsaPublicKeyValue choice followed by an optional
 * KeyParamsChoice. decodeSequence hands each element's tag to that element's decodeChoice and
 * checks that the bytes consumed equal the declared length. encodeSequence writes back to front:
 * keyInfo first, then the value choice, then the length and the tag. It expands the value's direct
 * alternative inline rather than calling an encoder on it.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

public class ValueWithKeyInfo implements Serializable, BerType {

	/**
	 * Pre-encoded length and contents; encodeSequence writes them reversed and adds only the tag,
	 * and only when explicit.
	 */
	public byte[] encoded = null;

	public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS,
		BerTag.CONSTRUCTED, 0x10);


	public DsaPublicKeyValue value = null;
	public KeyParamsChoice keyInfo = null;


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

		if (this.keyInfo != null) {
			codeLength += this.keyInfo.encode(os);
		}


		// value must be set; its own cached bytes take precedence over the direct and indirect
		// alternatives, which are checked in that order.
		if (this.value.encoded != null) {
			for (int i = this.value.encoded.length - 1; i >= 0; i--) {
				os.write(this.value.encoded[i]);
			}
			codeLength += this.value.encoded.length;
		}
		else if (this.value.direct != null) {
			// codeLength already includes keyInfo's bytes, so the start is saved to size only the
			// direct element; e.g. 10 bytes of keyInfo and 20 of direct content leave codeLength
			// at 30, and the length written is 20.
			int codeLengthSave = codeLength;

			// The inner alternatives are tried in order: cached bytes, then spki contents, then
			// raw.
			if (this.value.direct.encoded != null) {
				for (int i = this.value.direct.encoded.length - 1; i >= 0; i--) {
					os.write(this.value.direct.encoded[i]);
				}
				codeLength += this.value.direct.encoded.length;
			}
			else if (this.value.direct.spki != null) {
				codeLength += this.value.direct.spki.encodeContents(os, true);
			}
			else if (this.value.direct.raw != null) {
				codeLength += this.value.direct.raw.encode(os, true);
			}
			else {
				throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
			}


			// write length
			codeLength += BerLength.encodeLength(os, codeLength - codeLengthSave);

			// write tag: CONTEXT_CLASS, CONSTRUCTED, 0
			os.write(0xA0);
			codeLength += 1;
		}
		else if (this.value.indirect != null) {
			codeLength += this.value.indirect.encode(os);
		}
		else {
			throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
		}


		// write length
		codeLength += BerLength.encodeLength(os, codeLength);

		if (explicit) {
	        codeLength += tag.encode(os);
		}

		return codeLength;
	}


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

		this.value = new DsaPublicKeyValue();
		// value is mandatory, so the first tag read is always passed to its decodeChoice, with no
		// tag check here.
		codeLength += this.value.decodeChoice(is, berTag);

		// Any bytes left after value are taken as keyInfo, again with no tag check here; after it
		// the sequence must end exactly at the declared length.
		if (codeLength != totalLength) {
			codeLength += berTag.decode(is);



			this.keyInfo = new KeyParamsChoice();
			codeLength += this.keyInfo.decodeChoice(is, berTag);
		}

		if (codeLength != totalLength) {
			throw new IOException("Unexpected end of sequence, length tag: " + sequenceLength
				+ ", actual sequence length: " + (codeLength - (totalLength - sequenceLength)));
		}

		return codeLength;
	}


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
		if (this.keyInfo != null) {
			sb.append(",\n");
			for (i = 0; i < indentLevel + 1; i++) {
				sb.append("\t");
			}
			sb.append("keyInfo: ");
			this.keyInfo.appendTo(sb, indentLevel + 1);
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
