/*
 * Runs two-party ECDH with a private key held on a smartcard. Calls must come in this order:
 * engineInit stores the card-backed private key. engineDoPhase takes the peer's EC public key and
 * fixes the expected secret length from the curve's field size. engineGenerateSecret then opens
 * and authenticates the card session as needed and has the card derive the raw secret. Deriving
 * clears the peer key, so each further secret needs a new doPhase. The byte-array and SecretKey
 * variants both build on the raw-secret method and zero their temporary copies.
 */
package com.dramevik.mdw.security;

import com.dramevik.mdw.card.CardApi;
import com.dramevik.mdw.card.CardOperation;
import com.dramevik.mdw.exception.GenericServiceException;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.provider.PasswordCallbackHandler;
import com.dramevik.mdw.provider.SmartCardAuthenticator;
import com.dramevik.mdw.security.spec.AccessKeySpec;

import java.security.AuthProvider;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECParameterSpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyAgreementSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SEECDHKeyAgreement extends KeyAgreementSpi {

  private static final Logger logger = LoggerFactory.getLogger(SEECDHKeyAgreement.class);
  /**
   * Key lengths in bits for the secret key algorithms engineGenerateSecret(String) can build.
   * Lookups upper-case the requested name, so "DESede" or "aes" also match.
   */
  private static final Map<String, Integer> keySizes = new HashMap<>();

  static {
    keySizes.put("DES", 64);
    keySizes.put("DESEDE", 192);
    keySizes.put("AES", 256);
  }

  private KeyRecordPrivateKey privateKey;
  private ECPublicKey publicKey;
  private int secretLength;
  private AuthProvider provider;

  public SEECDHKeyAgreement(final AuthProvider provider, final String algo) {
    this.provider = provider;
  }

  @Override
  protected Key engineDoPhase(final Key key, final boolean lastPhase)
      throws InvalidKeyException, IllegalStateException {
    if (privateKey == null) {
      throw new IllegalStateException("Not initialized");
    }
    // Only one peer key per agreement; it is cleared again once a secret has been derived or
    // engineInit runs.
    if (publicKey != null) {
      throw new IllegalStateException("Phase already executed");
    }
    if (!lastPhase) {
      throw new IllegalStateException(
          "Only two party agreement supported, lastPhase must be true");
    }
    if (!(key instanceof ECPublicKey)) {
      throw new InvalidKeyException("Key must be a PublicKey with algorithm EC");
    }

    publicKey = (ECPublicKey) key;

    final ECParameterSpec params = ((ECPublicKey) key).getParams();
    final int keySize = params.getCurve().getField().getFieldSize();
    // The field size in bits is rounded up to whole bytes, e.g. 256 gives (256+7)>>3 = 32 and 521
    // gives 66.
    secretLength = (keySize + 7) >> 3;

    // Two-party agreement has no intermediate key to return.
    return null;
  }

  @Override
  protected int engineGenerateSecret(final byte[] sharedSecret, final int offset)
      throws IllegalStateException, ShortBufferException {

    // The check uses the length predicted by engineDoPhase, e.g. secretLength 32 with offset 4
    // needs a buffer of at least 36 bytes.
    if (sharedSecret.length < secretLength + offset) {
      throw new ShortBufferException("Need " + secretLength + " bytes, only "
          + (sharedSecret.length - offset) + " available");
    }

    final byte[] secret = engineGenerateSecret();
    System.arraycopy(secret, 0, sharedSecret, offset, secret.length);
    final int len = secret.length;
    // The temporary secret is zeroed once copied, so only the caller's buffer holds it.
    Arrays.fill(secret, (byte) 0);

    return len;
  }

  @Override
  protected SecretKey engineGenerateSecret(final String algorithm)
      throws IllegalStateException, NoSuchAlgorithmException, InvalidKeyException {

    if (algorithm == null) {
      throw new NoSuchAlgorithmException("Algorithm must not be null");
    }
    if (!keySizes.containsKey(algorithm.toUpperCase())) {
      throw new NoSuchAlgorithmException("Unsupported secret key algorithm: " + algorithm);
    }

    // For example "AES" gives 256>>3 = 32 bytes. A P-256 secret of 32 bytes is enough, while a
    // curve with a 24-byte secret fails the length check below. The key is the leading bytes of
    // the raw secret, and SecretKeySpec keeps the algorithm name as the caller wrote it.
    final int size = keySizes.get(algorithm.toUpperCase()) >> 3; // 8 bit per byte
    final byte[] keyValue = new byte[size];

    final byte[] secret = engineGenerateSecret();
    if (secret.length < size) {
      throw new InvalidKeyException(
          "Key material is too short for " + algorithm.toUpperCase() + " cipher");
    }
    System.arraycopy(secret, 0, keyValue, 0, size);
    Arrays.fill(secret, (byte) 0);

    return new SecretKeySpec(keyValue, algorithm);
  }

  @Override
  protected byte[] engineGenerateSecret() throws IllegalStateException {

    if (privateKey == null || publicKey == null) {
      throw new IllegalStateException("Not initialized correctly");
    }

    final CardApi smartcard = privateKey.getRecord().getSmartcard();
    if (smartcard == null) {
      throw new IllegalStateException("Smartcard not initialized for Key Agreement operation");
    }

    try {
      // Same session setup as deciphering: the lock type comes from the provider property if it is
      // a String, otherwise from the card type, and the login callback supplies the session
      // password.
      if (smartcard.isUninitialized()) {
        String lock = smartcard.getCardType();
        if (provider.containsKey("Property.lock type")
            && provider.get("Property.lock type") instanceof String) {
          lock = (String) provider.get("Property.lock type");
        } else {
          logger.warn("Provider property is not set - Property.lock type = " + lock);
        }
        final PasswordCallbackHandler callback = new PasswordCallbackHandler(smartcard, lock);
        provider.login(null, callback);
        smartcard.openSession(
            new AccessKeySpec(ByteUtils.charsToBytes(callback.getPasswordCallback().getPassword()),
                "", lock));
      }

      final SmartCardAuthenticator p = new SmartCardAuthenticator(provider, smartcard);
      logger.debug("Computing ECDH Key Agreement with '" + privateKey.getRecord().getName()
          + "' (isUserAuthenticationRequired=" + privateKey.getRecord().isPrivateKey() + ")");
      // Authentication is forced for records flagged as private keys, or when checkStatus reports
      // CIPHER not yet granted for the alias.
      if (privateKey.getRecord().isPrivateKey()
          || !p.checkStatus(CardOperation.CIPHER, privateKey.getAlias())) {
        if (!p.authenticate(CardOperation.CIPHER, privateKey.getAlias())) {
          throw new LoginException("Authentication failed");
        }
      }

      final byte[] derived = smartcard.deriveSharedSecret(privateKey.getRecord(), publicKey);
      // Clearing the peer key consumes the phase; if derivation throws, it stays set and the call
      // can be retried.
      publicKey = null;
      return derived;

    } catch (GenericServiceException | LoginException | NoSuchAlgorithmException ex) {
      // engineGenerateSecret() can only throw IllegalStateException, so card and login failures
      // travel as its cause.
      throw new IllegalStateException(ex);
    }
  }

  @Override
  protected void engineInit(final Key key, final SecureRandom random) throws InvalidKeyException {
    if (key == null) {
      throw new InvalidKeyException("Key value is null");
    }
    if (!(key instanceof KeyRecordPrivateKey)) {
      throw new InvalidKeyException("Key is not instance of SEPrivateKey");
    }

    privateKey = (KeyRecordPrivateKey) key;
    // Re-initialising discards any peer key from an earlier doPhase.
    publicKey = null;
    if (!privateKey.getAlgorithm().equals("DH") && !privateKey.getAlgorithm().equals("EC")) {
      throw new InvalidKeyException("Invalid key type: " + privateKey.getAlgorithm());
    }
  }

  @Override
  protected void engineInit(final Key key, final AlgorithmParameterSpec params,
      final SecureRandom random) throws InvalidKeyException, InvalidAlgorithmParameterException {

    if (params != null) {
      throw new InvalidAlgorithmParameterException("Parameters not supported");
    }
    engineInit(key, random);
  }

}
