/*
 * Holds a BER SEQUENCE of a mandatory octet-string key identifier followed by a mandatory INTEGER,
 * and converts it to and from bytes. decodeSequence reads the sequence tag and length, then both
 * fields in that order, and requires their byte total to equal the declared length; encodeSequence
 * writes them reversed for a stream that prepends each write. decode and encode delegate to these
 * with the tag included, and appendTo gives an indented text view that marks unset fields.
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

/**
 * Sequence.
 */
public final class KeyReference implements Serializable, BerType {

	/**
	 * BER-TLV tag for the sequence.
	 */
	private static BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	private OctetStringValue keyId;
	public final OctetStringValue getKeyId() { return keyId; };



	public final void setKeyId(OctetStringValue keyId) {
		this.keyId = keyId;
	}



	private BerInteger keySpec;
	public final BerInteger getKeySpec() { return keySpec; };



	public final void setKeySpec(BerInteger keySpec) {
		this.keySpec = keySpec;
	}



	private byte[] code = null;

	/**
	 * Decode the BER encoded <code>KeyReference</code> as the sequence of the KeyReference type.
	 * @param is The InputStream to decode from.
	 * @param berTagDecoded ignored; the sequence tag is always read from the stream.
	 */
	public final int decodeSequence(InputStream is, boolean berTagDecoded) throws IOException {

		BerTag berTag = new BerTag();
		int codeLength = 0;
		int totalLength = 0;
		totalLength += sequenceTag.decodeAndCheck(is);

		BerLength length = new BerLength();
		int readLength;
		totalLength += length.decode(is);
		readLength = length.val;

		// The first inner tag must be the octet-string tag; any other tag fails at once, so a
		// successful decode always sets keyId.
		codeLength += berTag.decode(is);
		if (berTag.equals(OctetStringValue.tag)) {
			keyId = new OctetStringValue();

			codeLength += keyId.decode(is, false);
		}
		else {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}
		codeLength += berTag.decode(is);
		// keySpec must carry the universal INTEGER tag and must end the sequence exactly; a
		// missing keySpec, a different tag or trailing bytes all reach the exception.
		if (berTag.equals(BerInteger.tag)) {
			keySpec = new BerInteger();

			codeLength += keySpec.decode(is, false);

			if (codeLength == readLength) {
				return totalLength + codeLength;
			}
		}
		throw new IOException("Unexpected end of sequence, length tag: " + readLength + ", actual sequence length: " + codeLength);
	}

	@Override
	public final int decode(InputStream is) throws IOException {
		return decodeSequence(is, true);
	}

	@Override
	public final int encode(OutputStream os) throws IOException {
		return encodeSequence(os, true);
	}

	/**
	 * Encode the keyReference with BER encoding.
	 */
	public final int encodeSequence(OutputStream os, boolean withTag) throws IOException {
		int code = 0;

		// Both fields are dereferenced without null checks, so both must be set. keySpec is
		// written first so that keyId precedes it in the final byte order; withTag is not
		// consulted and the sequence tag is always written.
		code += keySpec.encode(os, true);
		code += keyId.encode(os, true);
		int codeLength = code;
		code += org.openmuc.mdw.jasn1.ber.BerLength.encodeLength(os, codeLength);
		code += sequenceTag.encode(os);
		return code;
	}

	@Override
	public final String toString() {
		StringBuilder bld = new StringBuilder();
		appendTo(bld, 0);
		return bld.toString();
	}

	public final void appendTo(StringBuilder bld, int level) {
		bld.append("{");
		bld.append("\n");
		for (int i=0; i<=level; i++) {
			bld.append("\t");
		}
		if (this.keyId != null) {
			bld.append("keyId: ").append(this.keyId);
		}
		else {
			bld.append("keyId: <empty-required-field>");
		}
		bld.append(",\n");
		for (int i=0; i<=level; i++) {
			bld.append("\t");
		}
		if (this.keySpec != null) {
			bld.append("keySpec: ").append(this.keySpec);
		}
		else {
			bld.append("keySpec: <empty-required-field>");
		}
		bld.append("\n");
		for (int i=0; i<level; i++) {
			bld.append("\t");
		}
		bld.append("}");
	}
}
