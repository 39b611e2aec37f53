/*
 * Encodes and decodes a BER sequence that starts with a mandatory octet-string subject identifier,
 * followed by up to six optional fields. One of those fields is a list of key identifiers handled
 * by the nested IdentifierList type. decode and encode delegate to decodeContent and encodeContent
 * with explicit=true. Decoding sets the fields in a fixed order from the stream. Encoding writes
 * the non-null fields last-to-first into a stream filled from the end, then the length and, when
 * explicit, the sequence tag. appendTo renders the fields as indented text and is reused by
 * toString.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerBoolean;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class CertificateEntry implements Serializable, BerType {

	/**
	 * Sequence-of KeyIdentifier elements, kept in a list in stream order. When decoded as a field
	 * of the outer entry it is read with explicit=false, because the outer decoder has already
	 * consumed its tag.
	 */
	public static final class IdentifierList implements Serializable, BerType {

		public  int decodeContent(InputStream iStream, boolean explicit) throws IOException {

			int codeLength = 0;

			if (explicit) {
				codeLength += sequenceTag.decodeAndCheck(iStream);
			}
			BerLength length = new BerLength();
			codeLength += length.decode(iStream);
			int totalLength = length.val;

			int decodedLength = 0;
			// Elements are read until their summed sizes reach the declared length. An element
			// that ends past it makes the check below fail: declared 10 with elements of 6 and 6
			// gives 12 and an exception.
			while( decodedLength < totalLength ) {
				KeyIdentifier element = new KeyIdentifier();
				decodedLength += element.decodeSequence(iStream, true );
				// Elements are appended to the list created by the constructor, so decoding twice
				// into the same instance adds to the earlier items.
				items.add(element);
			}

			if (decodedLength != totalLength) {
				throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + totalLength + " but has " + decodedLength);
			}

			// Unlike the outer decoders, this adds the bytes actually read; the check above
			// guarantees they equal the declared length.
			codeLength += decodedLength;
			return codeLength;

		}

		public  int encodeContent(OutputStream reverseOS, boolean explicit) throws IOException {

			int codeLength = 0;
			// Iterating from the last item backwards leaves the elements in list order in the
			// back-to-front stream.
			for(int i=items.size()-1; i >= 0; i--) {
				KeyIdentifier element = items.get(i);
				codeLength += element.encodeSequence(reverseOS, true );
			}

			codeLength += BerLength.encodeLength(reverseOS, codeLength);
			if (explicit) {
				codeLength += sequenceTag.encode(reverseOS);
			}

			return codeLength;

		}

		public IdentifierList() {
			this.items = new ArrayList<>();
		}


		private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

		private byte[] encoded = null;

		private List<KeyIdentifier> items = null;



		public   void appendTo(StringBuilder sb, int indentLevel) {
			sb.append("{\n");
			for (int i = 0; i < indentLevel+1; i++) {
				sb.append("\t");
			}

			if( items == null ) {
				sb.append("null");
			} else {
				Iterator<KeyIdentifier> it = items.iterator();
				// Items are separated by a comma, a newline and indentLevel+1 tabs. An empty list
				// prints only the indentation line between the braces.
				if (it.hasNext()) {
					while (true) {
						KeyIdentifier element = it.next();
						element.appendIndented(sb, indentLevel +1 );
						if (it.hasNext()) {
							sb.append(",\n");
							for (int i = 0; i < indentLevel+1; i++) {
								sb.append("\t");
							}
						}else {
							break;
						}
					}
				}
			}

			sb.append("\n");
			for (int i = 0; i < indentLevel; i++) {
				sb.append("\t");
			}

			sb.append("}");
		}

		@Override
		public  int decode(InputStream iStream) throws IOException {
			return decodeContent(iStream, true);
		}

		@Override
		public  int encode(OutputStream reverseOS) throws IOException {
			return encodeContent(reverseOS, true);
		}

		@Override
		public  String toString() {
			StringBuilder sb = new StringBuilder();
			appendTo(sb, 0);
			return sb.toString();
		}



	}

	/**
	 * Reads the length, then the mandatory subjectId, then the optional fields, which must appear
	 * in the order checked below. The result counts the tag (when explicit), the length bytes and
	 * the declared content length.
	 */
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
		codeLength += totalLength;


		subCodeLength += berTag.decode(iStream);

		// subjectId is required, so a content that starts with any other tag, including an
		// optional field's, is rejected.
		if (berTag.equals(OctetStringValue.tag)) {
			subjectId  = new OctetStringValue();
			subCodeLength += subjectId.decode(iStream, false);
			// A sequence holding only subjectId returns here with every optional field left null.
			if (subCodeLength == totalLength) {
				return codeLength;
			}
			subCodeLength += berTag.decode(iStream);
		}else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		if (berTag.equals(BerBoolean.tag)) {
			authority  = new BerBoolean();
			subCodeLength += authority.decode(iStream, false);
			if (subCodeLength == totalLength) {
				return codeLength;
			}
			subCodeLength += berTag.decode(iStream);
		}


		// The nested key identifier is recognised by the universal sequence tag. Its content is
		// then read without that tag, which was just consumed.
		if (berTag.equals(KeyIdentifier.sequenceTag)) {
			identifier  = new KeyIdentifier();
			subCodeLength += identifier.decodeSequence(iStream, false);
			if (subCodeLength == totalLength) {
				return codeLength;
			}
			subCodeLength += berTag.decode(iStream);
		}


		// Each remaining optional field is identified by a three-byte tag compared by value. The
		// same steps repeat for each: decode the field, compare with totalLength, then read the
		// next tag.
		if (berTag.equals(0x80,0x20,0x00)) {
			certHash  = new CertificateHash();
			subCodeLength += certHash.decodeValue(iStream, false);
			if (subCodeLength == totalLength) {
				return codeLength;
			}
			subCodeLength += berTag.decode(iStream);
		}


		if (berTag.equals(0x80,0x20,0x01)) {
			trustedUsage  = new KeyUsageExtension();
			subCodeLength += trustedUsage.decodeSequence(iStream, false);
			if (subCodeLength == totalLength) {
				return codeLength;
			}
			subCodeLength += berTag.decode(iStream);
		}


		if (berTag.equals(0x80,0x20,0x02)) {
			identifiers  = new IdentifierList();
			subCodeLength += identifiers.decodeContent(iStream, false);
			if (subCodeLength == totalLength) {
				return codeLength;
			}
			subCodeLength += berTag.decode(iStream);
		}


		// validity is the last field checked. Any tag still unmatched here, or a consumed size
		// that differs from totalLength, falls through to the exception.
		if (berTag.equals(0x80,0x20,0x04)) {
			validity  = new TimePeriod();
			subCodeLength += validity.decodeSequence(iStream, false);
			if (subCodeLength == totalLength) {
				return codeLength;
			}
		}

		throw new IOException(
				"Unexpected end of sequence, length tag: " + totalLength + ", actual sequence length: " + subCodeLength);
	}

	/**
	 * Writes the fields in the reverse of decode order. Each single tag byte is written after its
	 * content so that it lands in front of it. subjectId is written unconditionally, as the
	 * mandatory field.
	 */
	public   int encodeContent(OutputStream reverseOS, boolean explicit) throws IOException {
		int codeLength = 0;

		if (validity != null) {
			codeLength += this.validity.encodeSequence(reverseOS, false);
			reverseOS.write(0xA4);
			codeLength += 1;
		}


		if (identifiers != null) {
			codeLength += this.identifiers.encodeContent(reverseOS, false);
			reverseOS.write(0xA2);
			codeLength += 1;
		}


		if (trustedUsage != null) {
			codeLength += this.trustedUsage.encodeSequence(reverseOS, false);
			reverseOS.write(0xA1);
			codeLength += 1;
		}


		if (certHash != null) {
			codeLength += this.certHash.encodeValue(reverseOS, false);
			reverseOS.write(0xA0);
			codeLength += 1;
		}


		if (identifier != null) {
			codeLength  += identifier.encodeSequence(reverseOS,true);
		}


		if (authority != null) {
			codeLength  += authority.encode(reverseOS,true);
		}


		codeLength += subjectId.encode(reverseOS,true);
		// The length covers only the content bytes counted so far; for example, 12 bytes of fields
		// produce a length prefix of 12.
		codeLength += BerLength.encodeLength(reverseOS, codeLength);
		// the sequence tag is written only when explicit is true
		if (explicit) {
			codeLength += sequenceTag.encode(reverseOS);
		}

		return codeLength;
	}

	/**
	 * Universal constructed tag number 16, which is SEQUENCE. It is checked on decode and written
	 * on encode only when explicit is true.
	 */
	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

	private byte[] encoded = null;

	/**
	 * Only subjectId has a setter here; decodeContent is the only code shown that assigns the
	 * other fields.
	 */
	private OctetStringValue subjectId = null;
	private BerBoolean authority = null;
	private KeyIdentifier identifier = null;
	private CertificateHash certHash = null;
	private KeyUsageExtension trustedUsage = null;
	private IdentifierList identifiers = null;
	private TimePeriod validity = null;

	public OctetStringValue getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(OctetStringValue subjectId) {
		this.subjectId = subjectId;
	}

	/**
	 * Always prints subjectId first under the label iD, using a placeholder when it is null.
	 * Because that first line always exists, every later non-null field follows a comma and
	 * newline. Nested values are given indentLevel+1.
	 */
	public void appendTo(StringBuilder sb, int indentLevel) {

		boolean separatorRequired = false;

		sb.append("{");
		sb.append("\n");
		for (int i = 0; i < indentLevel+1; i++) {
			sb.append("\t");
		}
		if (subjectId != null) {
			sb.append("iD: ").append(subjectId);
			separatorRequired = true;
		} else {
			sb.append("iD: ").append("<empty-required-field>");
			separatorRequired = true;
		}

		if (authority != null) {
			if (separatorRequired) {
				sb.append(",\n");
			}
			for (int i = 0; i < indentLevel+1; i++) {
				sb.append("\t");
			}
			sb.append("authority: ").append(authority);
			separatorRequired = true;
		}

		if (identifier != null) {
			if (separatorRequired) {
				sb.append(",\n");
			}
			for (int i = 0; i < indentLevel+1; i++) {
				sb.append("\t");
			}
			sb.append("identifier: ");
			identifier.appendIndented(sb, indentLevel+1);
			separatorRequired = true;
		}

		if (certHash != null) {
			if (separatorRequired) {
				sb.append(",\n");
			}
			for (int i = 0; i < indentLevel+1; i++) {
				sb.append("\t");
			}
			sb.append("certHash: ");
			certHash.appendTo(sb, indentLevel+1);
			separatorRequired = true;
		}

		if (trustedUsage != null) {
			if (separatorRequired) {
				sb.append(",\n");
			}
			for (int i = 0; i < indentLevel+1; i++) {
				sb.append("\t");
			}
			sb.append("trustedUsage: ");
			trustedUsage.appendTo(sb, indentLevel+1);
			separatorRequired = true;
		}

		if (identifiers != null) {
			if (separatorRequired) {
				sb.append(",\n");
			}
			for (int i = 0; i < indentLevel+1; i++) {
				sb.append("\t");
			}
			sb.append("identifiers: ");
			identifiers.appendTo(sb, indentLevel+1);
			separatorRequired = true;
		}

		if (validity != null) {
			if (separatorRequired) {
				sb.append(",\n");
			}
			for (int i = 0; i < indentLevel+1; i++) {
				sb.append("\t");
			}
			sb.append("validity: ");
			validity.appendTo(sb, indentLevel+1);
		}

		sb.append("\n");
		for (int i = 0; i < indentLevel; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}

	/**
	 * These BerType entry points always pass explicit=true, so the sequence tag is read and
	 * written.
	 */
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
