/*
 * Holds a CHOICE of nine alternatives, each wrapped in an explicit context-specific constructed
 * tag [0] to [8], and encodes, decodes or prints whichever one is set. encode picks one non-null
 * field and writes its full encoding, then the wrapper's length and tag byte, back to front.
 * decodeChoice reads the wrapper tag, skips the wrapper length and hands the rest of the stream to
 * the matching field type. appendTo prints the field name followed by that field's own rendering.
 * When code is set, it is replayed in reverse instead of any field.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerLength;
import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

/**
 * CHOICE, every alternative explicitly tagged:
 * {
 * 		privateKeys		[0],
 * 		publicKeys		[1],
 * 		trustedPublicKeys	[2],
 * 		secretKeys		[3],
 * 		certificates		[4],
 * 		trustedCertificates	[5],
 * 		usefulCertificates	[6],
 * 	 	dataContainerObjects	[7],
 * 		authObjects		[8]
 * }
 */
public class DataChoice implements  Serializable, BerType {

	/**
	 * Pre-encoded bytes that encode writes in reverse in place of any field; nothing is added
	 * around them, so they must already include the wrapper tag and length.
	 */
	public byte[] code = null;

	public SubObjectTemplate privateKeys = null; // [0] (CHOICE)
	public BioRecordExtension publicKeys = null; // [1]
	public BioRecordExtension trustedPublicKeys = null; // [2]
	public KeyEntry secretKeys = null; // [3]
	public CertificateChoiceValue certificates = null; // [4]
	public CertificateChoiceValue trustedCertificates = null; // [5]
	public CertificateChoiceValue usefulCertificates = null; // [6]
	public EyeRecordVariant dataContainerObjects = null; // [7] (CHOICE)
	public DerivedSubType authObjects = null; // [8]

	@Override
	public int encode(OutputStream os) throws IOException {

		if (code != null) {
			for (int i = code.length - 1; i >= 0; i--) {
				os.write(code[i]);
			}
			return code.length;
		}

		int codeLength = 0;
		// Fields are tried from [8] down to [0], and only the first non-null one is written, so
		// setting more than one field encodes only the highest-numbered.
		if (this.authObjects != null) {
			codeLength += this.authObjects.encode(os);
			// The inner encode result counts its own tag and length, so the wrapper length covers
			// the whole inner encoding; e.g. 10 inner bytes give length byte 0x0A, then the tag
			// byte, for a return of 12.
			codeLength += BerLength.encodeLength(os, codeLength);
			// 0xA8 is context-specific (0x80) plus constructed (0x20) plus number 8; the branches
			// below use 0xA7 down to 0xA0 for [7] to [0].
			os.write(168);
			codeLength += 1;
			return codeLength;
		}
		else if (this.dataContainerObjects != null) {
			codeLength += this.dataContainerObjects.encode(os);
			codeLength += BerLength.encodeLength(os, codeLength);
			os.write(167);
			codeLength += 1;
			return codeLength;
		}
		else if (this.usefulCertificates != null) {
			codeLength += this.usefulCertificates.encode(os);
			codeLength += BerLength.encodeLength(os, codeLength);
			os.write(166);
			codeLength += 1;
			return codeLength;
		}
		else if (this.trustedCertificates != null) {
			codeLength += this.trustedCertificates.encode(os);
			codeLength += BerLength.encodeLength(os, codeLength);
			os.write(165);
			codeLength += 1;
			return codeLength;
		}
		else if (this.certificates != null) {
			codeLength += this.certificates.encode(os);
			codeLength += BerLength.encodeLength(os, codeLength);
			os.write(164);
			codeLength += 1;
			return codeLength;
		}
		else if (this.secretKeys != null) {
			codeLength += this.secretKeys.encode(os);
			codeLength += BerLength.encodeLength(os, codeLength);
			os.write(163);
			codeLength += 1;
			return codeLength;
		}
		else if (this.trustedPublicKeys != null) {
			codeLength += this.trustedPublicKeys.encode(os);
			codeLength += BerLength.encodeLength(os, codeLength);
			os.write(162);
			codeLength += 1;
			return codeLength;
		}
		else if (this.publicKeys != null) {
			codeLength += this.publicKeys.encode(os);
			codeLength += BerLength.encodeLength(os, codeLength);
			os.write(161);
			codeLength += 1;
			return codeLength;
		}
		else if (this.privateKeys != null) {
			codeLength += this.privateKeys.encode(os);
			codeLength += BerLength.encodeLength(os, codeLength);
			os.write(160);
			codeLength += 1;
			return codeLength;
		}

		// All nine fields are null.
		throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
	}

