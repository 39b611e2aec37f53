/*
 * Decodes and encodes a two-way BER CHOICE between a ServiceDetails structure and an
 * AlgorithmReference, picked by the tag read from the input. decodeChoice can take a tag already
 * read by a parent. encode prefers reference when both are set, while appendTo shows paramsAndOps
 * first.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerType;

public class KeyParamsChoice implements Serializable, BerType {

	public byte[] encodedBytes = null;

	public ServiceDetails paramsAndOps = null;
	public AlgorithmReference reference = null;

	public KeyParamsChoice() {
	}





	/**
	 * With a null tag, the choice reads its own tag and fails if nothing matches. With a tag
	 * supplied by a parent, it returns 0 on no match, so the caller can tell nothing was consumed.
	 * The returned count includes the tag only when it is read here.
	 */
	public int decodeChoice(InputStream is, BerTag berTag) throws IOException {
		int codeL_ = 0;

		BerTag berTag_ = berTag;
		if (berTag_ == null) {
			berTag_ = new BerTag();
			codeL_ += berTag_.decode(is);
		}

		if (berTag_.equals(ServiceDetails.sequenceTag)) {
			paramsAndOps = new ServiceDetails();
			codeL_ += paramsAndOps.decodeBody(is, false);
			return codeL_;
		}

		// An INTEGER tag selects the reference; its tag is already consumed, so decode is called
		// without a tag.
		if (berTag_.equals(BerInteger.tag)) {
			reference = new AlgorithmReference();
			codeL_ += reference.decode(is, false);
			return codeL_;
		}

		if (berTag == null) {
			throw new IOException("Error decoding CHOICE: Tag " + berTag_
					+ " matched to no item.");
		}

		return 0;

	}
	
	public ServiceDetails getParamsAndOps(){
		return paramsAndOps;
	}
	

	public void appendTo(StringBuilder sb, int indentLevel) {
		if (paramsAndOps != null) {
			sb.append("paramsAndOps: ");
			paramsAndOps.appendTo(sb, indentLevel + 1);
		} else if (reference != null) {
			sb.append("reference: ").append(reference);
		} else {
			sb.append("<none>");
		}
	}

	public int decode(InputStream is) throws IOException {
		return decodeChoice(is, null);
	}

	/**
	 * No outer tag or length is added; the selected element's own encoding is the whole output.
	 */
	public int encode(OutputStream reverseOS) throws IOException {
		if (encodedBytes != null) {
			// the stream is filled back to front, so bytes go in reverse order
			for (int i = encodedBytes.length - 1; i >= 0; i--) {
				reverseOS.write(encodedBytes[i]);
			}
			return encodedBytes.length;
		}

		if (reference != null) {
			return reference.encode(reverseOS, true);
		}

		if (paramsAndOps != null) {
			return paramsAndOps.encodeBody(reverseOS, true);
		}

		throw new IOException(
				"Error encoding CHOICE: No element of CHOICE was selected.");
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}
}
