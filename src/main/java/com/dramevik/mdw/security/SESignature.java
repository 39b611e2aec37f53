/*
 * Implements a signature engine that signs on a smart card and hands verification to another
 * installed provider. The constructor parses the algorithm name into digest, key type and padding.
 * An init call then sets the mode, each update appends input to one buffer, and sign or verify
 * consumes the whole buffer at once and clears it. When the card is uninitialized, signing first
 * opens a card session through the provider's login, then authenticates the key before the card
 * signs.
 */
package com.dramevik.mdw.security;

import com.dramevik.mdw.card.CardApi;
import com.dramevik.mdw.card.CardOperation;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.exception.GenericServiceException;
import com.dramevik.mdw.provider.PasswordCallbackHandler;
import com.dramevik.mdw.provider.SmartCardAuthenticator;
import com.dramevik.mdw.security.SignatureScheme.HashAlgorithm;
import com.dramevik.mdw.security.SignatureScheme.KeyType;
import com.dramevik.mdw.security.SignatureScheme.PaddingScheme;
import com.dramevik.mdw.security.spec.AccessKeySpec;
import com.dramevik.mdw.security.spec.SignatureMethodParameterSpec;

import java.security.AuthProvider;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;

import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SESignature extends SignatureSpi {

    private static final Logger LOGGER = LoggerFactory.getLogger(SESignature.class);

    /**
     * Mode of the engine: 0 before any successful init, 2 after initSign, 3 after initVerify. Sign
     * and verify each require their own value.
     */
    private int state;
    private AuthProvider provider;
    /**
     * Buffered message; it is null until the first update after an init or after a completed sign
     * or verify.
     */
    private byte[] signedData;
    private String algorithm;
    private String keyAlgorithm;
    private String digestName;
    private String padding;
    /**
     * Passed to the card on sign; it is set only through engineSetParameter with a
     * SignatureMethodParameterSpec.
     */
    private boolean hashOnCard;

    private PublicKey publicKey;
    private KeyRecordPrivateKey privateKey;

    public SESignature(AuthProvider provider, String algorithm) {
        state = 0;
        this.provider = provider;
        this.algorithm = algorithm;
        hashOnCard = false;
        // Splitting on "with" or "/" turns "SHA256withRSA/PSS" into [SHA256, RSA, PSS] and
        // "SHA1withECDSA" into [SHA1, ECDSA]. Digest and key type are matched against enum
        // constant names, so "SHA-256withRSA" is rejected.
        String[] algoItems = algorithm.split("with|/");
        if (algoItems.length >= 2 && HashAlgorithm.isValidName(algoItems[0]) && KeyType.isValidName(algoItems[1])) {
            // A two-part name gets an empty padding, which is later mapped to NONE. A third part
            // is checked as a signature padding, and PSS is the only one with that purpose, so
            // "SHA256withRSA/PKCS1Padding" throws.
            if (algoItems.length == 2) {
                algoItems = new String[]{algoItems[0], algoItems[1], ""};
            } else if (!PaddingScheme.isValidName(algoItems[2], false)) {
                throw new InvalidParameterException("Algorithm not supported: " + algorithm);
            }
            keyAlgorithm = algoItems[1];
            digestName = algoItems[0];
            padding = algoItems[2];
        } else {
            throw new InvalidParameterException("Algorithm not supported: " + algorithm);
        }
    }

    protected void engineInitVerify(PublicKey key) throws InvalidKeyException {
        if (key == null) {
            state = 0;
            throw new InvalidKeyException("Key value is null");
        }
        publicKey = key;
        signedData = null;
        state = 3;
    }

    protected void engineInitSign(PrivateKey key) throws InvalidKeyException {
        if (key == null) {
            state = 0;
            throw new InvalidKeyException("Key value is null");
        }
        // Only card-backed keys are accepted, because engineSign needs the key's record and its
        // card.
        if (!(key instanceof KeyRecordPrivateKey)) {
            state = 0;
            throw new InvalidKeyException("Key is not instance of SEPrivateKey");
        }
        privateKey = (KeyRecordPrivateKey) key;
        // The key type from the algorithm name must agree with the key's own algorithm: ECDSA
        // needs "EC" and RSA needs "RSA".
        if (KeyType.fromName(keyAlgorithm).equals(KeyType.ECDSA) && !privateKey.getAlgorithm().equals("EC")) {
            throw new InvalidKeyException("Not an EC key: " + privateKey.getAlgorithm());
        }
        if (KeyType.fromName(keyAlgorithm).equals(KeyType.RSA) && !privateKey.getAlgorithm().equals("RSA")) {
            throw new InvalidKeyException("Not an RSA key: " + privateKey.getAlgorithm());
        }
        signedData = null;
        state = 2;
    }

    /**
     * Sends the whole buffered message to the card in one call. If nothing was updated since init
     * or the previous signature, the buffer is null.
     */
    protected byte[] engineSign() throws SignatureException {
        if (state != 2) {
            throw new SignatureException("Signature not initialized for sign operation");
        }
        // The card comes from the key's record; a record without a card ends in the
        // SignatureException below.
        CardApi cardApi = privateKey.getRecord().getSmartcard();
        if (cardApi != null) {
            try {
                if (cardApi.isUninitialized()) {
                    // When the provider property "Property.lock type" is present as a String, it
                    // overrides the card's reported type; otherwise the card's type is used and a
                    // warning is logged.
                    String lockType = cardApi.getCardType();
                    if (provider.containsKey("Property.lock type")
                            && provider.get("Property.lock type") instanceof String) {
                        lockType = (String) provider.get("Property.lock type");
                    } else {
                        LOGGER.warn("Provider property is not set - Property.lock type = " + lockType);
                    }
                    PasswordCallbackHandler callbackHandler = new PasswordCallbackHandler(cardApi, lockType);
                    // Login drives the callback handler. Only afterwards is its password read,
                    // turned into bytes and used to open the card session with the same lock type.
                    provider.login(null, callbackHandler);
                    cardApi.openSession(new AccessKeySpec(ByteUtils
                            .charsToBytes(callbackHandler.getPasswordCallback().getPassword()), "", lockType));
                }
                SmartCardAuthenticator smartCardAuthenticator = new SmartCardAuthenticator(provider, cardApi);
                LOGGER.debug("Signing with '" + privateKey.getRecord().getAlias() + "' (isNonrepudiation="
                        + privateKey.getRecord().isPrivateKey() + ")");
                // A record flagged isPrivateKey (logged as non-repudiation) always authenticates
                // and skips the status check. Any other key authenticates only when checkStatus
                // reports that SIGN is not yet allowed. A false result from authenticate becomes a
                // LoginException, which is wrapped below.
                if ((privateKey.getRecord().isPrivateKey() || !smartCardAuthenticator
                        .checkStatus(CardOperation.SIGN, privateKey.getAlias()))
                        && !smartCardAuthenticator.authenticate(CardOperation.SIGN, privateKey.getAlias())) {
                    throw new LoginException("Authentication failed");
                }
                // An empty padding maps to NONE, and any other padding maps to the
                // signature-purpose scheme, PSS. The card receives the entire buffer, which is
                // null if update was never called.
                byte[] signature = cardApi.encryptDataWithOptions(privateKey.getRecord(), signedData,
                        KeyType.fromName(keyAlgorithm), HashAlgorithm.fromName(digestName),
                        padding.isEmpty() ? PaddingScheme.NONE : PaddingScheme.fromName(padding, false), hashOnCard);
                // The buffer is cleared while state stays 2, so the same init can produce further
                // signatures, each over only the data updated since the previous one.
                signedData = null;
                return signature;
            } catch (LoginException | GenericServiceException | NoSuchAlgorithmException ex) {
                throw new SignatureException(ex);
            }
        } else {
            throw new SignatureException("Smartcard not initialized for sign operation");
        }
    }

    protected boolean engineVerify(byte[] signature) throws SignatureException {
        if (state != 3) {
            throw new SignatureException("Signature not initialized for verify operation");
        } else {
            // Providers are tried in installed preference order, skipping the one this engine
            // belongs to. The first provider that creates the algorithm and accepts the key and
            // parameters gives the result.
            for (Provider p : Security.getProviders()) {
                if (!provider.equals(p)) {
                    try {
                        Signature sig;
                        sig = Signature.getInstance(algorithm, p);
                        PSSParameterSpec spec;
                        // For the PSS names, the salt length equals the digest size in bytes (20,
                        // 28, 32, 48 or 64), with MGF1 on the same digest and trailer field 1.
                        // Other names use the provider's defaults.
                        if (algorithm.equals("SHA1withRSA/PSS")) {
                            spec = new PSSParameterSpec("SHA-1", "MGF1", MGF1ParameterSpec.SHA1, 20, 1);
                            sig.setParameter(spec);
                        } else if (algorithm.equals("SHA224withRSA/PSS")) {
                            spec = new PSSParameterSpec("SHA-224", "MGF1", new MGF1ParameterSpec("SHA-224"), 28, 1);
                            sig.setParameter(spec);
                        } else if (algorithm.equals("SHA256withRSA/PSS")) {
                            spec = new PSSParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, 32, 1);
                            sig.setParameter(spec);
                        } else if (algorithm.equals("SHA384withRSA/PSS")) {
                            spec = new PSSParameterSpec("SHA-384", "MGF1", MGF1ParameterSpec.SHA384, 48, 1);
                            sig.setParameter(spec);
                        } else if (algorithm.equals("SHA512withRSA/PSS")) {
                            spec = new PSSParameterSpec("SHA-512", "MGF1", MGF1ParameterSpec.SHA512, 64, 1);
                            sig.setParameter(spec);
                        }
                        sig.initVerify(publicKey);
                        sig.update(signedData);
                        // The buffer is cleared only on this path. A SignatureException from
                        // update or verify propagates at once, without trying further providers.
                        signedData = null;
                        return sig.verify(signature);
                    } catch (NoSuchAlgorithmException e) {
                        // Ignore provider
                    } catch (InvalidKeyException | InvalidAlgorithmParameterException e2) {
                        LOGGER.warn("An exception occurred with provider " + p.getName(), e2);
                    }
                }
            }
            // Reached when every other provider lacked the algorithm or rejected the key or the
            // PSS parameters; rejections are logged, while missing algorithms are skipped
            // silently.
            throw new SignatureException("No provider has been found with the selected algorithm: " + algorithm);
        }
    }

    protected void engineUpdate(byte b) throws SignatureException {
        if (state == 0) {
            throw new SignatureException("Signature not initialized");
        }
        // Routed through the array form, so buffering and exception wrapping happen in one place.
        engineUpdate(new byte[]{b}, 0, 1);
    }

    // Accumulates all input; the whole message is signed or verified at once
    protected void engineUpdate(byte[] input, int offset, int length) throws SignatureException {
        if (state == 0) {
            throw new SignatureException("Signature not initialized");
        }
        try {
            // Input is copied, so the caller may reuse its array. The buffer keeps growing until
            // the next init, sign or verify, which clear it.
            if (signedData != null) {
                // For example, a 3-byte buffer plus a 2-byte update yields a new 5-byte buffer;
                // each update allocates anew.
                byte[] dataBuffer = new byte[signedData.length];
                System.arraycopy(signedData, 0, dataBuffer, 0, signedData.length);
                byte[] inputBuffer = new byte[length];
                System.arraycopy(input, offset, inputBuffer, 0, length);
                signedData = ByteUtils.concat(dataBuffer, inputBuffer);
            } else {
                signedData = new byte[length];
                System.arraycopy(input, offset, signedData, 0, length);
            }
        } catch (NullPointerException | ArrayStoreException | IndexOutOfBoundsException e) {
            // A null input, or an offset and length outside the array, surfaces as a
            // SignatureException instead of a runtime exception.
            throw new SignatureException(e);
        }
    }

    /**
     * Accepts and ignores any name and value.
     */
    @Deprecated
    protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
    }

    /**
     * Always returns null, whatever the name.
     */
    @Deprecated
    protected Object engineGetParameter(String param) throws InvalidParameterException {
        return null;
    }

    protected void engineSetParameter(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        // Any other spec, including a PSSParameterSpec, is rejected; PSS settings come only from
        // the algorithm name.
        if (!(params instanceof SignatureMethodParameterSpec)) {
            throw new InvalidAlgorithmParameterException("Params must be instance of SignatureMethodParameterSpec");
        }
        // The flag persists across inits and applies to every later sign until it is set again.
        hashOnCard = ((SignatureMethodParameterSpec) params).doHashOnCard();
    }

}
