/*
 * Maps the BioRecord SEQUENCE onto public fields and converts it to and from BER using the jasn1
 * runtime. decode reads the outer tag and length, then the three mandatory components in order,
 * then any optional components that follow. It stops as soon as the content bytes consumed equal
 * the declared length. encode writes the same components from last to first, then the length, then
 * the tag, because the output stream is filled back to front. appendTo builds an indented text
 * view that toString and enclosing types reuse.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.types.BerGeneralizedTime;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * {@code
 * BioRecord ::= SEQUENCE {
 * 	bioFlags BIT STRING,
 * 	templateId TemplateId,
 * 	bioType BiometricType,
 * 	bioReference AlgorithmReference OPTIONAL,
 * 	lastChange GeneralizedTime OPTIONAL,
 * 	path PathEntry OPTIONAL
 * }
 * }
 */
public  class BioRecord implements java.io.Serializable, BerType {

	/**
	 * Universal class, constructed, number 16 is the standard SEQUENCE tag, which encodes as the
	 * single byte 0x30.
	 */
	public static final org.openmuc.jasn1.ber.BerTag tag = new org.openmuc.jasn1.ber.BerTag(org.openmuc.jasn1.ber.BerTag.UNIVERSAL_CLASS, org.openmuc.jasn1.ber.BerTag.CONSTRUCTED, 16);

	/**
	 * When set, encode writes these bytes in place of the fields. They hold the length and
	 * contents but not the outer tag, which encode adds only when withTag is true.
	 */
	public byte[] encoded = null;

	public BioFlags bioFlags = null;
	public TemplateId templateId = null;
	public BiometricType bioType = null;
	public AlgorithmReference bioReference = null;
	public BerGeneralizedTime lastChange = null;
	public PathEntry path = null;

	public BioRecord() {
	}

    public BioFlags getBioFlags() {
        return  this.bioFlags;
    }

    public AlgorithmReference getBioReference() {
        return bioReference;
    }

    public BiometricType getBioType() {
        return bioType;
    }

    public TemplateId getTemplateId() {
        return templateId;
    }

	@Override
	public int decode(InputStream is) throws IOException {

		return decode(is, true);
	}

