/*
 * Decodes and encodes a BER SEQUENCE of three optional parts: an untagged DistinguishedName, a
 * KeyIdentifiers list under implicit context tag [0], and KeyUsageConstraints under implicit
 * context tag [2]. decodeSequence reads the header, passes one lookahead tag from check to check,
 * and returns as soon as the consumed content equals the declared length. encodeSequence writes
 * the parts in reverse order, with each implicit tag written as a single byte after its body, and
 * finally the length and the SEQUENCE tag. The nested KeyIdentifiers class is a SEQUENCE OF
 * KeyIdentifier, used both inside this sequence and as a standalone value.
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
 * BER SEQUENCE with an optional untagged name followed by the optional fields [0] keyIdentifiers
 * and [2] keyUsageConstraints.
 */
public final class CommonPrivateKeyAttributes implements Serializable, BerType {

	/**
	 * Universal constructed 16 is the SEQUENCE tag, which this class always checks on decode and
	 * always writes on encode.
	 */
	private static BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	private byte[] encodedBytes = null;

	private DistinguishedName name = null;
	private KeyIdentifiers keyIdentifiers = null;
	private KeyUsageConstraints keyUsageConstraints = null;

	@Override
    public final int decode(InputStream iStream) throws IOException {
						return decodeSequence(iStream, true);
					}

