/*
 * Represents a BER CHOICE with nine alternatives, each wrapped in an explicit constructed context
 * tag [0] through [8], and converts it to and from bytes. decodeChoice reads one tag, picks the
 * matching alternative, discards the wrapper length and lets that alternative decode its inner
 * content; the chosen field is the only one it sets. encode checks the fields from [8] down to [0]
 * and writes the first non-null one, then its length and wrapper tag, relying on an output stream
 * that prepends each write. appendTo prints the first non-null field in declaration order, or a
 * marker when none is set.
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
 * The fields have getters but no setters, so in this class a value is only ever given to them by
 * decodeChoice.
 */
public final class ObjectDirectoryChoice implements Serializable, BerType {

	private PwdLengthRange privateKeys;
	public final PwdLengthRange getPrivateKeys() { return privateKeys; };

	private PwdStateInfo publicKeys;
	public final PwdStateInfo getPublicKeys() { return publicKeys; };

	private PwdStateInfo trustedPublicKeys;
	public final PwdStateInfo getTrustedPublicKeys() { return trustedPublicKeys; };

	private PwdMaskInfo secretKeys;
	public final PwdMaskInfo getSecretKeys() { return secretKeys; };

	private PwdRetryInfo certificates;
	public final PwdRetryInfo getCertificates() { return certificates; };

	private PwdRetryInfo trustedCertificates;
	public final PwdRetryInfo getTrustedCertificates() { return trustedCertificates; };

	private PwdRetryInfo usefulCertificates;
	public final PwdRetryInfo getUsefulCertificates() { return usefulCertificates; };

	private PwdTypeCode dataContainerObjects;
	public final PwdTypeCode getDataContainerObjects() { return dataContainerObjects; };

	private PwdFlagsBits authObjects;
	public final PwdFlagsBits getAuthObjects() { return authObjects; };

	/**
	 * Checks fields from privateKeys down to authObjects and prints only the first non-null one,
	 * returning at once; with no field set it appends a placeholder instead of failing.
	 */
	public final void appendTo(StringBuilder bld, int level) {
		if (this.privateKeys != null) {
			bld.append("privateKeys: ");
			privateKeys.appendTo(bld, level + 1);
			return;
		}
		if (this.publicKeys != null) {
			bld.append("publicKeys: ");
			publicKeys.appendTo(bld, level + 1);
			return;
		}
		if (this.trustedPublicKeys != null) {
			bld.append("trustedPublicKeys: ");
			trustedPublicKeys.appendTo(bld, level + 1);
			return;
		}
		if (this.secretKeys != null) {
			bld.append("secretKeys: ");
			secretKeys.appendTo(bld, level + 1);
			return;
		}
		if (this.certificates != null) {
			bld.append("certificates: ");
			certificates.appendTo(bld, level + 1);
			return;
		}
		if (this.trustedCertificates != null) {
			bld.append("trustedCertificates: ");
			trustedCertificates.appendTo(bld, level + 1);
			return;
		}
		if (this.usefulCertificates != null) {
			bld.append("usefulCertificates: ");
			usefulCertificates.appendTo(bld, level + 1);
			return;
		}
		if (this.dataContainerObjects != null) {
			bld.append("dataContainerObjects: ");
			dataContainerObjects.appendTo(bld, level + 1);
			return;
		}
		if (this.authObjects != null) {
			bld.append("authObjects: ");
			authObjects.appendTo(bld, level + 1);
			return;
		}
		bld.append("<none>");
	}
	public ObjectDirectoryChoice() { }

	private byte[] code = null;

	// Field encoding/decoding methods (CHOICE):

