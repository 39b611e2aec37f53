/*
 * Decodes and encodes one BER SEQUENCE with four mandatory elements, then an optional algId and
 * algRef. decodeSequence fills the fields from a stream and returns the bytes it used.
 * encodeSequence writes the fields from the last one to the first, for a stream that reverses its
 * output. decode and encode always use the tagged forms, and appendTo builds the text returned by
 * toString.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerAny;
import org.openmuc.mdw.jasn1.ber.types.BerInteger;
import org.openmuc.mdw.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * Fixed SEQUENCE: reference, algorithm and parameters, then supportedOperations; algId and algRef
 * may follow, each at most once, in that order.
 */
public final class AlgorithmInfo implements Serializable, BerType {

	/**
	 * Universal, constructed, number 16: the SEQUENCE tag, both read and written here.
	 */
	private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

	private byte[] encoding = null;

	/**
	 * The four mandatory fields are set by every successful decode; algId and algRef stay null
	 * unless their elements are present.
	 */
	private IntegerSubtype reference = null;
	private BerInteger algorithm = null;
	private BerAny parameters = null; // ANY
	private BitStringType supportedOperations = null;
	private BerObjectIdentifier algId = null;
	private IntegerSubtype algRef = null;

	/**
	 * Returns tag plus length octets plus content length. The SEQUENCE tag is always checked here,
	 * even when berTag is false.
	 */
	public int decodeSequence(InputStream is, boolean berTag) throws IOException {
		// One tag object is reused for every element, so after each read it holds the tag the next
		// check compares.
		BerTag berTag_ = new BerTag();
		int codeLength = 0;
		int subCodeLength = 0;

		// the sequence tag is always read, regardless of berTag
		subCodeLength += sequenceTag.decodeAndCheck(is);

		BerLength sequenceTagLength = new BerLength();
		subCodeLength += sequenceTagLength.decode(is);
		// Computed before the elements are read, so it does not depend on how many optional
		// elements are present.
		codeLength += subCodeLength + sequenceTagLength.val;

		// From here subCodeLength counts only content bytes, for comparison with the declared
		// length. Example: a 1-byte tag and a 1-byte length with 20 content bytes returns 22.
		subCodeLength = 0;

		// Each tag is read here, so the element is decoded with false and does not read it again;
		// a wrong tag fails at once.
		subCodeLength += berTag_.decode(is);
		if (!berTag_.equals(IntegerSubtype.tag)) {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		reference = new IntegerSubtype();
		subCodeLength += reference.decode(is, false);

		subCodeLength += berTag_.decode(is);
		if (!berTag_.equals(BerInteger.tag)) {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		algorithm = new BerInteger();
		subCodeLength += algorithm.decode(is, false);

		// The parameters tag is read without checking, because an ANY accepts whatever element
		// comes in that position.
		subCodeLength += berTag_.decode(is);
		parameters = new BerAny(); // ANY
		// BerAny gets the tag already read, so whatever element sits here is accepted.
		subCodeLength += parameters.decode(is, berTag_);

		subCodeLength += berTag_.decode(is);
		if (!berTag_.equals(BitStringType.tag)) {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		supportedOperations = new BitStringType();
		subCodeLength += supportedOperations.decode(is, false);

		// The content length decides whether optional elements follow; with no trailing elements,
		// algId and algRef stay null.
		if (subCodeLength == sequenceTagLength.val) {
			return codeLength;
		}

		subCodeLength += berTag_.decode(is);
		// An object identifier tag means algId. Content that ends right after it returns with
		// algRef still null.
		if (berTag_.equals(BerObjectIdentifier.tag)) {
			algId = new BerObjectIdentifier();
			subCodeLength += algId.decode(is, false);

			if (subCodeLength == sequenceTagLength.val) {
				return codeLength;
			}

			subCodeLength += berTag_.decode(is);
		}
		// Reached either with the tag read after algId or with the first trailing tag when algId
		// is absent.
		if (berTag_.equals(IntegerSubtype.tag)) {
			algRef = new IntegerSubtype();
			// After algRef the content must end exactly; a longer content falls through to the
			// exception.
			subCodeLength += algRef.decode(is, false);

			if (subCodeLength == sequenceTagLength.val) {
				return codeLength;
			}
		}

		// A trailing tag that matches neither optional element, or leftover content, fails the
		// decode.
		throw new IOException("Unexpected end of sequence, length tag: " + sequenceTagLength.val + ", actual sequence length: " + subCodeLength);
	}

	/**
	 * BER is written backwards: the last element first, then the length, then the tag last. The
	 * stream must reverse the output. Mandatory fields that are null raise NullPointerException.
	 */
	public int encodeSequence(OutputStream os, boolean berTag) throws IOException {

		// The optional fields go first, so after reversal they end up last; each element writes
		// its own tag (true).
		int codeLength = 0;
		if (algRef != null) {
			codeLength += algRef.encode(os, true);
		}
		if (algId != null) {
			codeLength += algId.encode(os, true);
		}
		codeLength += supportedOperations.encode(os, true);
		// parameters takes no tag flag, just as decodeSequence handed it the tag it had already
		// read.
		codeLength += parameters.encode(os); // ANY
		codeLength += algorithm.encode(os, true);
		codeLength += reference.encode(os, true);

		// The length covers only the content, counted before the tag. Example: 30 content bytes
		// take one length octet and one tag octet, so 32 is returned.
		codeLength += BerLength.encodeLength(os, codeLength);

		// the sequence tag is always written, regardless of berTag
		codeLength += sequenceTag.encode(os);

		return codeLength;
	}

	public void appendTo(StringBuilder sb, int depth) {

		// Fields get depth + 1 tabs and the closing brace gets depth tabs. A null mandatory field
		// prints a placeholder, while a null optional field is left out.
		sb.append("{");
		sb.append("\n");
		for (int i = 0; i < depth + 1; i++) {
			sb.append("\t");
		}
		if (reference != null) {
			sb.append("reference: ").append(reference);
		}
		else {
			sb.append("reference: <empty-required-field>");
		}
		sb.append(",\n");
		for (int i = 0; i < depth + 1; i++) {
			sb.append("\t");
		}
		if (algorithm != null) {
			sb.append("algorithm: ").append(algorithm);
		}
		else {
			sb.append("algorithm: <empty-required-field>");
		}
		sb.append(",\n");
		for (int i = 0; i < depth + 1; i++) {
			sb.append("\t");
		}
		if (parameters != null) {
			sb.append("parameters: ").append(parameters);
		}
		else {
			sb.append("parameters: <empty-required-field>");
		}
		sb.append(",\n");
		for (int i = 0; i < depth + 1; i++) {
			sb.append("\t");
		}
		if (supportedOperations != null) {
			sb.append("supportedOperations: ").append(supportedOperations);
		}
		else {
			sb.append("supportedOperations: <empty-required-field>");
		}
		// Each optional field writes its own leading comma, so with neither present the last
		// mandatory field ends without one.
		if (algId != null) {
			sb.append(",\n");
			for (int i = 0; i < depth + 1; i++) {
				sb.append("\t");
			}
			sb.append("algId: ").append(algId);
		}
		if (algRef != null) {
			sb.append(",\n");
			for (int i = 0; i < depth + 1; i++) {
				sb.append("\t");
			}
			sb.append("algRef: ").append(algRef);
		}
		sb.append("\n");
		for (int i = 0; i < depth; i++) {
			sb.append("\t");
		}
		sb.append("}");

	}

	@Override
	public final int decode(InputStream is) throws IOException {
		// Always tagged, so a standalone decode checks the SEQUENCE tag.
		return decodeSequence(is, true);
	}

	@Override
	public final int encode(OutputStream os) throws IOException {
		return encodeSequence(os, true);
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}
}
