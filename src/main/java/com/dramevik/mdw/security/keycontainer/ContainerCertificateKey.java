package com.dramevik.mdw.security.keycontainer;

import com.dramevik.mdw.piv.ProtocolContext;
import com.dramevik.mdw.piv.CertificateContainer;
import com.dramevik.mdw.security.CertificateEntry;
import com.dramevik.mdw.security.KeyRecordInfo;

/**
 * A PIV certificate key.
 */
public final class ContainerCertificateKey extends CertificateEntry {

    private CertificateContainer keyPair;

    /**
     * @param keyPair       key pair and associated certificate
     * @param recordInfo    key record information
     * @param piv           PIV Smartcard object
     */
    public ContainerCertificateKey(final CertificateContainer keyPair, final KeyRecordInfo recordInfo, ProtocolContext piv) {
        // A pair without a certificate is accepted; the entry is then built with a null X.509
        // certificate.
        super(
                (keyPair.getCertificate() == null) ? null : keyPair.getCertificate().getX509Certificate(),
                recordInfo,
                piv
        );
        // The pair is kept as given so getKeyPair returns the same object the caller passed in.
        this.keyPair = keyPair;
    }

    /**
     * Gets the key pair.
     *
     * @return the PIV key pair.
     */
    public final CertificateContainer getKeyPair() {
        return keyPair;
    }
}
