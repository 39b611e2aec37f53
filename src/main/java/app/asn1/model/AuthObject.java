/*
 * Decodes and encodes a BER SEQUENCE of up to three optional fields (authId, authReference and
 * seIdentifier), and renders it as indented text. decodeWith reads the tag and length, then tests
 * each field's tag in fixed order, reading the next tag only while bytes of the sequence remain.
 * encodeWith writes the fields last to first and the length before the tag, so the bytes come out
 * in order only on a stream that fills from the end. When code holds pre-encoded bytes, they are
 * replayed instead of the fields.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerInteger;
import org.openmuc.jasn1.ber.types.BerOctetString;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * Ordered values
 * SEQUENCE
 * {
 *   authId			Identifier OPTIONAL,
 *   authReference		AlgorithmReference OPTIONAL,
 *   seIdentifier		[0]	 AlgorithmReference OPTIONAL
 * }
 */
public class AuthObject implements Serializable, BerType {
	/**
	 * Universal class, constructed, number 16: the standard BER SEQUENCE tag, byte 0x30.
	 */
	public static final BerTag SEQUENCE_TAG = new BerTag(0, 32, 16);

	/**
	 * Pre-encoded content bytes; when non-null, encodeWith writes them in reverse and ignores the
	 * three fields.
	 */
	public byte[] code = null;

	public Identifier authId = null;
	public AlgorithmReference authReference = null;
	public AlgorithmReference seIdentifier = null;

	public int decodeWith(InputStream is, boolean explicit) throws IOException {
		int codeLength = 0;
		BerTag berTag = new BerTag();

		if (explicit) {
			codeLength += AuthObject.SEQUENCE_TAG.decodeAndCheck(is);
		}

		BerLength berLength = new BerLength();
		codeLength += berLength.decode(is);
		// Offset at which the sequence ends, counted from the same start as codeLength; e.g. a
		// 1-byte explicit tag and length byte 0x05 give codeLength 2 and sequenceLength 7.
		int sequenceLength = codeLength + berLength.val;
		int choiceSelectCodeByteCount;


		// A zero length means every field is absent, so no tag is read.
		if (sequenceLength == codeLength) {
			return codeLength;
		}
		codeLength += berTag.decode(is);

		// Algunos campos son opcionales, si cumple con la condicion de que es del tipo del campo, lo parsea, sino, pasa el puntero hasta que encuentre al siguiente campo
		if (berTag.equals(BerOctetString.tag)) {
			this.authId = new Identifier();
			choiceSelectCodeByteCount = this.authId.decode(is, false);
			codeLength += choiceSelectCodeByteCount;

			if (codeLength == sequenceLength) {
				return codeLength;
			}
			else {
				codeLength += berTag.decode(is);
			}
		}
		if (berTag.equals(BerInteger.tag)) {
			this.authReference = new AlgorithmReference();
			choiceSelectCodeByteCount = this.authReference.decode(is, false);
			codeLength += choiceSelectCodeByteCount;

			if (codeLength == sequenceLength) {
				return codeLength;
			}
			else {
				codeLength += berTag.decode(is);
			}
		}
		// Context-specific, primitive, number 0: the [0] tag of seIdentifier, written as byte 0x80
		// when encoding.
		if (berTag.equals(128, 0, 0)) {
			this.seIdentifier = new AlgorithmReference();
			choiceSelectCodeByteCount = this.seIdentifier.decode(is, false);
			codeLength += choiceSelectCodeByteCount;

			if (codeLength == sequenceLength) {
				return codeLength;
			}
		}

		// Reached when a tag matches no remaining field or the fields do not end exactly at
		// sequenceLength; the last figure works out to codeLength minus the tag and length bytes,
		// i.e. the content bytes actually consumed.
		throw new IOException("Unexpected end of sequence, length tag: " + berLength.val + ", actual sequence length: " + (codeLength + berLength.val - sequenceLength));
	}

	public int encodeWith(OutputStream os, boolean explicit) throws IOException {

		if (this.code != null) {
			for (int i = this.code.length - 1; i >= 0; i--) {
				os.write(this.code[i]);
			}

			if (explicit) {
				return AuthObject.SEQUENCE_TAG.encode(os) + this.code.length;
			}
			else {
				return this.code.length;
			}
		}

		int codeLength = 0;
		// seIdentifier is written first because it is last in the sequence; its value is encoded
		// without a tag, and the 0x80 byte is then added by hand.
		if (this.seIdentifier != null) {
			codeLength += this.seIdentifier.encode(os, false);
			os.write(128);
			codeLength += 1;
		}
		if (this.authReference != null) {
			codeLength += this.authReference.encode(os, true);
		}
		if (this.authId != null) {
			codeLength += this.authId.encode(os, true);
		}

		// The length covers only the field bytes counted so far, which is why it is written after
		// them and before the tag.
		codeLength += BerLength.encodeLength(os, codeLength);

		if (explicit) {
			codeLength += AuthObject.SEQUENCE_TAG.encode(os);
		}

		return codeLength;
	}

	public Identifier getAuthId() {
		return this.authId;
	}

	public void appendTo(StringBuilder authObjectSb, int depth) {
		authObjectSb.append("{");
		// Set to 0 once a field has been printed, so later fields get a leading comma; with no
		// fields the output is an opening brace, a newline and the closing brace.
		short empty = 1;

		if (this.authId != null) {
			empty = 0;
			authObjectSb.append("\n");

			for (int i = 0; i < depth + 1; i++) {
				authObjectSb.append("\t");
			}

			authObjectSb.append("authId: ").append(this.authId);
		}
		if (this.authReference != null) {
			if (empty == 0) {
				authObjectSb.append(",\n");
			}
			empty = 0;

			for (int i = 0; i < depth + 1; i++) {
				authObjectSb.append("\t");
			}

			authObjectSb.append("authReference: ").append(this.authReference);
		}
		if (this.seIdentifier != null) {
			if (empty == 0) {
				authObjectSb.append(",\n");
			}
			empty = 0;

			for (int i = 0; i < depth + 1; i++) {
				authObjectSb.append("\t");
			}

			authObjectSb.append("seIdentifier: ").append(this.seIdentifier);
		}

		authObjectSb.append("\n");

		for (int i = 0; i < depth; i++) {
			authObjectSb.append("\t");
		}

		authObjectSb.append("}");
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
