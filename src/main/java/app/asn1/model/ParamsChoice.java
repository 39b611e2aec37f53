/*
 * Holds a CHOICE between a ParamsWithOperations sequence and an INTEGER-tagged AlgorithmReference,
 * chosen by tag when decoding and by which field is non-null when encoding. decodeWith either
 * reads the tag itself or uses one that a caller has already read.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * CHOICE
 * {
 * 	paramsAndOps 	ParamsWithOperations,
 * 	reference 	AlgorithmReference
 * }
 */
public class ParamsChoice implements  Serializable, BerType {

	public byte[] code = null;

	public ParamsWithOperations paramsAndOps = null;
	public AlgorithmReference reference = null;

	public int decodeWith(InputStream is, BerTag berTag) throws IOException {

		int codeLength = 0;
		// A non-null berTag means the caller has already consumed the tag, so its bytes are not
		// counted in codeLength; with null, the tag is read and counted here.
		BerTag passedTag = berTag;

		if (passedTag != null) {
		} else {
			passedTag = new BerTag();
			codeLength += passedTag.decode(is);
		}

		int choiceSelectCodeByteCount;

		if (passedTag.equals(ParamsWithOperations.sequenceTag)) {
			this.paramsAndOps = new ParamsWithOperations();
			choiceSelectCodeByteCount = this.paramsAndOps.decode(is, false);
			codeLength += choiceSelectCodeByteCount;
		}
		else if (passedTag.equals(BerInteger.tag)) {
			this.reference = new AlgorithmReference();
			choiceSelectCodeByteCount = this.reference.decode(is, false);
			codeLength += choiceSelectCodeByteCount;
		} else {
			// With a caller-supplied tag, a mismatch is not an error: the method returns 0 and
			// leaves both fields null, while a tag read here that matches nothing throws.
			if (berTag == null) {
				throw new IOException("Error decoding CHOICE: Tag " + passedTag + " matched to no item.");
			} else {
				choiceSelectCodeByteCount = 0;
			}
		}

		return codeLength;
	}

	/**
	 * Prints only the first set alternative, checking paramsAndOps before reference.
	 */
	public void appendTo(StringBuilder paramsChoiceSb, int depth) {

		if (this.paramsAndOps != null) {
			paramsChoiceSb.append("paramsAndOps: ");
			this.paramsAndOps.appendTo(paramsChoiceSb, depth + 1);
		}
		else if (this.reference != null) {
			paramsChoiceSb.append("reference: ").append(this.reference);
		}
		else {
			paramsChoiceSb.append("<none>");
		}
	}

	@Override
	public int decode(InputStream is) throws IOException {
		return this.decodeWith(is, null);
	}

	@Override
	public int encode(OutputStream os) throws IOException {

		if (this.code != null) {
			for (int i = this.code.length - 1; i >= 0; i--) {
				os.write(this.code[i]);
			}

			return this.code.length;
		}

		int codeLength;

		// reference wins when both fields are set; paramsAndOps is written through encodeFields
		// rather than encode.
		if (this.reference != null) {
			codeLength = this.reference.encode(os, true);
		}
		else {
			if (this.paramsAndOps == null) {
				throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
			}

			codeLength = this.paramsAndOps.encodeFields(os, true);
		}

		return codeLength;
	}

	@Override
	public String toString() {
		final StringBuilder ret = new StringBuilder();
		this.appendTo(ret, 0);
		return ret.toString();
	}
}
