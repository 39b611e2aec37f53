/*
 * The constructor splits the transformation, checks each part against the SignatureScheme name
 * lists and keeps the padding part. engineInit then records the key and mode. engineDoFinal
 * branches on that mode. On decryption it opens a card session if needed, authenticates for
 * DECIPHER and lets the card process the whole input in one call. On encryption it builds a
 * standard Cipher for the same transformation and passes the OAEP spec only for OAEP padding.
 * Calls must run init before doFinal. Update calls buffer nothing, so all input must arrive in the
 * single doFinal.
 */
package com.dramevik.mdw.security;

import com.dramevik.mdw.card.CardApi;
import com.dramevik.mdw.card.CardOperation;
import com.dramevik.mdw.exception.GenericServiceException;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.provider.PasswordCallbackHandler;
import com.dramevik.mdw.provider.SmartCardAuthenticator;
import com.dramevik.mdw.security.spec.AccessKeySpec;

import java.security.AlgorithmParameters;
import java.security.AuthProvider;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.security.auth.login.LoginException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * RSA cipher (encrypt/decrypt mode). Decryption is done on the smartcard with a
 * KeyRecordPrivateKey; encryption is delegated to the default providers, where the mixed
 * transformations [RSA/None/NoPadding], [RSA/None/PKCS1Padding] and [RSA/None/OAEPPadding]
 * are mapped to their ECB form.
 */
public class SECipher extends CipherSpi {

  private static final Logger logger = LoggerFactory.getLogger(SECipher.class);
  private Key key;

