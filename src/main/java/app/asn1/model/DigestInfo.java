/*
 * Models a BER SEQUENCE made of an optional algorithm identifier and a required octet-string
 * digest. decodeSequence reads the length, then one tag per element, and returns only when the
 * bytes consumed match the declared length. encodeSequence writes back to front: the digest first,
 * then the algorithm, the length and the tag, so the stream must reverse its output. decode and
 * encode use the explicit form; the false form suits an enclosing type that handles the tag
 * itself.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerOctetString;
import org.openmuc.jasn1.ber.types.BerType;

public class DigestInfo implements Serializable, BerType {

	/**
	 * Pre-encoded length and contents; encodeSequence writes them reversed and adds only the tag,
	 * and only when explicit.
	 */
	public byte[] encoded = null;

	public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS,
		BerTag.CONSTRUCTED, 0x10);


	public AlgorithmIdentifier digestAlgorithm = null;
	public BerOctetString digest = null;


	public int decodeSequence(InputStream is, boolean explicit) throws IOException {
		BerLength berLength = new BerLength();
		BerTag berTag = new BerTag();
		int codeLength = 0;

		if (explicit) {
			codeLength += tag.decodeAndCheck(is);
		}

		codeLength += berLength.decode(is);
		int sequenceLength = berLength.val;
		// totalLength counts the header bytes read so far plus the contents, e.g. a 1-byte tag and
		// a 1-byte length before 30 content bytes give 32.
		int totalLength = codeLength + sequenceLength;

		codeLength += berTag.decode(is);


		// The algorithm is optional, so a tag that does not match falls through to the digest
		// check with the same tag still in hand.
		if (berTag.equals(AlgorithmIdentifier.SEQUENCE_TAG)) {

			this.digestAlgorithm = new AlgorithmIdentifier();
			codeLength += this.digestAlgorithm.decodeValue(is, false);
			codeLength += berTag.decode(is);
		}


		if (berTag.equals(BerOctetString.tag)) {

			this.digest = new BerOctetString();
			codeLength += this.digest.decode(is, false);
			if (codeLength == totalLength) {
				return codeLength;
			}
		}

		// The printed actual length subtracts the header, so stopping at 30 bytes in the example
		// above reports 28; a missing digest tag also ends here.
		throw new IOException("Unexpected end of sequence, length tag: " + sequenceLength
			+ ", actual sequence length: " + (codeLength - (totalLength - sequenceLength)));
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

		// digest must be set; codeLength starts at zero, so the length written below covers just
		// the element bytes.
		codeLength += this.digest.encode(os, true);


		if (this.digestAlgorithm != null) {
			codeLength += this.digestAlgorithm.encodeValue(os, true);

		}


		// write length
		codeLength += BerLength.encodeLength(os, codeLength);

		if (explicit) {
	        codeLength += tag.encode(os);
		}

		return codeLength;
	}


	public void appendTo(StringBuilder sb, int indentLevel) {
		boolean commaNeeded = false;

	    sb.append("{");
		if (this.digestAlgorithm != null) {
		    sb.append("\n");
		    for (int i = 0; i < indentLevel + 1; i++) {
				sb.append("\t");
			}
			sb.append("digestAlg: ");
			this.digestAlgorithm.appendTo(sb, indentLevel + 1);
			commaNeeded = true;
		}
		if (commaNeeded) {
			sb.append(",\n");
		}
		int i;
		for (i = 0; i < indentLevel + 1; i++) {
			sb.append("\t");
		}
		if (this.digest != null) {
			sb.append("digest: ");
			sb.append(this.digest);
		}
		else {
			sb.append("digest: <empty-required-field>");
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
