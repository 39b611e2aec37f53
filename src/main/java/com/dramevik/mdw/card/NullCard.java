/*
 * Inert card whose own operations do nothing and return null, false, zero or an empty list, so
 * only inherited behaviour, such as selecting an application by AID, reaches the card. CardScanner
 * wraps a newly connected channel in it to find which known AID the card answers before the real
 * implementation is built.
 */
package com.dramevik.mdw.card;

import com.dramevik.mdw.credential.Credential;
import com.dramevik.mdw.exception.DataException;
import com.dramevik.mdw.exception.FCPException;
import com.dramevik.mdw.exception.GenericServiceException;
import com.dramevik.mdw.security.CertificateEntry;
import com.dramevik.mdw.security.KeyAlgorithm;
import com.dramevik.mdw.security.KeyComponents;
import com.dramevik.mdw.security.KeyRecordInfo;
import com.dramevik.mdw.security.KeyRecordPair;
import com.dramevik.mdw.security.SignatureScheme;
import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.stack.SecureCardStack;

import java.security.Key;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

/**
 * End point smartcard class.
 */
public final class NullCard extends BaseCardCommands {

    /**
     * Constructor.
     *
     * @param channel
     *            the smartcard channel
     */
    public NullCard(SecureCardStack channel) {
        // The channel goes to the base class as given; no chaining or secure messaging is set up
        // here, unlike the main LdsCard constructor.
        super(channel);
    }

    @Override
    public final Credential performOperation(CardOperation op, String data, Credential.CredentialType newData) throws DataException {
        // Null for every operation and credential type, so callers must check the result before
        // using it.
        return null;
    }

    @Override
    public final KeyRecordPair createSecurityObject(String label, KeyAlgorithm cert) throws GenericServiceException {
        return null;
    }

    @Override
    public final KeyRecordInfo createCredential(String alias, KeyComponents keyComponents, Certificate cert) throws GenericServiceException {
        return null;
    }

    @Override
    public final X509Certificate loadCertificate(String certAlias) throws GenericServiceException {
        return null;
    }

    @Override
    public final void discoverContent(boolean discoverAdminAuthenticators) throws GenericServiceException {
    }

    @Override
    public final boolean authenticate(String keyLabel, CertificateEntry authenticatorEntry) throws GenericServiceException {
        return false;
    }

    @Override
    public final boolean openSession(Key mrz) throws GenericServiceException {
        // Reports failure without touching the channel, so no secure messaging session can be set
        // up through this class.
        return false;
    }

    @Override
    protected final List<CommandAPDU> buildDecipherCommands(KeyRecordInfo keyPair, byte[] toCipher, SignatureScheme.PaddingScheme paddingType) throws DataException {
        // A fresh empty list on each call, so no shared instance is handed out.
        return new ArrayList<>();
    }

    @Override
    protected final List<CommandAPDU> buildSignCommands(KeyRecordInfo keyPair, byte[] toCipher,
                                                        SignatureScheme.KeyType keyType, SignatureScheme.HashAlgorithm hash, SignatureScheme.PaddingScheme paddingType, boolean needParse) throws GenericServiceException {
        return new ArrayList<>();
    }

    @Override
    public final boolean removeKey(String keyLabel) throws GenericServiceException {
        return false;
    }

    @Override
    public final boolean createFile(String name) throws GenericServiceException {
        return false;
    }

    @Override
    protected final int parseFileControlParameters(byte[] fcp) throws FCPException {
        // Reports zero parsed bytes for any FCP input, including null, without reading it.
        return 0;
    }

    /**
     * These lifecycle hooks are empty, so calling them sends no command to the card.
     */
    @Override
    protected final void initialize() throws GenericServiceException {
    }

    @Override
    protected final void loadApplet() throws GenericServiceException {
    }

    @Override
    protected final void openSession() throws GenericServiceException {
    }

    @Override
    protected final void closeSession() throws GenericServiceException {
    }

    @Override
    public final boolean isSecureMessagingActive() {
        // Constant false, matching the fact that openSession never installs a session here.
        return false;
    }
}