	public final int decodeChoice(InputStream is, BerTag berTag) throws IOException {

		int totalLength = 0;

		// decode tag and store it in berTag (again)

		berTag = new BerTag();

		// The berTag argument is replaced by a fresh tag read from the stream, so callers may pass
		// null, as decode does; the tag bytes count in the returned total.
		totalLength += berTag.decode(is);

		int codeLength;

		// Wrapper tags are context class, constructed, numbers 0 to 8; the first byte of each is
		// 0xA0 plus the number, as encode writes.
		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 0)) {

			// decode BerLength and ignore it
			totalLength += BerLength.skip(is);

			// alternative: selected
			privateKeys = new PwdLengthRange();

			// The returned length is wrapper tag bytes plus skipped length bytes plus what the
			// alternative reports consuming; the skipped length is not compared with the inner
			// byte count. Only this alternative uses decodeContent, all others use decodeChoice.
			codeLength = privateKeys.decodeContent(is, null);
			return totalLength + codeLength;

		}

		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 1)) {

			// decode BerLength and ignore it
			totalLength += BerLength.skip(is);

			// alternative: selected
			publicKeys = new PwdStateInfo();

			codeLength = publicKeys.decodeChoice(is, null);
			return totalLength + codeLength;

		}

		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 2)) {

			// decode BerLength and ignore it
			totalLength += BerLength.skip(is);

			// alternative: selected
			trustedPublicKeys = new PwdStateInfo();

			codeLength = trustedPublicKeys.decodeChoice(is, null);
			return totalLength + codeLength;

		}

		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 3)) {

			// decode BerLength and ignore it
			totalLength += BerLength.skip(is);

			// alternative: selected
			secretKeys = new PwdMaskInfo();

			codeLength = secretKeys.decodeChoice(is, null);
			return totalLength + codeLength;

		}

		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 4)) {

			// decode BerLength and ignore it
			totalLength += BerLength.skip(is);

			// alternative: selected
			certificates = new PwdRetryInfo();

			codeLength = certificates.decodeChoice(is, null);
			return totalLength + codeLength;

		}

		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 5)) {

			// decode BerLength and ignore it
			totalLength += BerLength.skip(is);

			// alternative: selected
			trustedCertificates = new PwdRetryInfo();

			codeLength = trustedCertificates.decodeChoice(is, null);
			return totalLength + codeLength;

		}

		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 6)) {

			// decode BerLength and ignore it
			totalLength += BerLength.skip(is);

			// alternative: selected
			usefulCertificates = new PwdRetryInfo();

			codeLength = usefulCertificates.decodeChoice(is, null);
			return totalLength + codeLength;

		}

		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 7)) {

			// decode BerLength and ignore it
			totalLength += BerLength.skip(is);

			// alternative: selected
			dataContainerObjects = new PwdTypeCode();

			codeLength = dataContainerObjects.decodeChoice(is, null);
			return totalLength + codeLength;

		}

		if (berTag.equals(BerTag.CONTEXT_CLASS, BerTag.CONSTRUCTED, 8)) {

			// decode BerLength and ignore it
			totalLength += BerLength.skip(is);

			// alternative: selected
			authObjects = new PwdFlagsBits();

			codeLength = authObjects.decodeChoice(is, null);
			return totalLength + codeLength;

		}
		// Reached when the tag is none of [0] to [8]; no field is set in that case, and the tag
		// bytes already read stay consumed.
		throw new IOException("Error decoding CHOICE: Tag " + berTag + " matched to no item.");

	}

	@Override
	public final String toString() {
		StringBuilder bld = new StringBuilder();
		appendTo(bld, 0);
		return bld.toString();
	}

	/**
	 * Decode the BER encoded ObjectDirectoryChoice.
	 */
	// no tag: CHOICE
	@Override
	public final int decode(InputStream is) throws IOException {
		return decodeChoice(is, null);
	}

	/**
	 * Encode the ObjectDirectoryChoice with BER encoding.
	 */
	@Override
	public final int encode(OutputStream os) throws IOException {
		// Checks run from [8] down to [0], the reverse of appendTo; if more than one field were
		// set, only the first found here is written and the rest are left out.
		int code = 0;

		if (this.authObjects != null) {
			int codeLength = authObjects.encode(os);
			code += codeLength;
			// codeLength, the inner encoding size, becomes the wrapper length, and the length and
			// tag bytes are then added to code. Example: a 5-byte inner encoding gets one length
			// byte 0x05 and tag 0xA8 (0x80 context class, 0x20 constructed, 8), returning 7.
			code += org.openmuc.mdw.jasn1.ber.BerLength.encodeLength(os, codeLength);
			os.write(0xA8);
			code += 0x01;
			return code;
		}
		if (this.dataContainerObjects != null) {
			int codeLength = dataContainerObjects.encode(os);
			code += codeLength;
			code += org.openmuc.mdw.jasn1.ber.BerLength.encodeLength(os, codeLength);
			os.write(0xA7);
			code += 0x01;
			return code;
		}
		if (this.usefulCertificates != null) {
			int codeLength = usefulCertificates.encode(os);
			code += codeLength;
			code += org.openmuc.mdw.jasn1.ber.BerLength.encodeLength(os, codeLength);
			os.write(0xA6);
			code += 0x01;
			return code;
		}
		if (this.trustedCertificates != null) {
			int codeLength = trustedCertificates.encode(os);
			code += codeLength;
			code += org.openmuc.mdw.jasn1.ber.BerLength.encodeLength(os, codeLength);
			os.write(0xA5);
			code += 0x01;
			return code;
		}
		if (this.certificates != null) {
			int codeLength = certificates.encode(os);
			code += codeLength;
			code += org.openmuc.mdw.jasn1.ber.BerLength.encodeLength(os, codeLength);
			os.write(0xA4);
			code += 0x01;
			return code;
		}
		if (this.secretKeys != null) {
			int codeLength = secretKeys.encode(os);
			code += codeLength;
			code += org.openmuc.mdw.jasn1.ber.BerLength.encodeLength(os, codeLength);
			os.write(0xA3);
			code += 0x01;
			return code;
		}
		if (this.trustedPublicKeys != null) {
			int codeLength = trustedPublicKeys.encode(os);
			code += codeLength;
			code += org.openmuc.mdw.jasn1.ber.BerLength.encodeLength(os, codeLength);
			os.write(0xA2);
			code += 0x01;
			return code;
		}
		if (this.publicKeys != null) {
			int codeLength = publicKeys.encode(os);
			code += codeLength;
			code += org.openmuc.mdw.jasn1.ber.BerLength.encodeLength(os, codeLength);
			os.write(0xA1);
			code += 0x01;
			return code;
		}
		if (this.privateKeys != null) {
			int codeLength = privateKeys.encode(os);
			code += codeLength;
			code += org.openmuc.mdw.jasn1.ber.BerLength.encodeLength(os, codeLength);
			os.write(0xA0);
			code += 0x01;
			return code;
		}
		// Reached when every field is null, as on a freshly constructed instance.
		throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
	}
}
