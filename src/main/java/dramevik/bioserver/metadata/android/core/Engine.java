/*
 * Holds one pair of session keys, an AES key and an HMAC-SHA256 key, and uses them to build and
 * check authenticated messages. generateKeys derives both keys from a master secret and the server
 * random. It must run before encryptAndMac, verifyMacAndDecrypt, macSign or verifyMac, each of
 * which throws NullPointerException while the keys are null. encryptAndMac writes a 16-byte IV,
 * then the AES-CBC ciphertext, then a 32-byte HMAC over the IV and ciphertext, and
 * verifyMacAndDecrypt reads that same layout back. The RSA encrypt and decrypt methods are
 * separate from the session keys and use them in no way.
 */
package dramevik.bioserver.metadata.android.core;

import static dramevik.bioserver.metadata.android.core.Configuration.AES;
import static dramevik.bioserver.metadata.android.core.Configuration.AES_BLOCK_LENGTH;
import static dramevik.bioserver.metadata.android.core.Configuration.AES_CBC_PKCS5_PADDING;
import static dramevik.bioserver.metadata.android.core.Configuration.AES_KEY_LENGTH;
import static dramevik.bioserver.metadata.android.core.Configuration.HMAC_ALGO;
import static dramevik.bioserver.metadata.android.core.Configuration.MAC_LENGTH;
import static dramevik.bioserver.metadata.android.core.Configuration.MASTERSECRET_LENGTH;

import at.favre.lib.crypto.HKDF;