	/**
	 * Returns all bytes consumed. codeLength adds the full declared content length up front, while
	 * subCodeLength counts the content actually read and is compared with it after each component.
	 * For example, a one-byte tag, a one-byte length of 10 and mandatory components taking 10
	 * bytes return 12.
	 */
	public int decode(InputStream is, boolean withTag) throws IOException {
		int codeLength = 0;
		int subCodeLength = 0;
		// One tag object is reused throughout: an optional branch that does not match leaves the
		// tag it read in place for the next branch to test.
		org.openmuc.jasn1.ber.BerTag berTag = new org.openmuc.jasn1.ber.BerTag();

		if (withTag) {
			codeLength += tag.decodeAndCheck(is);
		}

		BerLength length = new BerLength();
		codeLength += length.decode(is);
		int vlength = length.val;
		codeLength += vlength;

		subCodeLength += berTag.decode(is);
		if (!berTag.equals(org.openmuc.jasn1.ber.types.BerBitString.tag)) {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		bioFlags = new BioFlags();
		subCodeLength += bioFlags.decode(is, false);

		// The choice's tag is read here and passed in, so it is counted in subCodeLength rather
		// than by TemplateId.
		subCodeLength += berTag.decode(is);
		templateId = new TemplateId();
		subCodeLength += templateId.decodeChoice(is, berTag);

		subCodeLength += berTag.decode(is);
		bioType = new BiometricType();
		subCodeLength += bioType.decodeChoice(is, berTag);

		// All optional components are absent, so the content ends after bioType.
		if (subCodeLength == vlength) {
			return codeLength;
		}

		subCodeLength += berTag.decode(is);
		// Optional components must appear in declaration order. AlgorithmReference is recognised
		// by the universal INTEGER tag.
		if (berTag.equals(org.openmuc.jasn1.ber.types.BerInteger.tag)) {
			bioReference = new AlgorithmReference();
			subCodeLength += bioReference.decode(is, false);

			if (subCodeLength == vlength) {
				return codeLength;
			}

			subCodeLength += berTag.decode(is);
		}

		if (berTag.equals(org.openmuc.jasn1.ber.types.BerGeneralizedTime.tag)) {
			lastChange = new BerGeneralizedTime();
			subCodeLength += lastChange.decode(is, false);

			if (subCodeLength == vlength) {
				return codeLength;
			}

			subCodeLength += berTag.decode(is);
		}

		if (berTag.equals(PathEntry.sequenceTag)) {
			path = new PathEntry();
			subCodeLength += path.decodeValue(is, false);

			if (subCodeLength == vlength) {
				return codeLength;
			}
		}

		// Reached when a tag read after the mandatory components fits no optional one, or when the
		// content does not end right after a component.
		throw new IOException("Unexpected end of sequence, length tag: " + vlength + ", actual sequence length: " + subCodeLength);
	}

	@Override
	public int encode(OutputStream os) throws IOException {

		return encode(os, true);
	}

	public int encode(OutputStream os, boolean withTag) throws IOException {

		if (encoded != null) {
			for (int i = encoded.length - 1; i >= 0; i--) {
				os.write(encoded[i]);
			}
			if (withTag) {
				return tag.encode(os) + encoded.length;
			}
			return encoded.length;
		}

		int codeLength = 0;
		// Written first so that, in the back-to-front stream, path ends up last as declared.
		if (path != null) {
			codeLength += path.encodeValue(os, true);
		}
		if (lastChange != null) {
			codeLength += lastChange.encode(os, true);
		}
		if (bioReference != null) {
			codeLength += bioReference.encode(os, true);
		}
		codeLength += bioType.encode(os);
		codeLength += templateId.encode(os);
		codeLength += bioFlags.encode(os, true);

		// The length covers only the component bytes written so far, which is why it comes after
		// them and before the tag.
		codeLength += BerLength.encodeLength(os, codeLength);

		if (withTag) {
			codeLength += tag.encode(os);
		}

		return codeLength;
	}

	@Override
	public String toString() {
	    StringBuilder sb = new StringBuilder();
	    appendTo(sb, 0);
	    return sb.toString();
	}

	public void appendTo(StringBuilder sb, int indentLevel) {
	    sb.append("{");
	    sb.append("\n");
	    for (int i1 = 0; i1 < (indentLevel + 1); i1++) {
	        sb.append("\t");
	    }

	    // A missing mandatory field prints a placeholder, while a null optional field is left out
	    // together with its separator.
	    if (bioFlags != null) {
	        sb.append("bioFlags: ")
	                .append(bioFlags);
	    }
	    else {
	        sb.append("bioFlags: <empty-required-field>");
	    }

	    sb.append(",\n");
	    for (int i1 = 0; i1 < (indentLevel + 1); i1++) {
	        sb.append("\t");
	    }

	    if (templateId != null) {
	        sb.append("templateId: ");
	        templateId.appendTo(sb);
	    }
	    else {
	        sb.append("templateId: <empty-required-field>");
	    }

	    sb.append(",\n");
	    for (int i1 = 0; i1 < (indentLevel + 1); i1++) {
	        sb.append("\t");
	    }

	    if (bioType != null) {
	        sb.append("bioType: ");
	        bioType.appendTo(sb, (indentLevel + 1));
	    }
	    else {
	        sb.append("bioType: <empty-required-field>");
	    }

	    if (bioReference != null) {
	        sb.append(",\n");
	        for (int i1 = 0; i1 < (indentLevel + 1); i1++) {
	            sb.append("\t");
	        }

	        sb.append("bioReference: ")
	                .append(bioReference);
	    }

	    if (lastChange != null) {
	        sb.append(",\n");
	        for (int i1 = 0; i1 < (indentLevel + 1); i1++) {
	            sb.append("\t");
	        }

	        sb.append("lastChange: ")
	                .append(lastChange);
	    }

	    if (path != null) {
	        sb.append(",\n");
	        for (int i1 = 0; i1 < (indentLevel + 1); i1++) {
	            sb.append("\t");
	        }

	        sb.append("path: ");
	        path.appendFields(sb, (indentLevel + 1));
	    }

	    sb.append("\n");
	    for (int i1 = 0; i1 < indentLevel; i1++) {
	        sb.append("\t");
	    }
	    sb.append("}");
	}

}
