/*
 * Decodes and encodes a BER CHOICE that holds either a path entry or a list of
 * object-authentication choices under context tag [0]. decodeChoice reads one tag and picks the
 * alternative from it, filling only that field. encode checks the list first, then the path. The
 * nested ObjectAuthList decodes elements until the declared content length is used up. It encodes
 * them in reverse, so the back-to-front output keeps their order.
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

/**
 * CHOICE: a PathEntry path, or an object list under constructed context tag [0].
 */
public class AuthPathChoice implements Serializable, BerType {

	private byte[] encoding = null;

	private PathEntry path = null;
	private ObjectAuthList objectAuth = null;

	/**
	 * The berTag argument is not used: the choice always reads its own tag from the stream, so
	 * decode passes null. The result is the tag length plus whatever the chosen alternative
	 * consumed.
	 */
	public final int decodeChoice(InputStream is, BerTag berTag) throws IOException {
		BerTag berTag_ = new BerTag();
		int subCodeLength = 0;
		int codeLength = 0;

		int subSubCodeLength = berTag_.decode(is);
		subCodeLength += subSubCodeLength;

		if (berTag_.equals(PathEntry.tag)) {
			path = new PathEntry();
			// The tag was already consumed above, so the path entry decodes only what comes after
			// it.
			subSubCodeLength = path.decodeContents(is, false);
			subCodeLength += subSubCodeLength;
			codeLength += subCodeLength;
			return codeLength;
		}

		// Constructed context tag [0] marks the list and stands in place of its SEQUENCE OF tag,
		// so the list is decoded without reading a tag and starts at its length.
		if (berTag_.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {
			objectAuth = new ObjectAuthList();
			subSubCodeLength = objectAuth.decodeSequenceOf(is, false);
			subCodeLength += subSubCodeLength;
			codeLength += subCodeLength;
			return codeLength;
		}

		throw new IOException("Error decoding CHOICE: Tag " + berTag_ + " matched to no item.");
	}

	/** The same as getPath. */
	public final PathEntry getReference() {
	    return getPath();
	}

	public final PathEntry getPath() {
		return this.path;
	}

	public final void appendTo(StringBuilder sb, int depth) {

		if (path != null) {
			sb.append("path: ");
			path.appendTo(sb, depth + 1);
		}
		else if (objectAuth != null) {
			sb.append("objectAuth: ");
			objectAuth.appendTo(sb, depth + 1);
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
	public int encode(OutputStream os) throws IOException {
		int codeLength = 0;

		// The list is encoded without its SEQUENCE tag. The single byte 0xa0 is the BER form of
		// constructed context tag [0]; it is written after the content and length to match the
		// back-to-front build, and one byte is added to the count.
		if (objectAuth != null) {
			codeLength += objectAuth.encodeSequenceOf(os, false);
			os.write(0xa0);
			return codeLength + 1;
		}

		// A path entry is encoded with its tag included; if neither field is set, the method
		// throws.
		if (path != null) {
			codeLength += path.encodeContents(os, true);
			return codeLength;
		}

		throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

	/**
	 * Holds the SEQUENCE OF elements for the list alternative; the list starts empty in the
	 * constructor and decoding appends to it.
	 */
	public static final class ObjectAuthList implements Serializable, BerType {

		private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 0x10);

		private byte[] encoding = null;

		private List<AuthObjectChoice> entries = null;

		public ObjectAuthList() {
			entries = new ArrayList<>();
		}

		public final int decodeSequenceOf(InputStream is, boolean berTag) throws IOException {
			int codeLength = 0;
			int subCodeLength = 0;

			if (berTag) {
				subCodeLength += sequenceTag.decodeAndCheck(is);
			}

			BerLength sequenceTagLength = new BerLength();
			subCodeLength += sequenceTagLength.decode(is);
			codeLength += subCodeLength + sequenceTagLength.val;

			subCodeLength = 0;

			// Elements are decoded one after another while content bytes remain; a declared length
			// of 0 yields an empty list.
			while (subCodeLength < sequenceTagLength.val) {
				AuthObjectChoice elem = new AuthObjectChoice();
				subCodeLength += elem.decodeChoice(is, null);
				entries.add(elem);
			}
			// Reached only when the last element ran past the declared length, for example 7 bytes
			// declared but elements totalling 8.
			if (subCodeLength != sequenceTagLength.val) {
				throw new IOException("Decoded SequenceOf or SetOf has wrong length. Expected " + sequenceTagLength.val + " but has " + subCodeLength);
			}

			return codeLength;
		}

		public final int encodeSequenceOf(OutputStream os, boolean berTag) throws IOException {
			int codeLength = 0;
			// Iterating from the last entry to the first makes the back-to-front output come out
			// in list order.
			for (int i = entries.size() - 1; i >= 0; i--) {
				codeLength += entries.get(i).encode(os);
			}
			codeLength += BerLength.encodeLength(os, codeLength);

			if (berTag) {
				codeLength += sequenceTag.encode(os);
			}

			return codeLength;
		}

		/**
		 * Writes the entries comma-separated, each indented depth+1 tabs; an empty list prints the
		 * braces around one indented blank line.
		 */
		public final void appendTo(StringBuilder sb, int depth) {

			sb.append("{\n");

			for (int i = 0; i < depth + 1; i++) {
				sb.append("\t");
			}
			if (this.entries == null) {
				sb.append("null");
			}
			else {
				Iterator<AuthObjectChoice> it = this.entries.iterator();
				if (it.hasNext()) {
					while (true) {
						it.next().appendString(sb, depth + 1);
						if (!it.hasNext()) {
							break;
						}
						sb.append(",\n");
						for (int i = 0; i < depth + 1; i++) {
							sb.append("\t");
						}
					}
				}
			}
			sb.append("\n");
			for (int i = 0; i < depth; i++) {
				sb.append("\t");
			}
			sb.append("}");
		}

		@Override
		public final int decode(InputStream is) throws IOException {
			return decodeSequenceOf(is, true);
		}

		@Override
		public final int encode(OutputStream os) throws IOException {
			return encodeSequenceOf(os, true);
		}

		@Override
		public final String toString() {
			StringBuilder sb = new StringBuilder();
			appendTo(sb, 0);
			return sb.toString();
		}

	}
}
