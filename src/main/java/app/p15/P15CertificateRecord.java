/*
 * Binds an X.509 certificate to card content and an optional private key record whose ID must
 * match, then maps the certificate record's file access from the content's credentials.
 */
package app.p15;

import access.control.AccessControlMapper;
import app.crypto.keys.CertificateKeyBinding;
import smartcard.content.CardContentManager;

import java.security.cert.X509Certificate;
import java.util.Arrays;

public class P15CertificateRecord extends CertificateKeyBinding {

	public P15ObjectRecord keyRecord;

	public P15CertificateRecord(P15ObjectRecord certificateRecord, X509Certificate certificate, P15PrivateKeyRecord privateKeyRecord, CardContentManager content) {
		super(certificate, privateKeyRecord, content);

		// Check if related private key record is having same ID
		if (null != privateKeyRecord && !Arrays.equals(certificateRecord.getIdentifier(), privateKeyRecord.getP15Id())) {
			// Reached only with a key record whose p15Id differs by content from the certificate's
			// ID: {0x01} against {0x01} passes, {0x02} lands here, and so does a null p15Id
			// against a non-null ID.
			throw new IllegalArgumentException("P15 identifiers mismatch between certificate and private key records");
		}

		// Set certificate data object
		keyRecord = certificateRecord;

		AccessControlMapper.createFileAcrMap(certificateRecord, content.getCredentials());
	}

}
