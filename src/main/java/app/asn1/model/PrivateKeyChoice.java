/*
 * Holds one private key of six possible kinds as a BER CHOICE, with one field per alternative.
 * Decoding reads a single tag and picks the field by it: a universal SEQUENCE selects the RSA
 * form, while context-specific constructed tags 0 to 4 select the EC, DH, DSA, KEA and generic
 * forms. Encoding writes the set alternative and then its one-byte tag, and text output names
 * whichever field is set.
 */
package app.asn1.model;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.jasn1.ber.BerTag;
import org.openmuc.jasn1.ber.types.BerType;

public class PrivateKeyChoice implements Serializable, BerType {

	/**
	 * When set, encode writes these bytes last to first and adds no tag.
	 */
	public byte[] encoded = null;

	public PrivateRsaKeyObject rsaKey = null;

	public PrivateEcKeyObject ecKey = null;

	public PrivateDhKeyObject dhKey = null;

	public PrivateDsaKeyObject dsaKey = null;

	public PrivateKeaKeyObject keaKey = null;

	public GenericKeyObject genericKey = null;

	public PrivateKeyChoice() {
	}

	/**
	 * Returns bytes consumed, counting the tag read here plus what the chosen alternative reads
	 * after it.
	 */
	public int decodeChoice(InputStream is, BerTag berTag) throws IOException {

		int length = 0;
		BerTag passedTag = new BerTag();

		length += passedTag.decode(is);

		if (passedTag.equals(PrivateRsaKeyObject.sequenceTag)) {

			rsaKey = new PrivateRsaKeyObject();
			// The tag is already consumed, so the RSA object is told not to read it again.
			length += rsaKey.decodeContent(is, false);
			return length;
		}

		// Class 128 is context-specific and 32 is constructed, so tag number 0 here is the byte
		// 0xA0 that encode writes for ecKey.
		if (passedTag.equals(128, 32, 0)) {

			ecKey = new PrivateEcKeyObject();
			length += ecKey.decodeSequence(is, false);
			return length;
		}

		if (passedTag.equals(128, 32, 1)) {

			dhKey = new PrivateDhKeyObject();
			length += dhKey.decodeContent(is, false);
			return length;
		}

		if (passedTag.equals(128, 32, 2)) {

			dsaKey = new PrivateDsaKeyObject();
			length += dsaKey.decodeBody(is, false);
			return length;
		}

		if (passedTag.equals(128, 32, 3)) {

			keaKey = new PrivateKeaKeyObject();
			length += keaKey.decodeSequence(is, false);
			return length;
		}

		if (passedTag.equals(128, 32, 4)) {

			genericKey = new GenericKeyObject();
			length += genericKey.decodeContent(is, false);
			return length;
		}

		// Only the first matching alternative is filled; an unmatched tag leaves every field null.
		throw new java.io.IOException("Error decoding CHOICE: Tag " + passedTag + " matched to no item.");
	}

	public PrivateDhKeyObject getDhKey() {
		return dhKey;
	}

	public void appendTo(StringBuilder sb, int indentLevel) {

		if (rsaKey != null) {
			sb.append("privateRSAKey: ");
			rsaKey.appendTo(sb, indentLevel + 1);
		}

		else if (ecKey != null) {
			sb.append("privateECKey: ");
			ecKey.appendTo(sb, indentLevel + 1);
		}

		else if (dhKey != null) {
			sb.append("privateDHKey: ");
			dhKey.appendTo(sb, indentLevel + 1);
		}

		else if (dsaKey != null) {
			sb.append("privateDSAKey: ");
			dsaKey.appendTo(sb, indentLevel + 1);
		}

		else if (keaKey != null) {
			sb.append("privateKEAKey: ");
			keaKey.appendTo(sb, indentLevel + 1);
		}

		else if (genericKey != null) {
			sb.append("genericPrivateKey: ");
			genericKey.appendTo(sb, indentLevel + 1);
		}

		else {
			sb.append("<none>");
		}
	}

	public PrivateEcKeyObject getEcKey() {
		return ecKey;
	}

	public PrivateRsaKeyObject getRsaKey() {
		return rsaKey;
	}

	public int decode(InputStream is) throws IOException {
		return decodeChoice(is, null);
	}

	public int encode(OutputStream os) throws IOException {

		if (encoded != null) {
			for (int i = encoded.length - 1; i >= 0; i--) {
				os.write(encoded[i]);
			}
			return encoded.length;
		}

		int codeLength = 0;

		// Fields are checked in the order generic, KEA, DSA, DH, EC, RSA and only the first
		// non-null one is written.
		if (genericKey != null) {
			codeLength += genericKey.encodeContent(os, false);
			// The tag byte follows the body because output is built back to front; 0xA4 is 0x80
			// context-specific plus 0x20 constructed plus number 4, the tag decodeChoice maps to
			// genericKey.
			os.write(0xA4);
			// The tag byte written directly is added to the count by hand.
			codeLength += 1;
			return codeLength;
		}

		if (keaKey != null) {
			codeLength += keaKey.encodeSequence(os, false);
			os.write(0xA3);
			codeLength += 1;
			return codeLength;
		}

		if (dsaKey != null) {
			codeLength += dsaKey.encodeBody(os, false);
			os.write(0xA2);
			codeLength += 1;
			return codeLength;
		}

		if (dhKey != null) {
			codeLength += dhKey.encodeContent(os, false);
			os.write(0xA1);
			codeLength += 1;
			return codeLength;
		}

		if (ecKey != null) {
			codeLength += ecKey.encodeSequence(os, false);
			os.write(0xA0);
			codeLength += 1;
			return codeLength;
		}

		if (rsaKey != null) {
			// RSA is the one alternative that writes its own universal tag, matching the SEQUENCE
			// tag decodeChoice expects for it.
			codeLength += rsaKey.encodeContent(os, true);
			return codeLength;
		}

		// Reached when every field is null and no cached encoding exists.
		throw new java.io.IOException("Error encoding CHOICE: No element of CHOICE was selected.");
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendTo(sb, 0);
		return sb.toString();
	}
}
