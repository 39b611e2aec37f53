/*
 * Encodes and decodes a BER CHOICE among five authentication objects, of which one field is meant
 * to be set. encode picks the first non-null field in the order internal, external, authKey,
 * biometricTemplate, pwd. decodeChoice sets the single field whose tag it reads. The four tagged
 * alternatives replace their body's SEQUENCE tag with [0] to [3], while pwd keeps the universal
 * SEQUENCE tag.
 */
package com.dramevik.mdw.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.openmuc.mdw.jasn1.ber.BerTag;
import org.openmuc.mdw.jasn1.ber.types.BerType;

public final class AuthObjectChoice implements Serializable, BerType {

	private byte[] code = null;

	private PwdObject pwd = null;
	private BiometricTemplateObject biometricTemplate = null;
	private AuthKeyObject authKey = null;
	private ExternalAuthObject external = null;
	private InternalAuthObject internal = null;

	public AuthObjectChoice() {
	}

	@Override
	public int encode(OutputStream reverseOS) throws IOException {

		int codeLength = 0;

		// Each tagged alternative is written without its own SEQUENCE tag and then gets one byte,
		// 0xA0 to 0xA3. These are context-specific, constructed, numbers 0 to 3, which
		// decodeChoice matches as (128, 32, 0) to (128, 32, 3).
		if (internal != null) {

			codeLength += internal.encodeBody(reverseOS, false);

			reverseOS.write(0xA3);
			codeLength += 1;
		} else if (external != null) {

			codeLength += external.encodeBody(reverseOS, false);

			reverseOS.write(0xA2);
			codeLength += 1;
		} else if (authKey != null) {

			codeLength += authKey.encodeBody(reverseOS, false);

			reverseOS.write(0xA1);
			codeLength += 1;
		} else if (biometricTemplate != null) {

			codeLength += biometricTemplate.encodeBody(reverseOS, false);

			reverseOS.write(0xA0);
			codeLength += 1;
		} else if (pwd != null) {

			// pwd carries the universal SEQUENCE tag, which decodeChoice matches against
			// PwdObject.sequenceTag.
			codeLength += pwd.encodeBody(reverseOS, true);

		} else {
			throw new IOException("Error encoding CHOICE: No element of CHOICE was selected.");
		}

		return codeLength;

	}

	@Override
	public int decode(InputStream is) throws IOException {
		return decodeChoice(is, null);
	}

	public int decodeChoice(InputStream is, BerTag berTag) throws IOException {
		int totalLength = 0;
		// the tag is always read from the stream, a passed tag is not used
		berTag = new BerTag();

		totalLength += berTag.decode(is);

		{
			if (berTag.equals(PwdObject.sequenceTag)) {
				pwd = new PwdObject();
				// The tag is already consumed, so each alternative decodes its body with withTag
				// false. The returned count adds the tag bytes read above.
				totalLength += pwd.decodeBody(is, false);
				return totalLength;
			}
			if (berTag.equals(128, 32, 0)) {
				biometricTemplate = new BiometricTemplateObject();
				totalLength += biometricTemplate.decodeBody(is, false);
				return totalLength;
			}
			if (berTag.equals(128, 32, 1)) {
				authKey = new AuthKeyObject();
				totalLength += authKey.decodeBody(is, false);
				return totalLength;
			}
			if (berTag.equals(128, 32, 2)) {
				external = new ExternalAuthObject();
				totalLength += external.decodeBody(is, false);
				return totalLength;
			}
			if (berTag.equals(128, 32, 3)) {
				internal = new InternalAuthObject();
				totalLength += internal.decodeBody(is, false);
				return totalLength;
			}

			throw new IOException("Error decoding CHOICE: Tag " + berTag + " matched to no item.");
		}
	}

	public PwdObject getPwd() {
		return pwd;
	}

	public void appendString(StringBuilder sb, int indentLevel) {
		{
			if (pwd != null) {
				sb.append("pwd: ");

				pwd.appendString(sb, indentLevel + 1);
				return;
			}
		}
		{
			if (biometricTemplate != null) {
				sb.append("biometricTemplate: ");

				biometricTemplate.appendString(sb, indentLevel + 1);
				return;
			}
		}
		{
			if (authKey != null) {
				sb.append("authKey: ");

				authKey.appendString(sb, indentLevel + 1);
				return;
			}
		}
		{
			if (external != null) {
				sb.append("external: ");

				external.appendString(sb, indentLevel + 1);
				return;
			}
		}
		{
			if (internal != null) {
				sb.append("internal: ");

				internal.appendString(sb, indentLevel + 1);
				return;
			}
		}
		sb.append("<none>");
	}

	public BiometricTemplateObject getBiometricTemplate() {
		return biometricTemplate;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		appendString(sb, 0);

		return sb.toString();
	}
}
