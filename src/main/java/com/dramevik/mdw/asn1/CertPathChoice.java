/*
 * Holds one of two BER CHOICE alternatives, a PathEntry or a context-specific [0] list of
 * CertificateChoice values, and converts it to and from BER. Decoding reads the alternative's tag
 * from the stream and fills the matching field. Encoding writes to a stream filled back to front,
 * so contents are written before their length and tag. ObjectCertList is the [0] alternative: a
 * sequence of CertificateChoice items whose length prefix bounds the decoding loop.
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
import org.openmuc.mdw.jasn1.ber.types.BerType;

public class CertPathChoice implements Serializable, BerType {

	private byte[] encoded = null;

	private PathEntry path = null;
	private ObjectCertList objectCert = null;

	public int decodeChoice(InputStream is, BerTag berTag) throws IOException {
		int codeLength = 0;

		// The given tag is not used; the choice tag is always read from the stream.
		BerTag choiceTag = new BerTag();
		codeLength += choiceTag.decode(is);

		if(choiceTag.equals(PathEntry.tag)) {
			path = new PathEntry();
			codeLength += path.decodeContents(is, false);
		}
		else {
			// Context-specific constructed tag 0 selects the certificate list. That tag has
			// already been consumed here, so the list is decoded without checking a SEQUENCE tag
			// of its own.
			if(choiceTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {
				objectCert = new ObjectCertList();
				codeLength += objectCert.decodeItems(is, false);
			}
			else {
				throw new IOException("Error decoding CHOICE: Tag " + choiceTag + " matched to no item.");
			}
		}

		return codeLength;
	}

	/** The same as getPath. */
	public final PathEntry getReference() {
	    return getPath();
	}

	public PathEntry getPath() {
		return path;
	}

	public void appendTo(StringBuilder sb, int deep) {

		if(path != null) {
			sb.append("path: ");
			path.appendTo(sb, deep + 1);
		}
		else if(objectCert != null) {
				sb.append("objectCert: ");
				objectCert.appendTo(sb, deep + 1);
		}
		else {
			sb.append("<none>");
		}
	}

	@Override
	public int decode(InputStream is) throws IOException {
		return decodeChoice(is, null);
	}

	@Override
	public int encode(OutputStream reverseOS) throws IOException {
		int codeLength = 0;

		// The stream fills from the end, so the list's contents and length go in first and the
		// single tag byte 0xA0 (context-specific, constructed, number 0) after them, which puts it
		// ahead of them in the output. The added 1 counts that byte.
		if(objectCert != null) {
			codeLength += objectCert.encodeItems(reverseOS, false);
			reverseOS.write(0xA0);
			codeLength += 1;

		}
		else if(path != null) {
			codeLength += path.encodeContents(reverseOS, true);
		}
		else {
			throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
		}
		return codeLength;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

	public static final class ObjectCertList implements Serializable, BerType {

		/**
		 * Universal class, constructed, number 16 is the BER SEQUENCE tag; it is checked only when
		 * decodeItems gets berDecodeLength true.
		 */
		private static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

		private byte[] encoded = null;

		private List<CertificateChoice> items = null;

		public ObjectCertList() {
			items = new ArrayList<CertificateChoice>();
		}

		/**
		 * Reads a length, then decodes CertificateChoice elements until their summed sizes reach
		 * it, appending each to items without clearing earlier entries. For a length of 10,
		 * elements of 4 and 6 bytes end exactly, while 4 and 7 overshoot to 11 and throw.
		 */
		public int decodeItems(InputStream is, boolean berDecodeLength) throws IOException {
			int codeLength = 0;
			int subCodeLength = 0;


			if(berDecodeLength) {
				codeLength += sequenceTag.decodeAndCheck(is);
			}

			BerLength length = new BerLength();
			codeLength += length.decode(is);

			while(subCodeLength < length.val) {
				CertificateChoice element = new CertificateChoice();
				subCodeLength += element.decodeChoice(is, null);
				items.add(element);
			}
			if(subCodeLength != length.val) {
				throw new IOException(
					"Decoded SequenceOf or SetOf has wrong length. Expected "
					+ length.val
					+ " but has "
					+ subCodeLength
				);
			}

			codeLength += subCodeLength;


			return codeLength;
		}

		public int encodeItems(OutputStream reverseOS, boolean withTag) throws IOException {

			int codeLength = 0;

			// Last to first, so that the reversed stream yields the items in list order; the
			// length then covers only these content bytes.
			for(int i = items.size() - 1; i >= 0; i--) {
				codeLength += items.get(i).encode(reverseOS);
			}

			codeLength += BerLength.encodeLength(reverseOS, codeLength);

			if(withTag) {
				codeLength += sequenceTag.encode(reverseOS);
			}
			return codeLength;
		}

		public void appendTo(StringBuilder sb, int deep) {

			int i;

			sb.append("{\n");
			for(i = 0; i < deep + 1; i++) {
				sb.append("\t");
			}

			if(items == null) {
				sb.append("null");
			}
			else {
				Iterator<CertificateChoice> iter = items.iterator();
				while(iter.hasNext()) {
					CertificateChoice o = iter.next();
					o.appendTo(sb, deep + 1);
					if(iter.hasNext()) {
						sb.append(",\n");
						for(i = 0; i < deep + 1; i++) {
							sb.append("\t");
						}
					}
				}
			}
			sb.append("\n");
			for(i = 0; i < deep; i++) {
				sb.append("\t");
			}
			sb.append("}");
		}

		/**
		 * Standalone decoding expects the SEQUENCE tag first, unlike the [0] case where
		 * CertPathChoice has already read the tag.
		 */
		@Override
		public int decode(InputStream is) throws IOException {
			return decodeItems(is, true);
		}

		@Override
		public int encode(OutputStream reverseOS) throws IOException {
			return encodeItems(reverseOS, true);
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			appendTo(sb, 0);
			return sb.toString();
		}

	}

}
