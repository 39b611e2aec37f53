/*
 * Maps one ASN.1 SEQUENCE describing a private key to and from BER bytes: two mandatory fields
 * (identifier, usage) followed by up to six optional ones. Decoding checks the mandatory tags
 * strictly, then offers each pending tag to the optional fields in their fixed order, and stops as
 * soon as the consumed bytes equal the declared length. The end date and algorithm list use
 * context-specific tags [0] and [1]: decoding compares against those tags, and encoding writes
 * them by hand after writing the body without its own tag. AlgReferences is the SEQUENCE OF
 * IntegerSubtype used for the [1] field, and appendTo gives an indented text form of the whole
 * structure.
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
import org.openmuc.mdw.jasn1.ber.types.BerGeneralizedTime;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class PrivateKeyDescription implements Serializable, BerType {

	/**
	 * Universal constructed tag 16, the SEQUENCE tag, which is checked when decoding with
	 * berDecoding true and always written when encoding.
	 */
	public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	private byte[] encodedBytes = null;

	/**
	 * identifier and usage are required by the decoder; the other six fields stay null unless
	 * their tag is found.
	 */
	private OctetStringValue identifier = null;
	private FlagsBitString usage = null;
	private BerBoolean nativeBool = null;
	private KeyAccessFlags accessFlags = null;
	private IntegerValue3 keyReference = null;
	private BerGeneralizedTime startDate = null;
	private BerGeneralizedTime endDate = null;
	private AlgReferences algReference = null;

	@Override
    public final int decode(InputStream iStream) throws IOException {
				return decodeSequence(iStream, true);
			}

	/**
	 * With berDecoding false the outer tag is assumed to be consumed already. Every return gives
	 * the full size of the SEQUENCE, including its tag and length bytes.
	 */
	public final int decodeSequence(InputStream iStream, boolean berDecoding)
			throws IOException {

		BerTag berTag = new BerTag();
		int codeLength = 0;
		int subCodeLength = 0;
		int vMaxLength = 0;

		if (berDecoding) {
			codeLength += tag.decodeAndCheck(iStream);

		}
		

		BerLength length = new BerLength();
		codeLength += length.decode(iStream);
		vMaxLength = length.val;

		// The content length is counted up front, so the early returns below need not add anything
		// more.
		codeLength += vMaxLength;

		subCodeLength += berTag.decode(iStream);

		
		// A missing or reordered identifier fails at once, before any other field is read.
		if (!berTag.equals(OctetStringValue.tag)) {
			throw new IOException(
					"Tag does not match the mandatory sequence element tag.");
		}
		identifier = new OctetStringValue();
		subCodeLength += identifier.decode(iStream, false);

		subCodeLength += berTag.decode(iStream);
		
		if (!berTag.equals(FlagsBitString.tag)) {
			throw new IOException(
					"Tag does not match the mandatory sequence element tag.");
		}
		usage = new FlagsBitString();
		subCodeLength += usage.decode(iStream, false);

		// The two mandatory fields can make up the whole content, with no optional field after
		// them.
		if(subCodeLength == vMaxLength) {
			return codeLength;
		}
		
		subCodeLength += berTag.decode(iStream);

		if (berTag.equals(BerBoolean.tag)) {
			nativeBool = new BerBoolean();
			subCodeLength += nativeBool.decode(iStream, false);

			if(subCodeLength == vMaxLength) {
				return codeLength;
			}
			subCodeLength += berTag.decode(iStream);
		}
		
		if (berTag.equals(KeyAccessFlags.tag)) {
			accessFlags = new KeyAccessFlags();
			subCodeLength += accessFlags.decode(iStream, false);

			if(subCodeLength == vMaxLength) {
				return codeLength;
			}
			subCodeLength += berTag.decode(iStream);
		}
		
		if (berTag.equals(IntegerValue3.tag)) {
			keyReference = new IntegerValue3();
			subCodeLength += keyReference.decode(iStream, false);

			if(subCodeLength == vMaxLength) {
				return codeLength;
			}
			subCodeLength += berTag.decode(iStream);
		}
		
		// startDate carries the universal GeneralizedTime tag, while endDate carries the context
		// tag [0]; this lets two values of the same type follow one another and still be told
		// apart.
		if (berTag.equals(BerGeneralizedTime.tag)) {
			startDate = new BerGeneralizedTime();
			subCodeLength += startDate.decode(iStream, false);

			if(subCodeLength == vMaxLength) {
				return codeLength;
			}
			subCodeLength += berTag.decode(iStream);
		}
		
		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.PRIMITIVE, 0x00)) {
			endDate = new BerGeneralizedTime();
			subCodeLength += endDate.decode(iStream, false);

			if(subCodeLength == vMaxLength) {
				return codeLength;
			}
			subCodeLength += berTag.decode(iStream);
		}

		// The [1] tag stands in for the list's own SEQUENCE tag, so the entries are decoded with
		// berDecoding false. This is the last candidate field, so the content has to end here.
		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0x01)) {
			algReference = new AlgReferences();
			subCodeLength += algReference.decodeEntries(iStream, false);

			if(subCodeLength == vMaxLength) {
				return codeLength;
			}
		}

		// Reached when a pending tag matches no remaining optional field, or when the last field
		// does not end on the declared length.
		throw new IOException("Unexpected end of sequence, length tag: "
				+ vMaxLength + ", actual sequence length: " + subCodeLength);

	}

	@Override
    public final int encode(OutputStream reverseOS) throws IOException {
				return encodeSequence(reverseOS, true);
	}

	/**
	 * Writes optional fields from last to first and then usage and identifier; the length and tag
	 * come last, so the bytes read in declared order. berEncoding is not read.
	 */
	public final int encodeSequence(OutputStream reverseOS, boolean berEncoding)
			throws IOException {
		int codeLength = 0;
		if (algReference != null) {
			// The list is written without its SEQUENCE tag; the [1] byte written next lands in
			// front of its length and takes the place of that tag.
			codeLength += algReference.encodeEntries(reverseOS, false);
			// context-specific constructed tag [1]
			reverseOS.write(0xa1);
			codeLength += 1;
		}
		if (endDate != null) {
			codeLength += endDate.encode(reverseOS, false);
			// context-specific primitive tag [0]
			reverseOS.write(0x80);
			codeLength += 1;
		}
		if (startDate != null) {
			codeLength += startDate.encode(reverseOS, true);
		}
		if (keyReference != null) {
			codeLength += keyReference.encode(reverseOS, true);
		}
		if (accessFlags != null) {
			codeLength += accessFlags.encode(reverseOS, true);
		}
		if (nativeBool != null) {
			codeLength += nativeBool.encode(reverseOS, true);
		}
		// identifier and usage are used without a null check, so both must be set before encoding.
		codeLength += usage.encode(reverseOS, true);
		codeLength += identifier.encode(reverseOS, true);

		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		codeLength += tag.encode(reverseOS);

		return codeLength;

	}

	/**
     * @return the identifier
     */
    /** The same as getIdentifier. */
    public final OctetStringValue getId() {
        return identifier;
    }

    public final OctetStringValue getIdentifier() {
        return identifier;
    }

    /**
     * @param identifier the identifier to set
     */
    public final void setIdentifier(OctetStringValue identifier) {
        this.identifier = identifier;
    }

    /**
     * @param accessFlags the accessFlags to set
     */
    public final void setAccessFlags(KeyAccessFlags accessFlags) {
        this.accessFlags = accessFlags;
    }

    /**
     * @param keyReference the keyReference to set
     */
    public final void setKeyReference(IntegerValue3 keyReference) {
        this.keyReference = keyReference;
    }

    /**
     * @param usage the usage to set
     */
    public final void setUsage(FlagsBitString usage) {
        this.usage = usage;
    }

    @Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

	/**
	 * Always prints iD and usage, with a marker when either is null, then only the optional fields
	 * that are set, each on its own indented line.
	 */
	public final void appendTo(StringBuilder sb, int tabNumber) {
		sb.append("{");
		sb.append("\n");
		for (int i = 0; i < tabNumber + 1; i++) {
			sb.append("\t");
		}
		if(identifier != null )
		{
			sb.append("iD: ").append(identifier);
		}
		else
		{
			sb.append("iD: <empty-required-field>");
		}
		sb.append(",\n");
		for (int i = 0; i < tabNumber + 1; i++) {
			sb.append("\t");
		}
		if(usage != null )
		{
			sb.append("usage: ").append(usage);
		}
		else
		{
			sb.append("usage: <empty-required-field>");
		}
		if(nativeBool != null)
		{
			sb.append(",\n");
			for (int i = 0; i < tabNumber + 1; i++) {
				sb.append("\t");
			}
			sb.append("nativeBool: ").append(nativeBool);
		}
		if(accessFlags != null)
		{
			sb.append(",\n");
			for (int i = 0; i < tabNumber + 1; i++) {
				sb.append("\t");
			}
			sb.append("accessFlags: ").append(accessFlags);
		}
		if(keyReference != null)
		{
			sb.append(",\n");
			for (int i = 0; i < tabNumber + 1; i++) {
				sb.append("\t");
			}
			sb.append("keyReference: ").append(keyReference);
		}
		if(startDate != null)
		{
			sb.append(",\n");
			for (int i = 0; i < tabNumber + 1; i++) {
				sb.append("\t");
			}
			sb.append("startDate: ").append(startDate);
		}
		if(endDate != null)
		{
			sb.append(",\n");
			for (int i = 0; i < tabNumber + 1; i++) {
				sb.append("\t");
			}
			sb.append("endDate: ").append(endDate);
		}
		if(algReference != null)
		{
			sb.append(",\n");
			for (int i = 0; i < tabNumber + 1; i++) {
				sb.append("\t");
			}
			sb.append("algReference: ");
			algReference.appendTo(sb, tabNumber + 1);
		}
		sb.append("\n");
		for (int i = 0; i < tabNumber; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}

	/**
	 * @param nativeBool
	 *            the nativeBool to set
	 */
	public final void setNativeBool(BerBoolean nativeBool) {
		this.nativeBool = nativeBool;
	}

	/**
	 * @return the usage
	 */
	public final FlagsBitString getUsage() {
		return usage;
	}

	/**
	 * @return the accessFlags
	 */
	public final KeyAccessFlags getAccessFlags() {
		return accessFlags;
	}

	/**
	 * @return the keyReference
	 */
	public final IntegerValue3 getKeyReference() {
		return keyReference;
	}

	/**
	 * @return the algReference
	 */
	/** The same as getAlgReference. */
	public final AlgReferences getAlgorithmReferences() {
		return algReference;
	}

	public final AlgReferences getAlgReference() {
		return algReference;
	}

	public PrivateKeyDescription() {
	}

	/**
	 * SEQUENCE OF IntegerSubtype. The entries list is created in the constructor, so decoding
	 * appends to it rather than replacing it.
	 */
	public static final class AlgReferences implements Serializable, BerType {

		/**
		 * The SEQUENCE tag is written or checked only when the list stands alone; inside
		 * PrivateKeyDescription the [1] tag replaces it.
		 */
		private static BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

		private byte[] encodedBytes = null;

		private List<IntegerSubtype> entries = null;

		@Override
        public final int decode(InputStream iStream) throws IOException {
						return decodeEntries(iStream, true);
					}

		/**
		 * Reads tagged IntegerSubtype values until the declared length is used up; any overshoot
		 * leaves the loop and is reported as a wrong length.
		 */
		public final int decodeEntries(InputStream iStream,
				boolean berDecoding) throws IOException {

			int codeLength = 0;
			int subCodeLength = 0;

			if (berDecoding) {

				codeLength += tag.decodeAndCheck(iStream);

			}

			BerLength length = new BerLength();
			codeLength += length.decode(iStream);

			int vMaxLength = length.val;

			while (subCodeLength < vMaxLength) {
				IntegerSubtype element = new IntegerSubtype();

				subCodeLength += element.decode(iStream, true);

				entries.add(element);

			}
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

		/**
		 * Encodes the entries from last to first, so a prepending stream keeps list order. The
		 * length covers the entries only.
		 */
		public final int encodeEntries(OutputStream reverseOS,
				boolean berEncoding) throws IOException {

			int codeLength = 0;

			for (int i = entries.size() - 1; i >= 0; i--) {

				codeLength += entries.get(i).encode(reverseOS, true);

			}

			codeLength += BerLength.encodeLength(reverseOS, codeLength);

			// Skipping the tag here lets the caller write a context tag in its place, as
			// PrivateKeyDescription does with [1].
			if (berEncoding) {

				codeLength += tag.encode(reverseOS);

			}

			return codeLength;

		}

		/**
	     * @return the entries
	     */
	    /** The same as getEntries. */
	    public final List<IntegerSubtype> getElements() {
	        return getEntries();
	    }

	    /**
	     * Returns the live list, never null, so added entries are encoded.
	     */
	    public final List<IntegerSubtype> getEntries() {
	        if (entries == null) {
	            entries = new ArrayList<>();
	        }
	        return entries;
	    }

		@Override
        public final String toString() {
			StringBuilder sb = new StringBuilder();
			appendTo(sb, 0);
			return sb.toString();
		}

		public final void appendTo(StringBuilder sb, int tabNumber) {
			sb.append("{\n");
			for (int i = 0; i < tabNumber + 1; i++) {
				sb.append("\t");
			}
			if (entries == null) {
				sb.append("null");
			} else {
				Iterator<IntegerSubtype> it = entries.iterator();
				if (it.hasNext()) {
					sb.append(it.next());
					while (it.hasNext()) {
						sb.append(",\n");
						for (int i = 0; i < tabNumber + 1; i++) {
							sb.append("\t");
						}
						sb.append(it.next());
					}
				}
			}
			sb.append("\n");
			for (int i = 0; i < tabNumber; i++) {
				sb.append("\t");
			}
			sb.append("}");
		}

		public AlgReferences() {
			entries = new ArrayList<>();
		}

	}

}