	/**
	 * The berTag argument is not consulted; matching is done only on the tag just read.
	 */
	public int decodeChoice(InputStream is, BerTag berTag) throws IOException {

		int codeLength = 0;
		// The tag is always read from the stream
		BerTag passedTag = new BerTag();
		codeLength += passedTag.decode(is);

		// Each branch sets exactly one field and returns, so a decoded object has at most one
		// alternative filled.
		if (passedTag.equals(128, 32, 0)) { // CONTEXT(0), CONSTRUCTED
			// The wrapper length is consumed without being compared to what the inner value reads;
			// the returned count is the tag bytes plus the length bytes plus whatever the inner
			// decoder reports.
			codeLength += BerLength.skip(is);
			this.privateKeys = new SubObjectTemplate();
			codeLength += this.privateKeys.decodeValue(is, null);
			return codeLength;
		}
		if (passedTag.equals(128, 32, 1)) { // CONTEXT(1), CONSTRUCTED
			codeLength += BerLength.skip(is);
			this.publicKeys = new BioRecordExtension();
			codeLength += this.publicKeys.decodeChoice(is, null);
			return codeLength;
		}
		if (passedTag.equals(128, 32, 2)) { // CONTEXT(2), CONSTRUCTED
			codeLength += BerLength.skip(is);
			this.trustedPublicKeys = new BioRecordExtension();
			codeLength += this.trustedPublicKeys.decodeChoice(is, null);
			return codeLength;
		}
		if (passedTag.equals(128, 32, 3)) { // CONTEXT(3), CONSTRUCTED
			codeLength += BerLength.skip(is);
			this.secretKeys = new KeyEntry();
			codeLength += this.secretKeys.decodeChoice(is, null);
			return codeLength;
		}
		if (passedTag.equals(128, 32, 4)) { // CONTEXT(4), CONSTRUCTED
			codeLength += BerLength.skip(is);
			this.certificates = new CertificateChoiceValue();
			codeLength += this.certificates.decodeValue(is, null);
			return codeLength;
		}
		if (passedTag.equals(128, 32, 5)) { // CONTEXT(5), CONSTRUCTED
			codeLength += BerLength.skip(is);
			this.trustedCertificates = new CertificateChoiceValue();
			codeLength += this.trustedCertificates.decodeValue(is, null);
			return codeLength;
		}
		if (passedTag.equals(128, 32, 6)) { // CONTEXT(6), CONSTRUCTED
			codeLength += BerLength.skip(is);
			this.usefulCertificates = new CertificateChoiceValue();
			codeLength += this.usefulCertificates.decodeValue(is, null);
			return codeLength;
		}
		if (passedTag.equals(128, 32, 7)) { // CONTEXT(7), CONSTRUCTED
			codeLength += BerLength.skip(is);
			this.dataContainerObjects = new EyeRecordVariant();
			codeLength += this.dataContainerObjects.decodeChoice(is, null);
			return codeLength;
		}
		if (passedTag.equals(128, 32, 8)) { // CONTEXT(8), CONSTRUCTED
			codeLength += BerLength.skip(is);
			this.authObjects = new DerivedSubType();
			codeLength += this.authObjects.decodeChoice(is, null);
			return codeLength;
		}

		// Any tag other than constructed context [0] to [8], including a primitive context tag,
		// ends decoding here, with the stream already past that tag.
		throw new IOException("Error decoding CHOICE: Tag " + passedTag + " matched to no item.");
	}

	/**
	 * Checks from [0] upward, the opposite order to encode, and prints only the first non-null
	 * field; the depth passed on is one deeper for the field's nested lines.
	 */
	public void appendTo(StringBuilder dataChoiceSb, int depth) {
		if (this.privateKeys != null) {
			dataChoiceSb.append("privateKeys: ");
			this.privateKeys.appendTo(dataChoiceSb, depth + 1);
			return;
		}
		if (this.publicKeys != null) {
			dataChoiceSb.append("publicKeys: ");
			this.publicKeys.appendValue(dataChoiceSb, depth + 1);
			return;
		}
		if (this.trustedPublicKeys != null) {
			dataChoiceSb.append("trustedPublicKeys: ");
			this.trustedPublicKeys.appendValue(dataChoiceSb, depth + 1);
			return;
		}
		if (this.secretKeys != null) {
			dataChoiceSb.append("secretKeys: ");
			this.secretKeys.appendTo(dataChoiceSb, depth + 1);
			return;
		}
		if (this.certificates != null) {
			dataChoiceSb.append("certificates: ");
			this.certificates.appendTo(dataChoiceSb, depth + 1);
			return;
		}
		if (this.trustedCertificates != null) {
			dataChoiceSb.append("trustedCertificates: ");
			this.trustedCertificates.appendTo(dataChoiceSb, depth + 1);
			return;
		}
		if (this.usefulCertificates != null) {
			dataChoiceSb.append("usefulCertificates: ");
			this.usefulCertificates.appendTo(dataChoiceSb, depth + 1);
			return;
		}
		if (this.dataContainerObjects != null) {
			dataChoiceSb.append("dataContainerObjects: ");
			this.dataContainerObjects.appendTo(dataChoiceSb, depth + 1);
			return;
		}
		if (this.authObjects != null) {
			dataChoiceSb.append("authObjects: ");
			this.authObjects.appendTo(dataChoiceSb, depth + 1);
			return;
		}
		// Printed when no alternative is set.
		dataChoiceSb.append("<none>");
	}

	@Override
	public int decode(InputStream is) throws IOException {
		// The null argument has no effect on decodeChoice.
		return this.decodeChoice(is, null);
	}

	@Override
	public String toString() {
		final StringBuilder ret = new StringBuilder();
		this.appendTo(ret, 0);
		return ret.toString();
	}
}
