/*
 * Decodes and encodes a two-way BER CHOICE in which objectCert is a list of CertificateType
 * values, each decoded through CertificateType.decodeChoice. decodeValue always reads the choice
 * tag itself and passes the stream to the matching body decoder, which reads no further tag.
 * encode writes to a back-to-front stream, so bodies are written before tag bytes.
 * CertificateObjects counts bytes per element until the declared length is reached, and writes its
 * elements in reverse for the reversed stream.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * CHOICE between a PathEntry and a [0] constructed list of CertificateType; exactly one of path
 * and objectCert is set after decoding.
 */
public class CertificatePathOrObjects
	implements Serializable, BerType {

	/**
	 * When set, encode writes these bytes verbatim, adds no tag or length, and ignores path and
	 * objectCert; decoding never sets it.
	 */
	public byte[] encodedBytes = null;

	/**
	 * decodeValue fills only the field the tag selects and leaves the other untouched.
	 */
	public PathEntry path = null;
	public CertificateObjects objectCert = null;

	public CertificatePathOrObjects() {
	}

	public int decodeValue(InputStream is, BerTag berTag) throws IOException {

		// Example: a one-byte [0] tag followed by a list body reported as 71 bytes returns 72.
		int totalSubReadLength = 0;
		int subReadLength = 0;

		// the choice tag is always read from the stream; the passed tag is not used
		berTag = new BerTag();
		subReadLength = berTag.decode(is);
		totalSubReadLength += subReadLength;

		// PathEntry is matched by its universal SEQUENCE tag, the list by context tag [0].
		if (berTag.equals(PathEntry.sequenceTag)) {
			path = new PathEntry();
			subReadLength = path.decodeValue(is, false);
			totalSubReadLength += subReadLength;
		} else if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {
			// The [0] tag has already been consumed, so the list body is read with false and its
			// own SEQUENCE tag is not expected.
			objectCert = new CertificateObjects();
			subReadLength = objectCert.decodeValue(is, false);
			totalSubReadLength += subReadLength;
		} else {
			// Any other tag fails; no field is set in that case.
			throw new IOException("Error decoding CHOICE: Tag " + berTag + " matched to no item.");
		}

		// Total includes the choice tag octet(s), so callers can add it straight to their running
		// count.
		return totalSubReadLength;
	}

	@Override
    public int decode(InputStream is) throws IOException {
		// A null tag is fine because decodeValue always reads its own tag.
		return decodeValue(is, null);
	}

	@Override
    public int encode(OutputStream reverseOS) throws IOException {
		int codeLength = 0;

		if (encodedBytes != null) {
			for (int i = encodedBytes.length - 1; i >= 0; i--) {
				reverseOS.write(encodedBytes[i]);
			}
			codeLength += encodedBytes.length;
		} else {
			// objectCert is checked before path, so if both are set only objectCert is encoded.
			if (objectCert != null) {
				// Contents and length are written without a tag, then 0xA0 (context class,
				// constructed, tag 0) is prepended by hand, adding one byte.
				codeLength += objectCert.encodeValue(reverseOS, false);
				// Example: a list body that returns 71 bytes makes this alternative 72 bytes in
				// total.
				codeLength += 1;
				reverseOS.write(0xA0);

			} else if (path != null) {
				// path writes its own SEQUENCE tag, matching how decodeValue recognises it.
				codeLength += path.encodeValue(reverseOS, true);
				
			} else {
				throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
			}
		}

		return codeLength;
	}

	public void appendTo(StringBuilder buf, int level) {
		if (path != null) {
			buf.append("path: ");
			// Display order is the reverse of encode: path is shown first when both are set.
			path.appendFields(buf, level + 1);
		} else if (objectCert != null) {
			buf.append("objectCert: ");
			objectCert.appendTo(buf, level + 1);
		} else {
			buf.append("<none>");
		}
	}

	@Override
    public String toString() {
		StringBuilder buf = new StringBuilder();
		appendTo(buf, 0);
		return buf.toString();
	}

	/**
	 * SEQUENCE OF CertificateType; the constructor starts with an empty list, so elements is
	 * non-null unless reassigned.
	 */
	public static class CertificateObjects
		implements Serializable, BerType {

		/**
		 * Cached bytes; when set, encodeValue writes them and adds only the tag when asked, never
		 * a length.
		 */
		public byte[] encodedBytes = null;

		public List<CertificateType> elements = null;

		public CertificateObjects() {
			this.elements = new ArrayList<CertificateType>();
		}

		/**
		 * Returns the tag bytes (when read), the length octets and the declared length, summed
		 * before the loop; for example, elements of 30 and 40 bytes declare 70 with one length
		 * octet, giving 71, or 72 with the tag.
		 */
		public int decodeValue(InputStream is, boolean berTypeDecoding) throws IOException {
			int totalSubReadLength = 0;
			if (berTypeDecoding) {
				totalSubReadLength += tag.decodeAndCheck(is);
			}

			BerLength length = new BerLength();
			int subReadLength = length.decode(is);
			totalSubReadLength += subReadLength;

			int sequenceOfLength = length.val;
			int codeLength = totalSubReadLength + sequenceOfLength;

			int arrayLength = 0;
			// Elements are read until the consumed count reaches the declared length; a zero
			// length yields an empty list.
			while (arrayLength < sequenceOfLength) {
				CertificateType singleElement = new CertificateType();
				// CertificateType.decodeChoice always reads its own tag, so each pass consumes at
				// least one byte or throws.
				subReadLength = singleElement.decodeChoice(is, null);
				// Elements are appended, so decoding into an instance that is already filled adds
				// to its list.
				elements.add(singleElement);
				arrayLength += subReadLength;
			}

			// An element that runs past the declared length leaves arrayLength larger, which is
			// rejected here.
			if (arrayLength != sequenceOfLength) {
				throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + sequenceOfLength + " but has " + arrayLength);
			}

			return codeLength;
		}

		/**
		 * The length value is computed from the element bytes alone, so it is written after them,
		 * and the tag is added last when berTypeEncoding is true.
		 */
		public int encodeValue(OutputStream reverseOS, boolean berTypeEncoding) throws IOException {
			if (encodedBytes != null) {
				for (int i = encodedBytes.length - 1; i >= 0; i--) {
					reverseOS.write(encodedBytes[i]);
				}

				if (berTypeEncoding) {
					return tag.encode(reverseOS) + encodedBytes.length;
				}

				return encodedBytes.length;
			} else {
				int codeLength = 0;

				// Elements go last to first so they come out in list order in the back-to-front
				// stream.
				for (int i = elements.size() - 1; i >= 0; i--) {
					codeLength += elements.get(i).encode(reverseOS);
				}

				codeLength += BerLength.encodeLength(reverseOS, codeLength);

				if (berTypeEncoding) {
					codeLength += tag.encode(reverseOS);
				}

				return codeLength;
			}
		}

		/**
		 * Prints elements separated by commas, each on a new line indented one level deeper than
		 * the closing brace; an empty list prints the braces around a blank indented line.
		 */
		public void appendTo(StringBuilder buf, int level) {
			buf.append("{\n");

			for (int i = 0; i < level + 1; i++) {
				buf.append("\t");
			}

			if (elements == null) {
				buf.append("null");
			} else {
				Iterator<CertificateType> it = elements.iterator();

				if (it.hasNext()) {
					while (true) {
						CertificateType value = it.next();
						value.appendChoice(buf, level + 1);
						if (!it.hasNext()) {
							break;
						}
						buf.append(",\n");
						for (int i = 0; i < level + 1; i++) {
							buf.append("\t");
						}
					}
				}
			}

			buf.append("\n");

			for (int i = 0; i < level; i++) {
				buf.append("\t");
			}
			buf.append("}");
		}

		@Override
        public int decode(InputStream is) throws IOException {
			// Standalone use expects the universal SEQUENCE tag, while the CHOICE path calls
			// decodeValue with false.
			return decodeValue(is, true);
		}

		@Override
        public int encode(OutputStream os) throws IOException {
			return encodeValue(os, true);
		}

		@Override
        public String toString() {
			StringBuilder buf = new StringBuilder();
			appendTo(buf, 0);
			return buf.toString();
		}

		/**
		 * Being static, this is initialised before any instance method reads it, even though it is
		 * declared last.
		 */
		public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	}
}
