/*
 * Decodes and encodes a BER SEQUENCE of two INTEGERs, modulus then public exponent, both required.
 * Decoding requires the universal INTEGER tag on each and requires the pair to fill the declared
 * length. Encoding writes the exponent before the modulus, then length and tag, so the stream is
 * filled back to front.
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

public final class RsaPublicKey implements Serializable, BerType {

	public static final BerTag sequenceTag = new BerTag(BerTag.UNIVERSAL_CLASS, BerTag.CONSTRUCTED, 16);

	private byte[] raw = null;

	private BerInteger modulus = null ;
	private BerInteger publicExponent = null ;

	public final int decodeSequence(InputStream is, boolean withTag) throws IOException {
		int codeLength = 0;
		int subCodeLength = 0;
		BerTag berTag = new BerTag();
		// withTag true means the universal SEQUENCE tag is still in the stream and is read and
		// checked here.
		if (withTag) {
			codeLength += sequenceTag.decodeAndCheck(is);
		}
		
		BerLength length = new BerLength();
		codeLength += length.decode(is);
		int totalLength = length.val;
		codeLength += totalLength;
		
		subCodeLength += berTag.decode(is);
		// A missing or differently tagged modulus is rejected at once, since the field is
		// mandatory.
		if (!berTag.equals(BerInteger.tag)) {
			throw new IOException("Tag does not match the mandatory sequence"
					+ " element tag.");
		}
		modulus = new BerInteger();
		subCodeLength += modulus.decode(is, false);

		subCodeLength += berTag.decode(is);
		if (berTag.equals(BerInteger.tag)) {
			publicExponent = new BerInteger();
			subCodeLength += publicExponent.decode(is, false);
			// The exponent must end the content exactly; a wrong tag, or a byte count that differs
			// from the declared length, falls to the exception.
			if (subCodeLength == totalLength) {
				return codeLength;
			}
		}

		throw new IOException("Unexpected end of sequence, length tag: "
				+ totalLength + ", actual sequence length: " + subCodeLength);
	}

	public final int encodeSequence(OutputStream os, boolean withTag) throws IOException {
		int codeLength = 0;
		// Both fields must be set before encoding; each is written with the tag flag on, the
		// counterpart of decoding it with the flag off after the tag check.
		codeLength += publicExponent.encode(os, true);
		codeLength += modulus.encode(os, true);

		codeLength += BerLength.encodeLength(os, codeLength);
		codeLength += sequenceTag.encode(os);
		return codeLength;
	}

	public final BerInteger getModulus() {
		return modulus;
	}

	public final void setModulus(BerInteger modulus) {
		this.modulus = modulus;
	}

	public final BerInteger getPublicExponent() {
		return publicExponent;
	}

	public final void setPublicExponent(BerInteger publicExponent) {
		this.publicExponent = publicExponent;
	}

	public final int decode(InputStream is) throws IOException {
		int codeLength = 0;
		codeLength += decodeSequence(is, true);
		return codeLength;
	}

	public final int encode(OutputStream os) throws IOException {
		int codeLength = 0;
		codeLength += encodeSequence(os, true);
		return codeLength;
	}

	public final void appendTo(StringBuilder sb, int depth) {
		sb.append("{");
		sb.append("\n");
		for (int i = 0; i < (depth + 1); i++) {
			sb.append("\t");
		}
		// Unset required fields print a placeholder instead of failing.
		if (modulus != null) {
			sb.append("modulus: ").append(modulus);
		} else {
			sb.append("modulus: <empty-required-field>");
		}
		sb.append(",");
		sb.append("\n");
		for (int i = 0; i < (depth + 1); i++) {
			sb.append("\t");
		}
		if (publicExponent != null) {
			sb.append("publicExponent: ").append(publicExponent);
		} else {
			sb.append("publicExponent: <empty-required-field>");
		}
		sb.append("\n");
		for (int i = 0; i < depth; i++) {
			sb.append("\t");
		}
		sb.append("}");
	}

	public final String toString() {
		StringBuilder sb = new StringBuilder();
		this.appendTo(sb, 0);
		return sb.toString();
	}

}
