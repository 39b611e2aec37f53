/*
 * Encodes and decodes a BER SEQUENCE holding an RsaPublicKeyValue choice, an INTEGER modulusLength
 * and an optional ParamsOrRefChoice. Decoding reads the elements in that order and stops early if
 * the declared length is used up before the optional part. Encoding writes them in reverse, then
 * the length and the SEQUENCE tag, for a stream that prepends bytes. Neither direction consults
 * its withTag flag.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerInteger;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class KeyValue implements Serializable, BerType {

    /**
     * Universal constructed tag 16 (SEQUENCE).
     */
    private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

    private byte[] encoded = null;
    private RsaPublicKeyValue value = null;
    private BerInteger modulusLength = null;
    private ParamsOrRefChoice keyInfo = null; // optional

    // The SEQUENCE tag is always decoded, whatever withTag says.
    public final int decodeContents(InputStream iStream, boolean withTag) throws IOException {

        int codeLength = 0;
        BerLength length = new BerLength();
        BerTag berTag = new BerTag();
        codeLength += sequenceTag.decodeAndCheck(iStream);

        codeLength += length.decode(iStream);
        // totalLength counts header plus contents. For example, a 2-byte header with length 20
        // gives 22, and every codeLength comparison below uses that scale.
        int totalLength = codeLength + length.val;

        // The header size is kept so the error message can report content bytes only.
        int headerLength = codeLength;
        // The tag that selects the value's alternative is read here and handed to decodeChoice.
        codeLength += berTag.decode(iStream);
        value = new RsaPublicKeyValue();
        codeLength += value.decodeChoice(iStream, berTag);
        codeLength += berTag.decode(iStream);
        // modulusLength must carry the universal INTEGER tag.
        if (!berTag.equals(BerInteger.tag)) {
            throw new IOException("Tag does not match the mandatory sequence element tag.");
        }
        modulusLength = new BerInteger();
        // Passing false is needed because the INTEGER tag was already consumed above.
        codeLength += modulusLength.decode(iStream, false);
        // If the declared length is used up, the optional keyInfo is absent and stays null.
        if (codeLength == totalLength) {
            return codeLength;
        }
        codeLength += berTag.decode(iStream);
        keyInfo = new ParamsOrRefChoice();
        codeLength += keyInfo.decodeChoice(iStream, berTag);

        // A keyInfo that ends short of or beyond the declared length is rejected.
        if (codeLength != totalLength) {
            throw new IOException(
                    "Unexpected end of sequence, length tag: " + length.val + ", actual sequence length: "
                            + (codeLength - headerLength));

        }
        return codeLength;
    }

    
	public final int encodeContents(java.io.OutputStream oStream, boolean withTag) throws IOException {
		// value and modulusLength must be set before encoding, or a NullPointerException follows.
		// keyInfo is written only when present.
		int sum = 0;
		if (keyInfo != null) {
			sum += keyInfo.encode(oStream);
		}
		sum += modulusLength.encode(oStream, true);
		sum += value.encode(oStream);
		// sum covers only the element bytes at this point, which makes it the SEQUENCE length.
		sum += BerLength.encodeLength(oStream, sum);
		sum += sequenceTag.encode(oStream);

		return sum;
	}

	/** The same as getValue. */
	public final RsaPublicKeyValue getKeyValue() {
		return value;
	}

	public final RsaPublicKeyValue getValue() {
		return value;
	}

	public final void setValue(com.dramevik.mdw.asn1.RsaPublicKeyValue value) {
		this.value = value;
	}

	/**
	 * modulusLength is printed through its own toString. keyInfo appears only when set.
	 */
	public final void appendTo(java.lang.StringBuilder sb, int level) {
		sb.append("{");
		sb.append("\n");
		for (int i = 0; i < level + 1; i++) {
			sb.append("\t");
		}
		if (value != null) {
			sb.append("value: ");
			value.appendTo(sb, level + 1);
		} else {
			sb.append("value: <empty-required-field>");
		}
		sb.append(",\n");
		for (int i = 0; i < level + 1; i++) {
			sb.append("\t");
		}
		if (modulusLength != null) {
			sb.append("modulusLength: ").append(modulusLength);
		} else {
			sb.append("modulusLength: <empty-required-field>");
		}
		if (keyInfo != null) {
			sb.append(",\n");
			for (int i = 0; i < level + 1; i++) {
				sb.append("\t");
			}
			sb.append("keyInfo: ");
			keyInfo.appendTo(sb, level + 1);
		}
		sb.append("\n");
		for (int i = 0; i < level; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}

	public final void setModulusLength(org.openmuc.mdw.jasn1.ber.types.BerInteger modulusLength) {
		this.modulusLength = modulusLength;
	}

	public final org.openmuc.mdw.jasn1.ber.types.BerInteger getModulusLength() {
		return modulusLength;
	}

	@Override
	public final int decode(InputStream iStream) throws IOException {
		// The stream must start with the SEQUENCE tag.
		return decodeContents(iStream, true);
	}

	@Override
	public final int encode(OutputStream oStream) throws IOException {
		return encodeContents(oStream, true);
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}

}
