/*
 * Decodes and encodes a BER SEQUENCE of three optional elements, in this order: a UTF8Text, an
 * object identifier and an OctetStringValue. decodeContent passes a single lookahead tag through
 * the three element checks, decodes each element whose tag matches, and stops as soon as the
 * consumed content equals the declared length. encodeContent writes the present elements in
 * reverse, then the length and the SEQUENCE tag, because the output is filled from the end.
 * applicationName has a getter, and applicationName and applicationId have setters.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerObjectIdentifier;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * BER SEQUENCE with optional applicationName, applicationOID and applicationId, always in that
 * order.
 */
public final class CommonDataObjectAttributes implements Serializable, BerType {

	public   int decodeContent(InputStream iStream, boolean explicit) throws IOException {
		int codeLength = 0;
		// content bytes only, compared against the declared length
		int subCodeLength = 0;
		BerTag berTag = new BerTag();

		// With explicit false, the stream must already be positioned at the length octets.
		if (explicit) {
			codeLength += sequenceTag.decodeAndCheck(iStream);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(iStream);
		int totalLength = length.val;
		// Adding the declared length now lets every early return give the complete tag, length and
		// content size.
		codeLength += totalLength;

		// A zero-length sequence is accepted and leaves all fields null.
		if (totalLength == 0) {
			return codeLength;
		}

		subCodeLength += berTag.decode(iStream);

		// Each element is optional, so a non-matching tag is carried forward to be compared with
		// the next element.
		if (berTag.equals(UTF8Text.tag)) {
			applicationName  = new UTF8Text();
			// The UTF8Text tag has just been read, so its decode skips the tag and reads only the
			// length and the content.
			subCodeLength += applicationName.decode(iStream, false);
			// Returning once the declared length is reached keeps the decoder from reading beyond
			// this sequence.
			if (subCodeLength == totalLength) {
				return codeLength;
			}
			subCodeLength += berTag.decode(iStream);
		}


		// If applicationName was absent, berTag is still the first tag read; if it was present,
		// berTag is the tag read after it. So content holding only an OID matches here directly.
		if (berTag.equals(BerObjectIdentifier.tag)) {
			applicationOID  = new BerObjectIdentifier();
			subCodeLength += applicationOID.decode(iStream, false);
			if (subCodeLength == totalLength) {
				return codeLength;
			}
			subCodeLength += berTag.decode(iStream);
		}


		if (berTag.equals(OctetStringValue.tag)) {
			applicationId  = new OctetStringValue();
			// applicationId is the last element. Anything left after it, or any unmatched tag
			// before it, ends in the exception below. Example: a declared length of 8 with a
			// 3-byte OID and a 6-byte id sums to 9, so it throws.
			subCodeLength += applicationId.decode(iStream, false);
			if (subCodeLength == totalLength) {
				return codeLength;
			}
		}

		// Reached when a tag fits no remaining element or the content overruns the declared
		// length.
		throw new IOException(
				"Unexpected end of sequence, length tag: " + totalLength + ", actual sequence length: " + subCodeLength);
	}

	/**
	 * Fields are encoded last-to-first because the output stream is filled from the end.
	 */
	public   int encodeContent(OutputStream reverseOS, boolean explicit) throws IOException {
		// Each element is written with its own tag (true). Example: a 5-byte OID and a 6-byte id
		// give 11, the one-byte length makes 12, and the tag makes 13.
		int codeLength = 0;

		if (applicationId != null) {
			codeLength  += applicationId.encode(reverseOS,true);
		}


		if (applicationOID != null) {
			codeLength  += applicationOID.encode(reverseOS,true);
		}


		if (applicationName != null) {
			codeLength  += applicationName.encode(reverseOS,true);
		}

		// The length has to follow the content writes since it equals the bytes counted so far.
		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		// the sequence tag is always written
		codeLength += sequenceTag.encode(reverseOS);

		return codeLength;
	}

	/**
	 * Universal constructed 0x10 is the SEQUENCE tag. It is static and public, and it is shared by
	 * every instance for checking and writing.
	 */
	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

	private byte[] encoded = null;

	private UTF8Text applicationName = null;
	private BerObjectIdentifier applicationOID = null;
	private OctetStringValue applicationId = null;

	public UTF8Text getApplicationName() {
		return applicationName;
	}

	public void setApplicationId(OctetStringValue applicationId) {
		this.applicationId = applicationId;
	}

	public void setApplicationName(UTF8Text applicationName) {
		this.applicationName = applicationName;
	}



	/**
	 * Only applicationName writes a newline after the brace. If it is absent, the first field
	 * printed follows the brace on the same line. Later fields add a comma and a newline only
	 * after an earlier field, and applicationId is labelled iD.
	 */
	public   void appendTo(StringBuilder sb, int indentLevel) {

		boolean separatorRequired = false;

		sb.append("{");
		// The opening newline is written only with the first present field, so an object with no
		// fields prints as "{" and a newline followed by "}".
		if (applicationName != null) {
			sb.append("\n");
			for (int i = 0; i < indentLevel+1; i++) {
				sb.append("\t");
			}
			sb.append("applicationName: ").append(applicationName);
			separatorRequired = true;
		}

		if (applicationOID != null) {
			if (separatorRequired) {
				sb.append(",\n");
			}
			for (int i = 0; i < indentLevel+1; i++) {
				sb.append("\t");
			}
			sb.append("applicationOID: ").append(applicationOID);
			separatorRequired = true;
		}

		if (applicationId != null) {
			if (separatorRequired) {
				sb.append(",\n");
			}
			for (int i = 0; i < indentLevel+1; i++) {
				sb.append("\t");
			}
			sb.append("iD: ").append(applicationId);
		}

		sb.append("\n");
		for (int i = 0; i < indentLevel; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}

	@Override
	public   int decode(InputStream iStream) throws IOException {
		return decodeContent(iStream, true);
	}

	@Override
	public   int encode(OutputStream reverseOS) throws IOException {
		return encodeContent(reverseOS, true);
	}

	@Override
	public   String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}
}