import dramevik.bioserver.metadata.android.common.MetaDataCryptoException;
import dramevik.bioserver.metadata.android.core.Utils.Charsets;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Engine {

  protected SecretKey kenc;

  protected SecretKey kmac;

  /**
   * generate the sessions keys
   *
   * @param masterSecret
   * @param serverRandom
   * @throws MetaDataCryptoException
   */
  public void generateKeys(final byte[] masterSecret, final byte[] serverRandom) throws MetaDataCryptoException {

    // Only serverRandom is null-checked here, so a null masterSecret fails with
    // NullPointerException when its length is read. The secret must be at least 48 bytes, and
    // longer secrets are accepted.
    Utils.checkNotNull(serverRandom);
    if (masterSecret.length < MASTERSECRET_LENGTH) {
      throw new MetaDataCryptoException("master secret length too short");
    }

    // HKDF extract takes serverRandom as salt and masterSecret as input keying material, giving a
    // 64-byte HMAC-SHA512 pseudorandom key.
    final byte[] prk = HKDF.fromHmacSha512().extract(serverRandom, masterSecret);
    // Expands to 16 + 32 = 48 bytes under a fixed info label. Both sides must use the same label,
    // length and split to derive matching keys.
    final byte[] keys = HKDF.fromHmacSha512().expand(prk, "metadata session keys".getBytes(Charsets.UTF_8), AES_KEY_LENGTH + MAC_LENGTH);
    // Bytes 0 to 15 become the AES key and bytes 16 to 47 the HMAC key. Each call replaces both
    // fields, so every later operation uses the newest pair.
    kenc = new SecretKeySpec(Arrays.copyOfRange(keys, 0, AES_KEY_LENGTH), AES);
    kmac = new SecretKeySpec(Arrays.copyOfRange(keys, AES_KEY_LENGTH, keys.length), HMAC_ALGO);
  }

  /**
   * Verify the mac and decrypt the data
   *
   * @param encryptedData
   * @return
   */
  public byte[] verifyMacAndDecrypt(final byte[] encryptedData) throws MetaDataCryptoException {
    return verifyMacAndDecrypt(encryptedData, null);
  }

  /**
   * Verify the mac and decrypt the data
   *
   * @param encryptedData
   * @return
   */
  public byte[] verifyMacAndDecrypt(final byte[] encryptedData, String additionalData) throws MetaDataCryptoException {
    // Both keys stay null until generateKeys has run.
    Utils.checkNotNull(kenc);
    Utils.checkNotNull(kmac);

    // Layout: IV (16 bytes), then ciphertext, then MAC (32 bytes). For an 80-byte input macPos is
    // 48, so the ciphertext is bytes 16 to 47, which is two AES blocks.
    final int encryptedLength = encryptedData.length;
    final int macPos = encryptedLength - MAC_LENGTH;
    final int ivPos = AES_BLOCK_LENGTH;

    // checkPositionIndex allows an index equal to size. An input shorter than 32 bytes makes
    // macPos negative and throws IndexOutOfBoundsException here, before any MAC work is done.
    Utils.checkPositionIndex(ivPos, encryptedLength);
    Utils.checkPositionIndex(macPos, encryptedLength);

    final byte[] mac = Arrays.copyOfRange(encryptedData, macPos, encryptedLength);
    try {
      // The tag is recomputed over every byte before the MAC, IV included, plus additionalData
      // when it is not empty. The method throws before decrypting on any mismatch, so altered
      // input never reaches the cipher.
      byte[] localHmac = calculateHMAC(encryptedData, macPos, additionalData, kmac);
      if (!Utils.constantTimeAreEqual(localHmac, mac)) {
        throw new MetaDataCryptoException("MAC verification failed");
      }
      // remove IvRandom and Mac
      return symmetricDecrypt(encryptedData, ivPos, macPos - AES_BLOCK_LENGTH, kenc);
    } catch (InvalidKeyException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException | NoSuchAlgorithmException | NoSuchPaddingException ex) {
      // Checked JCA failures, such as bad padding or an unusable key, are rethrown wrapped in
      // MetaDataCryptoException.
      throw new MetaDataCryptoException(ex);
    }
  }

  private static byte[] symmetricDecrypt(final byte[] encryptedData, final int offset, final int length, final SecretKey kenc) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException {
    final Cipher cipher = Cipher.getInstance(AES_CBC_PKCS5_PADDING);
    // The IV is taken from the first 16 bytes of the same buffer that holds the ciphertext.
    cipher.init(Cipher.DECRYPT_MODE, kenc, new IvParameterSpec(encryptedData, 0, AES_BLOCK_LENGTH));
    return cipher.doFinal(encryptedData, offset, length);
  }

  /**
   * length counts the leading bytes to authenticate and is not an offset. A null or empty
   * additionalData adds nothing, so both give the same tag.
   */
  private static byte[] calculateHMAC(final byte[] data, final int length, final String additionalData, final SecretKey kmac) throws InvalidKeyException, NoSuchAlgorithmException {
    Mac mac = Mac.getInstance(Configuration.HMAC_ALGO);
    mac.init(kmac);
    mac.update(data, 0, length);
    if (!Utils.stringIsNullOrEmpty(additionalData)) {
      mac.update(additionalData.getBytes(Charsets.UTF_8));
    }
    return mac.doFinal();

  }

  /**
   * The sections are fed in list order with no separators, so only their joined bytes matter.
   * additionalData is always appended here and must not be null, while an empty string adds no
   * bytes.
   */
  private static byte[] calculateHMAC(final List<byte[]> data, final String additionalData, final SecretKey kmac) throws InvalidKeyException, NoSuchAlgorithmException {
    Mac mac = Mac.getInstance(Configuration.HMAC_ALGO);
    mac.init(kmac);
    for (byte[] section : data) {
      mac.update(section);
    }
    mac.update(additionalData.getBytes(Charsets.UTF_8));
    return mac.doFinal();

  }

  /**
   * Recomputes the tag with the current kmac and throws on a mismatch. A null mac compares unequal
   * and so fails verification.
   */
  public void verifyMac(List<byte[]> serializedData, String additionalData, byte[] mac) throws MetaDataCryptoException {
    Utils.checkNotNull(additionalData);
    Utils.checkNotNull(kmac);
    try {
      byte[] localHmac = calculateHMAC(serializedData, additionalData, kmac);
      // Comparing in constant time makes the time taken independent of where the first differing
      // byte lies.
      if (!Utils.constantTimeAreEqual(localHmac, mac)) {
        throw new MetaDataCryptoException("MAC verification failed");
      }
    } catch (InvalidKeyException | NoSuchAlgorithmException ex) {
      throw new MetaDataCryptoException(ex);
    }
  }

  /**
   * encrypt and mac
   *
   * @param clear
   * @return
   */
  public byte[] encryptAndMac(byte[] clear) throws MetaDataCryptoException {
    return encryptAndMac(clear, null);
  }

  /**
   * Produces the layout that verifyMacAndDecrypt expects when given the same additionalData. With
   * PKCS5 padding, 20 bytes of clear data become 32 bytes of ciphertext, so the output is 16 + 32
   * + 32 = 80 bytes.
   */
  public byte[] encryptAndMac(byte[] clear, String additionalData) throws MetaDataCryptoException {
    Utils.checkNotNull(kenc);
    Utils.checkNotNull(kmac);

    // A new random IV is drawn on every call, so the same clear data encrypts differently each
    // time.
    final byte[] iv = RandomGenerator.IVRANDOM.generateRandomData();
    try {
      final byte[] ivAndEncrypted = Utils.concat(iv, symmetricEncrypt(iv, clear, kenc));
      // Encrypt-then-MAC: the tag covers the IV and the ciphertext, plus additionalData when it is
      // not empty.
      return Utils.concat(ivAndEncrypted, calculateHMAC(ivAndEncrypted, ivAndEncrypted.length, additionalData, kmac));

    } catch (InvalidKeyException | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException | NoSuchAlgorithmException | NoSuchPaddingException ex) {
      throw new MetaDataCryptoException(ex);
    }
  }

  /**
   * Returns only the 32-byte tag and encrypts nothing. verifyMac accepts this tag when it gets the
   * same sections, additionalData and key.
   */
  public byte[] macSign(List<byte[]> serializedData, String additionalData) throws MetaDataCryptoException {
    Utils.checkNotNull(additionalData);
    Utils.checkNotNull(kmac);
    try {
      return calculateHMAC(serializedData, additionalData, kmac);
    } catch (InvalidKeyException | NoSuchAlgorithmException ex) {
      throw new MetaDataCryptoException(ex);
    }
  }

  /**
   * encrypt with the aes key
   *
   * @param iv
   * @param clear
   * @return
   */
  private static byte[] symmetricEncrypt(final byte[] iv, final byte[] clear, final SecretKey kenc) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException {
    final Cipher cipher = Cipher.getInstance(Configuration.AES_CBC_PKCS5_PADDING);
    cipher.init(Cipher.ENCRYPT_MODE, kenc, new IvParameterSpec(iv));
    return cipher.doFinal(clear);
  }

  /**
   * Decrypt with RSA private key
   *
   * @param cypher
   * @param privateKey
   * @return
   */
  public byte[] decrypt(byte[] cypher, PrivateKey privateKey) throws MetaDataCryptoException {
    try {
      // Uses OAEP with SHA-1 and MGF1, so data passed here must have been encrypted with the same
      // transformation, as encrypt below does.
      final Cipher cipher = Cipher.getInstance(Configuration.RSA_OAEP_SHA1_ALG);
      cipher.init(Cipher.DECRYPT_MODE, privateKey);
      return cipher.doFinal(cypher);
    } catch (InvalidKeyException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | NoSuchPaddingException ex) {
      throw new MetaDataCryptoException(ex);
    }
  }

  /**
   * Encrypt with RSA public key
   *
   * @param clear
   * @return
   */
  public byte[] encrypt(byte[] clear, PublicKey publicKey) throws MetaDataCryptoException {
    try {
      final Cipher cipher = Cipher.getInstance(Configuration.RSA_OAEP_SHA1_ALG);
      cipher.init(Cipher.ENCRYPT_MODE, publicKey);
      // For a 2048-bit key, OAEP with SHA-1 limits the input to 256 - 2*20 - 2 = 214 bytes, and
      // the 48-byte master secret fits within that.
      return cipher.doFinal(clear);
    } catch (InvalidKeyException | IllegalBlockSizeException | BadPaddingException | NoSuchAlgorithmException | NoSuchPaddingException ex) {
      throw new MetaDataCryptoException(ex);
    }
  }
}
