/*
 * Decodes and encodes a BER SEQUENCE of three required INTEGERs p, g and q, followed by optional j
 * and validationParams, and renders it as indented text. decodeWith insists on the INTEGER tag for
 * each of the first three, then reads further tags only while the declared length is not used up.
 * encodeWith writes the fields last to first and the length before the tag, as a back-to-front
 * stream requires. When code is set, it replays code in reverse instead.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * Ordered values
 * SEQUENCE
 * {
 *     p                	INTEGER,
 *     g                	INTEGER,
 *     q                	INTEGER,
 *     j                	INTEGER OPTIONAL,
 *     validationParams	SeedAndCounter OPTIONAL
 * }
 */
public class DomainParams implements  Serializable, BerType {
	public static final BerTag sequenceTag = new BerTag(0, 32, 16);

	/**
	 * Pre-encoded content bytes that encodeWith replays in reverse instead of the fields.
	 */
	public byte[] code = null;

	public BerInteger p = null;
	public BerInteger g = null;
	public BerInteger q = null;
	public BerInteger j = null;
	public SeedAndCounter validationParams = null;

	public int decodeWith(InputStream is, boolean explicit) throws IOException {

		int codeLength = 0;
		BerTag berTag = new BerTag();

		if (explicit) {
			codeLength += sequenceTag.decodeAndCheck(is);
		}

		BerLength berLength = new BerLength();
		codeLength += berLength.decode(is);
		// End offset of the sequence, in the same count as codeLength; decoding must land on it
		// exactly.
		int sequenceLength = codeLength + berLength.val;

		// No zero-length shortcut comes before this read: p is required, so a tag is always
		// expected.
		codeLength += berTag.decode(is);

		if (!berTag.equals(BerInteger.tag)) {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		this.p = new BerInteger();
		codeLength += this.p.decode(is, false);

		codeLength += berTag.decode(is);

		if (!berTag.equals(BerInteger.tag)) {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		this.g = new BerInteger();
		codeLength += this.g.decode(is, false);

		codeLength += berTag.decode(is);

		if (!berTag.equals(BerInteger.tag)) {
			throw new IOException("Tag does not match the mandatory sequence element tag.");
		}

		this.q = new BerInteger();
		codeLength += this.q.decode(is, false);

		// An exact end after q means j and validationParams are both absent.
		if (codeLength == sequenceLength) {
			return codeLength;
		}
		codeLength += berTag.decode(is);
		if (berTag.equals(BerInteger.tag)) {
			this.j = new BerInteger();
			codeLength += this.j.decode(is, false);

			if (codeLength == sequenceLength) {
				return codeLength;
			}
			else {
				codeLength += berTag.decode(is);
			}
		}
		// Reached with the tag after j, or with the tag after q when j is absent; the tag is
		// already consumed, so only the content is decoded.
		if (berTag.equals(SeedAndCounter.sequenceTag)) {
			this.validationParams = new SeedAndCounter();
			codeLength += this.validationParams.decodeContent(is, false);

			if (codeLength == sequenceLength) {
				return codeLength;
			}
		}

		// Thrown when an extra tag is neither INTEGER nor SEQUENCE, or when the fields overrun or
		// fall short of the declared length.
		throw new IOException("Unexpected end of sequence, length tag: " + berLength.val + ", actual sequence length: " + (codeLength + berLength.val - sequenceLength));
	}

	public int encodeWith(OutputStream os, boolean explicit) throws IOException {

		if (this.code != null) {
			for (int i = this.code.length - 1; i >= 0; i--) {
				os.write(this.code[i]);
			}

			if (explicit) {
				return sequenceTag.encode(os) + this.code.length;
			}
			else {
				return this.code.length;
			}
		}

		int codeLength = 0;
		// Optional fields come first because writing runs from the end of the sequence backwards.
		if (this.validationParams != null) {
			codeLength += this.validationParams.encodeContent(os, true);
		}
		if (this.j != null) {
			codeLength += this.j.encode(os, true);
		}

		// Java evaluates these operands left to right, so q is written before g and g before p,
		// leaving p first on the wire; p, g and q must all be non-null here.
		codeLength += this.q.encode(os, true) + this.g.encode(os, true) + this.p.encode(os, true);
		codeLength += BerLength.encodeLength(os, codeLength);

		if (explicit) {
			codeLength += sequenceTag.encode(os);
		}

		return codeLength;
	}

	public BerInteger getP() {
		return this.p;
	}

	public void appendTo(StringBuilder domainParamsSb, int depth) {
		domainParamsSb.append("{");
		domainParamsSb.append("\n");

		// Required fields always print, with a placeholder when null; optional ones print only
		// when set, each preceded by a comma and a newline.
		int i;
		for (i = 0; i < depth + 1; ++i) {
			domainParamsSb.append("\t");
		}

		if (this.p != null) {
			domainParamsSb.append("p: ").append(this.p);
		}
		else {
			domainParamsSb.append("p: <empty-required-field>");
		}

		domainParamsSb.append(",\n");

		for (i = 0; i < depth + 1; ++i) {
			domainParamsSb.append("\t");
		}

		if (this.g != null) {
			domainParamsSb.append("g: ").append(this.g);
		}
		else {
			domainParamsSb.append("g: <empty-required-field>");
		}

		domainParamsSb.append(",\n");

		for (i = 0; i < depth + 1; ++i) {
			domainParamsSb.append("\t");
		}

		if (this.q != null) {
			domainParamsSb.append("q: ").append(this.q);
		}
		else {
			domainParamsSb.append("q: <empty-required-field>");
		}

		if (this.j != null) {
			domainParamsSb.append(",\n");

			for (i = 0; i < depth + 1; ++i) {
				domainParamsSb.append("\t");
			}

			domainParamsSb.append("j: ").append(this.j);
		}

		if (this.validationParams != null) {
			domainParamsSb.append(",\n");

			for (i = 0; i < depth + 1; ++i) {
				domainParamsSb.append("\t");
			}

			domainParamsSb.append("validationParams: ");
			this.validationParams.appendTo(domainParamsSb, depth + 1);
		}

		domainParamsSb.append("\n");

		for (i = 0; i < depth; ++i) {
			domainParamsSb.append("\t");
		}

		domainParamsSb.append("}");
	}

	@Override
	public int decode(InputStream is) throws IOException {
		return this.decodeWith(is, true);
	}

	@Override
	public int encode(OutputStream os) throws IOException {
		return this.encodeWith(os, true);
	}

	@Override
	public String toString() {
		final StringBuilder ret = new StringBuilder();
		this.appendTo(ret, 0);

		return ret.toString();
	}
}
