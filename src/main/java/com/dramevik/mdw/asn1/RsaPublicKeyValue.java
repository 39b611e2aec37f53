/*
 * Decodes and encodes a CHOICE between a PathOrUrlChoice (indirect) and an RsaPublicKeyChoice
 * wrapped in explicit context tag [0] (direct). decodeChoice either reads the tag itself or takes
 * one that an enclosing CHOICE has already read. It offers that tag to the indirect alternative
 * first and then checks for [0]. encode writes direct with its [0] wrapper, or otherwise indirect.
 * appendTo checks indirect first, while encode checks direct first.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerLength;
import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

/**
 * CHOICE between an indirect reference and a direct key under context tag [0]; after decoding, at
 * most one of the two fields is set.
 */
public final class RsaPublicKeyValue implements Serializable, BerType {

	private byte[] raw = null;

	private PathOrUrlChoice indirect = null ;
	private RsaPublicKeyChoice direct = null ;

	/**
	 * Returns the bytes consumed, or 0 when a tag that was passed in matches no alternative, so an
	 * enclosing CHOICE can try its own items. When the tag is read here, a mismatch throws
	 * instead.
	 */
	public final int decodeChoice(InputStream is, BerTag berTagDecoded) throws IOException {
		int codeLength = 0;
		BerTag berTag = null;
		if (berTagDecoded == null) {
			berTag = new BerTag();
			codeLength += berTag.decode(is);
		}
		else {
			// When the caller passes the tag, it has already counted those bytes, so codeLength
			// starts without them.
			berTag = berTagDecoded;
		}
		
		int bytesDecoded;
		// The indirect alternative is tried first because it reports a non-match as 0 and consumes
		// nothing more when given the tag.
		indirect = new PathOrUrlChoice();
		bytesDecoded = indirect.decodeChoice(is, berTag);
		// Any nonzero result is taken as a match, and it is returned together with any tag bytes
		// counted here.
		if (bytesDecoded != 0) {
			codeLength += bytesDecoded;
			return codeLength;
		}
		// Reset so that a failed attempt does not leave a half-built indirect value behind.
		indirect = null;
		
		if (berTag.equals(128, 32, 0)) {
			// explicit tag: skip its length, then decode the inner choice
			codeLength += BerLength.skip(is);
			direct = new RsaPublicKeyChoice();
			// null makes the inner choice read its own tag, so the result counts that tag as well.
			codeLength += direct.decodeChoice(is, null);
			return codeLength;
		}
		
		if (berTagDecoded == null) {
			throw new IOException("Error decoding CHOICE: Tag " + berTag
						+ " matched to no item.");
		}
		// 0 tells an enclosing CHOICE that this type consumed nothing beyond the tag it was given.
		return 0;
	}

	public final PathOrUrlChoice getIndirect() {
		return indirect;
	}

	public final void setDirect(RsaPublicKeyChoice direct) {
		this.direct = direct;
	}

	public final RsaPublicKeyChoice getDirect() {
		return direct;
	}

	public final int decode(InputStream is) throws IOException {
		int codeLength = 0;
		// With null, the tag is read here, so a mismatch throws instead of returning 0.
		codeLength += decodeChoice(is, null);
		
		return codeLength;
	}

	/**
	 * Encoding runs backwards (content, then length, then tag) into a reverse stream, so each
	 * write comes before the bytes that precede it on the wire. 0xA0 is context class,
	 * constructed, tag 0, the same tag the decoder accepts.
	 */
	public final int encode(OutputStream os) throws IOException {
		int codeLength = 0;
		if (direct != null) {
			int sublength = 0;
			sublength += direct.encode(os);
			codeLength += sublength;
			// Example: a 140-byte inner encoding gets the long-form length 0x81 0x8C (2 bytes)
			// plus the tag byte 0xA0, so 143 is returned.
			codeLength += BerLength.encodeLength(os, sublength);
			os.write(0xA0);
			codeLength += 1;
			return codeLength;
		}
		
		if (indirect != null) {
			codeLength += indirect.encode(os);
			return codeLength;
		}
		
		throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
	}

	public final void appendTo(StringBuilder sb, int depth) {
		if (indirect != null) {
			sb.append("indirect: ");
			indirect.appendTo(sb, depth + 1);
			return;
		}
		
		if (direct != null) {
			sb.append("direct: ");
			direct.appendTo(sb, depth + 1);
			return;
		}

		sb.append("<none>");
	}

	public final String toString() {
		StringBuilder sb = new StringBuilder();
		this.appendTo(sb, 0);
		return sb.toString();
	}

}
