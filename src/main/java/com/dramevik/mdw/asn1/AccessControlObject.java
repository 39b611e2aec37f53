/*
 * Maps one ASN.1 SEQUENCE of up to five optional fields (label, flags, authId, userConsent and a
 * nested list of access rule sets) to and from BER bytes. Decoding reads each element's tag once,
 * into a shared BerTag, and tries the fields in their fixed order; a field is filled only when the
 * pending tag matches it. Encoding walks the same fields backwards and then writes the length and
 * the tag, so it relies on an output stream that puts each write in front of the previous ones.
 * The nested AccessRules class handles the SEQUENCE OF part in the same two directions, and both
 * classes render an indented text form through appendTo.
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
import org.openmuc.mdw.jasn1.ber.types.BerInteger;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class AccessControlObject implements Serializable, BerType {

	/**
	 * The universal constructed tag 16 is the SEQUENCE tag; AccessRules declares the same tag, so
	 * an outer tag alone cannot tell the two apart.
	 */
	public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	private byte[] encodedBytes = null;

	/**
	 * Every field may be null, which means the element is absent; it is then skipped when encoding
	 * and printing.
	 */
	private UTF8Text label = null;
	private ObjectFlags flags = null;
	private OctetStringValue authId = null;
	private BerInteger userConsent = null;
	private AccessRules accessControlRules = null;

	@Override
    public final int decode(InputStream iStream) throws IOException {
				return decodeSequence(iStream, true);
			}

	/**
	 * With berDecoding false the caller has already read the outer tag, and only length and
	 * content are read here. The fields that are found are kept, and fields missing from the input
	 * stay null.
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
		// The whole content length is added before any element is read, so every early return
		// already gives the full byte count, e.g. a 1-byte tag, a 1-byte length and 10 content
		// bytes return 12.
		codeLength += vMaxLength;
		// An empty SEQUENCE returns at once, and no element tag is read past its end.
		if(vMaxLength == 0){
		    return codeLength;
		}
		

		// One BerTag is reused: each branch reads the next tag only when content bytes remain, so
		// after a field the pending tag belongs to the next candidate field.
		subCodeLength += berTag.decode(iStream);

		if (berTag.equals(UTF8Text.tag)) {
			label = new UTF8Text();
			subCodeLength += label.decode(iStream, false);
			if(subCodeLength == vMaxLength) {
				return codeLength;
			}
			subCodeLength += berTag.decode(iStream);
		}
		
		if (berTag.equals(ObjectFlags.tag)) {
			flags = new ObjectFlags();
			subCodeLength += flags.decode(iStream, false);
			if(subCodeLength == vMaxLength) {
				return codeLength;
			}
			subCodeLength += berTag.decode(iStream);
		}
		
		if (berTag.equals(OctetStringValue.tag)) {
			authId = new OctetStringValue();
			subCodeLength += authId.decode(iStream, false);
			if(subCodeLength == vMaxLength) {
				return codeLength;
			}
			subCodeLength += berTag.decode(iStream);
		}
		
		if (berTag.equals(BerInteger.tag)) {
	         userConsent = new BerInteger();
	         subCodeLength += userConsent.decode(iStream, false);
	         if(subCodeLength == vMaxLength) {
	             return codeLength;
	         }
	         subCodeLength += berTag.decode(iStream);
	     }
		
		// The rule set is read without its tag, because that tag was consumed above; after it
		// nothing else can follow, so the content must end exactly here.
		if (berTag.equals(AccessRules.tag)) {
			accessControlRules = new AccessRules();
			subCodeLength += accessControlRules.decodeEntries(iStream, false);
			if(subCodeLength == vMaxLength) {
				return codeLength;
			}
		}

		// Reached when a pending tag matches none of the remaining fields in order, or when the
		// last element does not end on the declared content length.
		throw new IOException("Unexpected end of sequence, length tag: " + vMaxLength + ", actual sequence length: "
				+ subCodeLength);
	}

	@Override
    public final int encode(OutputStream reverseOS) throws IOException {
					return encodeSequence(reverseOS, true);
	}

	/**
	 * Fields go out from last to first, and then the length of their bytes and the tag are
	 * written. berEncoding is not read, so the outer tag is always written.
	 */
	public final int encodeSequence(OutputStream reverseOS, boolean berEncoding)
			throws IOException {
		int codeLength = 0;
		if (accessControlRules != null) {
			codeLength += accessControlRules.encodeEntries(reverseOS, true);
		}
		if (userConsent != null) {
	         codeLength += userConsent.encode(reverseOS, true);
		}
		if (authId != null) {
			codeLength += authId.encode(reverseOS, true);
		}
		if (flags != null) {
			codeLength += flags.encode(reverseOS, true);
		}
		if (label != null) {
			codeLength += label.encode(reverseOS, true);
		}

		// codeLength here holds only the content bytes, which is the value the length field needs;
		// the returned total then adds the length and tag bytes.
		codeLength += BerLength.encodeLength(reverseOS, codeLength);

		codeLength += tag.encode(reverseOS);

		return codeLength;

	}

	/**
     * @return the label
     */
    public final UTF8Text getLabel() {
        return label;
    }

    @Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

	/**
	 * Prints only the non-null fields, one per line, indented by tabNumber plus one tab, with a
	 * comma written before every field but the first.
	 */
	public final void appendTo(StringBuilder sb, int tabNumber) {
		sb.append("{");
		boolean first = true;
		if (label != null) {
			sb.append("\n");
			for (int i = 0; i < tabNumber + 1; i++) {
				sb.append("\t");
			}
			sb.append("label: ").append(label);
			first = false;
		}
		if (flags != null) {
			if (!first) {
				sb.append(",\n");
			}
			for (int i = 0; i < tabNumber + 1; i++) {
				sb.append("\t");
			}
			sb.append("flags: ").append(flags);
			first = false;
		}
		if (authId != null) {
			if (!first) {
				sb.append(",\n");
			}
			for (int i = 0; i < tabNumber + 1; i++) {
				sb.append("\t");
			}
			sb.append("authId: ").append(authId);
			first = false;
		}
		if (userConsent != null) {
            if (!first) {
                sb.append(",\n");
            }
            for (int i = 0; i < tabNumber + 1; i++) {
                sb.append("\t");
            }
            sb.append("userConsent: ").append(userConsent);
            first = false;
        }
		if (accessControlRules != null) {
			if (!first) {
				sb.append(",\n");
			}
			for (int i = 0; i < tabNumber + 1; i++) {
				sb.append("\t");
			}
			sb.append("accessControlRules: ");
			accessControlRules.appendTo(sb, tabNumber + 1);
		}
		sb.append("\n");
		for (int i = 0; i < tabNumber; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}

	/**
	 * @return the authId
	 */
	public final OctetStringValue getAuthId() {
		return authId;
	}

	/**
	 * @return the accessControlRules
	 */
	public final AccessRules getAccessControlRules() {
		return accessControlRules;
	}

	public AccessControlObject() {

	}

	/**
     * @param authId the authId to set
     */
    public final void setAuthId(OctetStringValue authId) {
        this.authId = authId;
    }

    /**
     * @param accessControlRules the accessControlRules to set
     */
    public final void setAccessControlRules(AccessRules accessControlRules) {
        this.accessControlRules = accessControlRules;
    }

    /**
     * @param flags the flags to set
     */
    public final void setFlags(ObjectFlags flags) {
        this.flags = flags;
    }

    /**
     * @param label the label to set
     */
    public final void setLabel(UTF8Text label) {
        this.label = label;
    }

    /**
     * SEQUENCE OF AccessRuleSet. The list is created in the constructor, so decoding into the same
     * instance twice adds the second set of entries after the first.
     */
    public static final class AccessRules implements Serializable, BerType {

		public static final BerTag tag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

		private byte[] encodedBytes = null;

		private List<AccessRuleSet> entries = null;

		@Override
        public final int decode(InputStream iStream) throws IOException {
						return decodeEntries(iStream, true);
					}

		/**
		 * Decodes whole tagged AccessRuleSet elements until the consumed bytes reach the declared
		 * length. An element that runs past the end ends the loop with subCodeLength above
		 * vMaxLength, which is reported as a wrong length.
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
				AccessRuleSet element = new AccessRuleSet();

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
		 * Entries are written from last to first so that, with a prepending stream, they come out
		 * in list order ahead of the length and the tag.
		 */
		public final int encodeEntries(OutputStream reverseOS,
				boolean berEncoding) throws IOException {

			int codeLength = 0;

			for (int i = entries.size() - 1; i >= 0; i--) {

				codeLength += entries.get(i).encodeBody(reverseOS, true);

			}

			codeLength += BerLength.encodeLength(reverseOS, codeLength);

			codeLength += tag.encode(reverseOS);

			return codeLength;

		}

		/**
	     * @return the entries
	     */
	    /** The same as getEntries. */
	    public final List<AccessRuleSet> getRules() {
	        return getEntries();
	    }

	    /** The same as getEntries. */
	    public final List<AccessRuleSet> getElements() {
	        return getEntries();
	    }

	    /**
	     * Creates the list on first use, so callers always get a list they can add to and never
	     * null.
	     */
	    public final List<AccessRuleSet> getEntries() {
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
				Iterator<AccessRuleSet> it = entries.iterator();
				if (it.hasNext()) {
					it.next().appendTo(sb, tabNumber + 1);
					while (it.hasNext()) {
						sb.append(",\n");
						for (int i = 0; i < tabNumber + 1; i++) {
							sb.append("\t");
						}
						it.next().appendTo(sb, tabNumber + 1);
					}
				}
			}
			sb.append("\n");
			for (int i = 0; i < tabNumber; i++) {
				sb.append("\t");
			}
			sb.append("}");
		}

		public AccessRules() {
			entries = new ArrayList<>();
		}

	}

}