  /**
   * Default OAEP settings, SHA-256 with MGF1/SHA-256 and the default empty label, used on
   * encryption when padding is OAEP and engineInit received no spec.
   */
  private AlgorithmParameterSpec parameterSpec =
      new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256,
          PSource.PSpecified.DEFAULT);
  /**
   * Zero marks "no mode yet"; engineDoFinal throws IllegalStateException until engineInit or
   * engineSetMode stores ENCRYPT_MODE or DECRYPT_MODE.
   */
  private int cipherMode = 0;
  private AuthProvider provider;
  private String transformation;
  private String padding;

  public SECipher(final AuthProvider provider, final String transformation) {
    this.provider = provider;
    this.transformation = transformation;
    // For example "RSA/None/OAEPPadding" gives ["RSA","None","OAEPPadding"]; any other part count,
    // or any part not accepted by its SignatureScheme check, rejects the transformation here.
    final String[] transParts = transformation.split("/");
    if (transParts.length != 3 || !SignatureScheme.SignatureAlgorithmKind.isValidName(transParts[0])
        || !SignatureScheme.SchemeType.isValidName(transParts[1])
        || !SignatureScheme.PaddingScheme.isValidName(transParts[2], true)) {
      throw new InvalidParameterException("Algorithm not supported: " + transformation);
    }
    // Only the padding is kept separately; it chooses the OAEP branch on encryption and the card's
    // padding scheme on decryption, and engineSetPadding can replace it later.
    this.padding = transParts[2];
  }

  @Override
  protected int engineDoFinal(final byte[] input, final int inputOffset, final int inputLen, final byte[] output,
      final int outputOffset) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
    return 0;
  }

  @Override
  protected byte[] engineDoFinal(final byte[] input, final int inputOffset, final int inputLen) throws IllegalBlockSizeException, BadPaddingException {

    if (cipherMode != Cipher.ENCRYPT_MODE && cipherMode != Cipher.DECRYPT_MODE) {
      throw new IllegalStateException();
    }

    if (cipherMode == Cipher.DECRYPT_MODE) {
      // engineInit accepts only a KeyRecordPrivateKey with a non-null smartcard for DECRYPT_MODE,
      // which this cast relies on.
      final KeyRecordPrivateKey kp = (KeyRecordPrivateKey) key;

      final CardApi smartcard = kp.getRecord().getSmartcard();
      try {
        // With no open card session, the lock type comes from the provider property "Property.lock
        // type" when it is a String, otherwise from the card type. The provider login fills the
        // callback, and the password it collected opens the session.
        if (smartcard.isUninitialized()) {
          String lock = smartcard.getCardType();
          if (provider.containsKey("Property.lock type") && provider.get("Property.lock type") instanceof String) {
            lock = (String) provider.get("Property.lock type");
          } else {
            logger.warn("Provider property is not set - Property.lock type = " + lock);
          }
          final PasswordCallbackHandler callback = new PasswordCallbackHandler(smartcard, lock);
          provider.login(null, callback);
          smartcard.openSession(new AccessKeySpec(ByteUtils.charsToBytes(callback.getPasswordCallback().getPassword()), "", lock));
        }

        byte[] buffer = new byte[inputLen];
        System.arraycopy(input, inputOffset, buffer, 0, buffer.length);

        final SmartCardAuthenticator p = new SmartCardAuthenticator(provider, smartcard);
        logger.debug("Decipher with '" + kp.getRecord().getName() + "' (isUserAuthenticationRequired=" + kp.getRecord().isPrivateKey() + ")");
        // Authentication runs when the record is flagged as a private key, or when checkStatus
        // reports DECIPHER not yet granted for this alias; a refused authentication aborts before
        // the card is used.
        if (kp.getRecord().isPrivateKey() || !p.checkStatus(CardOperation.DECIPHER, kp.getAlias())) {
          if (!p.authenticate(CardOperation.DECIPHER, kp.getAlias())) {
            throw new LoginException("Authentication failed");
          }
        }

        return smartcard.encryptData(kp.getRecord(), buffer, SignatureScheme.PaddingScheme.fromName(padding, true));

      } catch (GenericServiceException | LoginException | NoSuchAlgorithmException ex) {
        // engineDoFinal may only throw IllegalBlockSizeException or BadPaddingException, so card,
        // login and lookup errors are carried as BadPaddingException with the cause's text.
        throw new BadPaddingException(ex.toString());
      }
    } else {

      //
      // Map the "None" mode to ECB, otherwise use the explicit transformation.
      //
      String transform = transformation;
      // Only these three exact strings are rewritten, e.g. "RSA/None/PKCS1Padding" becomes
      // "RSA/ECB/PKCS1Padding"; any other transformation is requested unchanged.
      if (transform.equals("RSA/None/NoPadding")) {
        transform = "RSA/ECB/NoPadding";
      } else if (transform.equals("RSA/None/PKCS1Padding")) {
        transform = "RSA/ECB/PKCS1Padding";
      } else if (transform.equals("RSA/None/OAEPPadding")) {
        transform = "RSA/ECB/OAEPPadding";
      }

      try {
        final Cipher cipher = Cipher.getInstance(transform);
        // OAEP needs the stored parameterSpec, either the SHA-256 default or the spec given to
        // engineInit; other paddings initialise without parameters.
        if (padding.equals(SignatureScheme.PaddingScheme.RSA_OAEP.name)) {
          cipher.init(cipherMode, key, parameterSpec);
        } else {
          cipher.init(cipherMode, key);
        }

        byte[] buffer = new byte[inputLen];
        System.arraycopy(input, inputOffset, buffer, 0, inputLen);
        return cipher.doFinal(buffer);

      } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException ex) {
        // Same narrowing as the decrypt branch: lookup, key and parameter failures surface as
        // BadPaddingException.
        throw new BadPaddingException(ex.toString());
      }
    }
  }

  @Override
  protected int engineGetBlockSize() {
    return 0;
  }

  @Override
  protected byte[] engineGetIV() {
    return null;
  }

  @Override
  protected int engineGetKeySize(final Key key) throws InvalidKeyException {
    if (key == null) {
      throw new InvalidKeyException("Key value is null");
    }
    if (!(key instanceof KeyRecordPrivateKey)) {
      throw new InvalidKeyException("Key is not instance of SEPrivateKey");
    } else {
      return ((KeyRecordPrivateKey) key).getRecord().getAlgorithm().privBitLength;
    }
  }

  @Override
  protected int engineGetOutputSize(final int inputLen) {
    return 0;
  }

  @Override
  protected AlgorithmParameters engineGetParameters() {
    return null;
  }

  @Override
  protected void engineInit(final int opmode, final Key key, final AlgorithmParameters params, final SecureRandom random)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
  }

  @Override
  protected void engineInit(final int opmode, final Key key, final SecureRandom random) throws InvalidKeyException {
    if (key == null) {
      throw new InvalidKeyException("Key value is null");
    }
    // Decryption needs a card-backed key. Encryption accepts any key here, and the delegate Cipher
    // only checks it inside engineDoFinal. Any other mode is rejected.
    if (opmode == Cipher.DECRYPT_MODE) {
      if (!(key instanceof KeyRecordPrivateKey)) {
        throw new InvalidKeyException("Key is not instance of SEPrivateKey");
      } else if (((KeyRecordPrivateKey) key).getRecord().getSmartcard() == null) {
        throw new InvalidKeyException("Key Smartcard is null");
      }
    } else if (opmode != Cipher.ENCRYPT_MODE) {
      throw new InvalidKeyException("Unsupported mode: " + opmode);
    }

    this.key = key;
    this.cipherMode = opmode;
  }


  @Override
  protected void engineInit(final int opmode, final Key key, final AlgorithmParameterSpec params, final SecureRandom random)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
    // Key and mode are stored by this call before the parameters are checked, so they stay set
    // even when the check below throws.
    engineInit(opmode, key, random);
    if (padding.equals(SignatureScheme.PaddingScheme.RSA_OAEP.name)) {
      if (params != null) {
        if (!(params instanceof OAEPParameterSpec)) {
          throw new InvalidAlgorithmParameterException("Wrong parameters for OAEP Padding");
        }
        // A supplied OAEP spec replaces the stored one for later encryptions; a null spec leaves
        // the previous value in place.
        this.parameterSpec = params;
      }
    } else {
      if (params != null) {
        throw new InvalidAlgorithmParameterException("Parameters not supported");
      }
    }
  }

  @Override
  protected void engineSetMode(final String mode) throws NoSuchAlgorithmException {

    // Matching is a case-sensitive substring test, so "decryptMode" selects DECRYPT_MODE. An
    // unmatched string resets the mode to zero before throwing, which blocks engineDoFinal.
    if (mode.contains("encrypt")) {
      cipherMode = Cipher.ENCRYPT_MODE;
    } else if (mode.contains("decrypt")) {
      cipherMode = Cipher.DECRYPT_MODE;
    } else {
      cipherMode = 0;
      throw new NoSuchAlgorithmException("Invalid mode. Choose between Encrypt/Decrypt mode");
    }
  }

  @Override
  protected void engineSetPadding(final String padding) throws NoSuchPaddingException {
    // The new value is not validated; it takes effect at the next doFinal in both the OAEP test
    // and the card padding lookup.
    this.padding = padding;
  }

  @Override
  protected int engineUpdate(final byte[] input, final int inputOffset, final int inputLen, final byte[] output,
      final int outputOffset) throws ShortBufferException {
    return 0;
  }

  @Override
  protected byte[] engineUpdate(final byte[] input, final int inputOffset, final int inputLen) {
    return null;
  }
}
