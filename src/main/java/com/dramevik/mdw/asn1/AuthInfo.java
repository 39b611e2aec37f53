/*
 * Encodes and decodes a BER sequence of up to three optional fields (an octet string and two
 * integer subtypes) and renders it as indented text. decode and encode pass explicit=true to
 * decodeContent and encodeContent, which share the three fields. Decoding fills the fields from a
 * stream. Encoding writes the non-null fields into a stream that is filled from the end. toString
 * and appendTo only read the fields.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class AuthInfo implements Serializable, BerType {

	public   int decodeContent(InputStream iStream, boolean explicit) throws IOException {
		int codeLength = 0;
		// content bytes only, compared against the declared length
		int subCodeLength = 0;
		BerTag berTag = new BerTag();

		if (explicit) {
			codeLength += sequenceTag.decodeAndCheck(iStream);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(iStream);
		int totalLength = length.val;
		// The returned count includes the declared content length before any field is read. For
		// example, a one-byte tag, a one-byte length and 5 content bytes give 7, whichever fields
		// are present.
		codeLength += totalLength;

		// An empty sequence returns at once and leaves all three fields null.
		if (totalLength == 0) {
			return codeLength;
		}

		// Fields are matched in a fixed order, and each is optional. A tag that matches none of
		// the remaining checks, or consumed bytes that pass the declared length without equalling
		// it, end at the exception below.
		subCodeLength += berTag.decode(iStream);

		if (berTag.equals(OctetStringValue.tag)) {
			authId  = new OctetStringValue();
			subCodeLength += authId.decode(iStream, false);
			// Stopping as soon as the consumed bytes equal the declared length is what lets
			// trailing optional fields be absent.
			if (subCodeLength == totalLength) {
				return codeLength;
			}
			subCodeLength += berTag.decode(iStream);
		}


		if (berTag.equals(IntegerSubtype.tag)) {
			authReference  = new IntegerSubtype();
			subCodeLength += authReference.decode(iStream, false);
			if (subCodeLength == totalLength) {
				return codeLength;
			}
			subCodeLength += berTag.decode(iStream);
		}

		if (berTag.equals(0x80,0x00,0x00)) {
			seIdentifier  = new IntegerSubtype();
			subCodeLength += seIdentifier.decode(iStream, false);
			if (subCodeLength == totalLength) {
				return codeLength;
			}
		}

		throw new IOException(
				"Unexpected end of sequence, length tag: " + totalLength + ", actual sequence length: " + subCodeLength);
	}

	public   int encodeContent(OutputStream reverseOS, boolean explicit) throws IOException {
		int codeLength = 0;

		// Fields are written last-to-first because the stream is filled from the end. seIdentifier
		// goes in before authReference and authId, and its single tag byte is written after its
		// content so that it ends up in front of it.
		if (seIdentifier != null) {
			codeLength += seIdentifier.encode(reverseOS, false);
			reverseOS.write(0x80);
			codeLength += 1;
		}


		if (authReference != null) {
			codeLength  += authReference.encode(reverseOS,true);
		}


		if (authId != null) {
			codeLength  += authId.encode(reverseOS,true);
		}

		// At this point codeLength counts only the field bytes, so the length prefix covers
		// exactly the content written above.
		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		// the sequence tag is always written
		codeLength += sequenceTag.encode(reverseOS);

		return codeLength;
	}

	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

	private byte[] encoded = null;

	private OctetStringValue authId = null;
	private IntegerSubtype authReference = null;
	private IntegerSubtype seIdentifier = null;

	public OctetStringValue getAuthId() {
		return authId;
	}




	/**
	 * Prints only the non-null fields, each indented by indentLevel+1 tabs and joined by a comma
	 * and newline. With no field set, indentLevel 0 yields an opening brace, a newline and the
	 * closing brace.
	 */
	public   void appendTo(StringBuilder sb, int indentLevel) {

		boolean separatorRequired = false;

		sb.append("{");
		if (authId != null) {
			sb.append("\n");
			for (int i = 0; i < indentLevel+1; i++) {
				sb.append("\t");
			}
			sb.append("authId: ").append(authId);
			separatorRequired = true;
		}

		if (authReference != null) {
			if (separatorRequired) {
				sb.append(",\n");
			}
			for (int i = 0; i < indentLevel+1; i++) {
				sb.append("\t");
			}
			sb.append("authReference: ").append(authReference);
			separatorRequired = true;
		}

		if (seIdentifier != null) {
			if (separatorRequired) {
				sb.append(",\n");
			}
			for (int i = 0; i < indentLevel+1; i++) {
				sb.append("\t");
			}
			sb.append("seIdentifier: ").append(seIdentifier);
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
