/*
 * Holds one card entry's certificate and key record, and fetches the certificate from the card on
 * first request. The key record is fixed at construction, and three accessors return that same
 * value. The certificate may start empty; getCertificate then finds this entry's name in the
 * card's authenticator map and asks the card to load the certificate under that name.
 */
package com.dramevik.mdw.security;

import com.dramevik.mdw.card.CardApi;
import com.dramevik.mdw.exception.GenericServiceException;
import com.dramevik.mdw.codec.Maybe;

import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.Map;

public abstract class CertificateEntry {
    private Maybe<X509Certificate> certificate;
    private Maybe<KeyRecordInfo> keyHolder;
    private CardApi smartCard;

    protected CertificateEntry(X509Certificate cert, KeyRecordInfo keyRecord, CardApi cardApi) {
        certificate = Maybe.of(cert);
        keyHolder = Maybe.of(keyRecord);
        smartCard = cardApi;
    }

    /** The same as getKeyHolder. */
    public final Maybe<KeyRecordInfo> getPrivateKey() {
        return getKeyHolder();
    }

    /** The same as getKeyHolder. */
    public final Maybe<KeyRecordInfo> getRecord() {
        return getKeyHolder();
    }

    public final Maybe<KeyRecordInfo> getKeyHolder() {
        return keyHolder;
    }

    /**
     * The loaded certificate is cached, so later calls and hasCertificate see it. If no map value
     * equals this entry, the loop returns get() on the still-empty value and loads nothing.
     */
    public final X509Certificate getCertificate() throws GenericServiceException {
        if (!certificate.isPresent()) {
            Iterator<Map.Entry<String, CertificateEntry>> entryIterator = smartCard.getAuthenticators()
                    .entrySet().iterator();
            Map.Entry<String, CertificateEntry> entry;
            do {
                if (!entryIterator.hasNext()) {
                    return certificate.get();
                }
                entry = entryIterator.next();
            } while (!entry.getValue().equals(this));
            certificate = Maybe.of(smartCard.loadCertificate(entry.getKey()));
        }
        return certificate.get();
    }

    public final boolean hasCertificate() {
        return certificate.isPresent();
    }
}
