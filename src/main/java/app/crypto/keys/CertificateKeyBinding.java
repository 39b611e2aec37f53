/*
 * Abstract base pairing a signing X.509 certificate with the KeyRecord of its signer; the
 * constructor hands both to NullableBox.of.
 */
package app.crypto.keys;

import app.card.aid.CardSession;
import app.crypto.util.NullableBox;

import java.security.cert.X509Certificate;

public abstract class CertificateKeyBinding {
    public CertificateKeyBinding(
        X509Certificate signingCert, KeyRecord signerKeyPair, CardSession cardSession
    ) {
        NullableBox.of(signingCert);
        NullableBox.of(signerKeyPair);
    }
}