	public final int decodeSequence(InputStream iStream, boolean berDecoding)
			throws IOException {

		BerTag berTag = new BerTag();
		int codeLength = 0;
		int subCodeLength = 0;
		// vMaxLength is the declared content length. subCodeLength counts the content bytes read,
		// including each lookahead tag.
		int vMaxLength = 0;

		// The outer tag is always checked, because berDecoding is not consulted.
		codeLength += tag.decodeAndCheck(iStream);


		BerLength length = new BerLength();
		codeLength += length.decode(iStream);
		vMaxLength = length.val;

		// The result is fixed here as the header size plus the declared content length, so every
		// successful return reports the same count.
		codeLength += vMaxLength;
		
		// An empty sequence leaves every field null without reading a tag.
		if(vMaxLength == 0){
		    return codeLength;
		}
		

		// The first content tag is read before any element is chosen, because name is untagged and
		// has to be told which tag it starts with.
		subCodeLength += berTag.decode(iStream);

		name = new DistinguishedName();
		// The name decoder gets the lookahead tag. A result of 0 means the tag did not start a
		// name, so the tag stays pending for the next checks and name is reset to null.
		int nameLength = name.decode(iStream, berTag);
		if(nameLength != 0) {
		    subCodeLength += nameLength;
		    if (subCodeLength == vMaxLength) {
			return codeLength;
		    }
		    
		    subCodeLength += berTag.decode(iStream);
		} else {
		    name = null;
		}

		// keyIdentifiers carries the implicit [0] tag in place of SEQUENCE, so only its length and
		// entries follow.
		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0x00)) {
			keyIdentifiers = new KeyIdentifiers();
			subCodeLength += keyIdentifiers.decodeEntries(iStream, false);

			if(subCodeLength == vMaxLength) {
				return codeLength;
			}
			subCodeLength += berTag.decode(iStream);
		}

		// keyUsageConstraints carries the implicit [2] tag, so decodeSequence is told not to read
		// a tag.
		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0x02)) {
			keyUsageConstraints = new KeyUsageConstraints();
			subCodeLength += keyUsageConstraints.decodeSequence(iStream, false);

			// Example: a declared length of 20 is met by a 12-byte name plus a [2] element whose
			// tag byte and decodeSequence result add up to 8.
			if(subCodeLength == vMaxLength) {
				return codeLength;
			}
		}


		// Thrown when a pending tag matches neither [0] nor [2], or when the content length does
		// not add up.
		throw new IOException("Unexpected end of sequence, length tag: "
				+ vMaxLength + ", actual sequence length: " + subCodeLength);

	}

	@Override
    public final int encode(OutputStream reverseOS) throws IOException {

					return encodeSequence(reverseOS, true);
	}

	/**
	 * The reverse order [2], [0], name puts name first on the wire, which matches the order
	 * decodeSequence checks. berEncoding is not consulted.
	 */
	public final int encodeSequence(OutputStream reverseOS, boolean berEncoding)
			throws IOException {
		int codeLength = 0;
		if (keyUsageConstraints != null) {

			// The body and length are written without a SEQUENCE tag, and then 0xa2 supplies the
			// implicit [2] tag.
			codeLength += keyUsageConstraints.encodeSequence(reverseOS, false);
			// context-specific constructed tag [2]
			reverseOS.write(0xa2);
			// write returns no count, so the single tag byte is added here by hand.
			codeLength += 1;

		}
		if (keyIdentifiers != null) {

		    // The tag is omitted here, and 0xa0 then supplies the implicit [0] tag that
		    // decodeSequence expects.
		    codeLength += keyIdentifiers.encodeEntries(reverseOS, false);
		    // context-specific constructed tag [0]
		    reverseOS.write(0xa0);
		    codeLength += 1;

		}
		if (name != null) {

			codeLength += name.encode(reverseOS);

		}

		// Example: a 12-byte name and an 8-byte [0] block (7 bytes plus its tag) give 20. The
		// one-byte length brings this to 21, and the tag to 22.
		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		codeLength += tag.encode(reverseOS);

		return codeLength;

	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

	/**
	 * Present fields print in name, keyIdentifiers, keyUsageConstraints order, with nested values
	 * at tabNumber + 1. A newline after the brace is written only when name is present.
	 */
	public final void appendTo(StringBuilder sb, int tabNumber) {
		sb.append("{");
		boolean first = true;
		if (name != null) {
			sb.append("\n");
			for (int i = 0; i < tabNumber + 1; i++) {
				sb.append("\t");
			}
			sb.append("name: ");
			name.appendTo(sb, tabNumber + 1);
			first = false;
		}
		if (keyIdentifiers != null) {
			if (!first) {
				sb.append(",\n");
			}
			for (int i = 0; i < tabNumber + 1; i++) {
				sb.append("\t");
			}
			sb.append("keyIdentifiers: ");
			keyIdentifiers.appendTo(sb, tabNumber + 1);
			first = false;
		}
		if (keyUsageConstraints != null) {
			if (!first) {
				sb.append(",\n");
			}
			for (int i = 0; i < tabNumber + 1; i++) {
				sb.append("\t");
			}
			sb.append("keyUsageConstraints: ");
			keyUsageConstraints.appendTo(sb, tabNumber + 1);
		}
		sb.append("\n");
		for (int i = 0; i < tabNumber; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}

	public CommonPrivateKeyAttributes() {

	}

	/**
	 * SEQUENCE OF KeyIdentifier. The entries list is created by the constructor, so decoding
	 * appends to it.
	 */
	public static final class KeyIdentifiers implements Serializable, BerType {

		private static BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

		private byte[] encodedBytes = null;

		/**
		 * The constructor creates this list. decodeEntries appends to it without clearing it, and
		 * encodeEntries reads its size, so it must not be null.
		 */
		private List<KeyIdentifier> entries = null;

		@Override
        public final int decode(InputStream iStream) throws IOException {
							return decodeEntries(iStream, true);
						}

		public final int decodeEntries(InputStream iStream,
				boolean berDecoding) throws IOException {

			int codeLength = 0;
			int subCodeLength = 0;

			// berDecoding is false when called from decodeSequence, where the [0] byte already
			// stood in for this tag.
			if (berDecoding) {

				codeLength += tag.decodeAndCheck(iStream);

			}

			BerLength length = new BerLength();
			codeLength += length.decode(iStream);

			// A declared length of 0 skips the loop, so only the header size is returned.
			int vMaxLength = length.val;

			// Each element reads its own tag. The loop ends when the summed lengths reach the
			// declared length, and an overshoot raises an error.
			while (subCodeLength < vMaxLength) {
				KeyIdentifier element = new KeyIdentifier();

				// Each KeyIdentifier is decoded with its own SEQUENCE tag (true), matching how
				// encodeEntries writes it.
				subCodeLength += element.decodeSequence(iStream, true);

				entries.add(element);

			}
			// Example: a declared length of 10 with entries of 6 and 6 reaches 12, so the loop
			// exits past the limit and this check throws.
			if (subCodeLength == vMaxLength) {
				codeLength += subCodeLength;

				return codeLength;

			} else {
				throw new IOException(
						"Decoded SequenceOf or SetOf has wrong length. Expected "
								+ vMaxLength + " but has " + subCodeLength);

			}

		}

		@Override
        public final int encode(OutputStream reverseOS) throws IOException {

							return encodeEntries(reverseOS, true);

						}

		public final int encodeEntries(OutputStream reverseOS,
				boolean berEncoding) throws IOException {

			int codeLength = 0;

			// Entries are written last-first so the output order matches the list order.
			for (int i = entries.size() - 1; i >= 0; i--) {

				codeLength += entries.get(i).encodeSequence(reverseOS, true);

			}

			codeLength += BerLength.encodeLength(reverseOS, codeLength);

			if (berEncoding) {

				// When berEncoding is false, the caller writes a replacement tag, as
				// encodeSequence does with 0xa0.
				codeLength += tag.encode(reverseOS);

			}

			return codeLength;

		}

		@Override
		public final String toString() {
			StringBuilder sb = new StringBuilder();
			appendTo(sb, 0);
			return sb.toString();
		}

		/**
		 * Entries are joined by a comma and a newline at tabNumber + 1 tabs. An empty list prints
		 * only the braces and the indentation.
		 */
		public final void appendTo(StringBuilder sb, int tabNumber) {
			sb.append("{\n");
			for (int i = 0; i < tabNumber + 1; i++) {
				sb.append("\t");
			}
			if (entries == null) {
				sb.append("null");
			} else {
				Iterator<KeyIdentifier> it = entries.iterator();
				if (it.hasNext()) {
					it.next().appendIndented(sb, tabNumber + 1);
					while (it.hasNext()) {
						sb.append(",\n");
						for (int i = 0; i < tabNumber + 1; i++) {
							sb.append("\t");
						}
						it.next().appendIndented(sb, tabNumber + 1);
					}
				}
			}
			sb.append("\n");
			for (int i = 0; i < tabNumber; i++) {
				sb.append("\t");
			}
			sb.append("}");
		}

		public KeyIdentifiers() {
			entries = new ArrayList<>();
		}

	}

}
