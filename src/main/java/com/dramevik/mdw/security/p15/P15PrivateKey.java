package com.dramevik.mdw.security.p15;

import com.dramevik.mdw.acr.AccessControlMaps;
import com.dramevik.mdw.acr.FileCommandType;
import com.dramevik.mdw.credential.Credential;
import com.dramevik.mdw.pkcs15.card.AbstractPkcs15Card;
import com.dramevik.mdw.security.CertificateEntry;

import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

/**
 * Certificate entry bound to a PKCS#15 key container
 */
public final class P15PrivateKey extends CertificateEntry {

    private P15KeyContainer container;
    private Map<FileCommandType, Set<Credential>> accessRules;

    /**
     * The certificate and the private key record must carry the same P15 id. A null record skips
     * that check, but a null container or card throws a NullPointerException.
     */
    public P15PrivateKey(P15KeyContainer container, X509Certificate certificate, P15PrivateKeyRecord privKeyRecord, AbstractPkcs15Card card) {
        super(certificate, privKeyRecord, card);
        if (privKeyRecord != null && !Arrays.equals(container.getIdentifier(), privKeyRecord.getP15Id())) {
            throw new IllegalArgumentException("P15 identifiers mismatch between certificate and private key records");
        }
        this.container = container;
        // The rules are resolved once at construction, so later changes to the card's file ACR map
        // are not seen here.
        this.accessRules = AccessControlMaps.buildFileAcrMap(container, card.getCredentials());
    }

    /**
     * Get the access rules per file command type
     *
     * @return copy of the {@link FileCommandType}: {@link Credential} map
     */
    public final Map<FileCommandType, Set<Credential>> getAccessRules() {
        // Returns a copy so callers cannot change the stored rules, but the credential sets inside
        // are shared.
        return new EnumMap<>(this.accessRules);
    }

    /** @return P15Id of the record associated with this object */
    public final byte[] getIdentifier() {
        return this.container.getIdentifier();
    }

    public final P15KeyContainer getContainer() {
        return container;
    }

}
