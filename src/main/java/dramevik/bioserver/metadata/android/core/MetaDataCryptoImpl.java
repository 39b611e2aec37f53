/*
 * Drives Engine to encrypt and authenticate metadata against a server's RSA certificate. The
 * constructor checks its inputs and keeps the public key of the first certificate together with
 * the server random. getEncryptedMasterSecret must be called first: it creates a random 48-byte
 * secret, derives the engine's session keys from it and the server random, and returns the secret
 * encrypted with RSA. The metadata methods then check their arguments and hand off to the engine,
 * which throws NullPointerException if no keys exist yet.
 */
package dramevik.bioserver.metadata.android.core;

import dramevik.bioserver.metadata.android.common.InvalidInputException;
import dramevik.bioserver.metadata.android.common.MetaDataCrypto;
import dramevik.bioserver.metadata.android.common.MetaDataCryptoException;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Implementation used to generate encrypted information
 */
@SuppressWarnings("CPD-START")
public class MetaDataCryptoImpl implements MetaDataCrypto {

  protected final Engine engine = new Engine();

  protected final PublicKey publicKey;

  protected final byte[] serverRandom;

  /**
   * Only the first entry of the chain is parsed, and the other entries are not examined here. A
   * certificate that cannot be parsed surfaces as MetaDataCryptoException from
   * Utils.extractCertificate.
   */
  public MetaDataCryptoImpl(byte[] serverRandom, List<byte[]> rsaCertChain) throws InvalidInputException, MetaDataCryptoException {

    checkParams(serverRandom, rsaCertChain);

    final byte[] rsaCert = rsaCertChain.get(0);
    final X509Certificate x509Cert = Utils.extractCertificate(rsaCert);

    this.publicKey = x509Cert.getPublicKey();
    // The array is kept by reference and is not copied.
    this.serverRandom = serverRandom;

  }

  @Override
  public byte[] getEncryptedMasterSecret() throws MetaDataCryptoException {
    // Every call makes a new secret and replaces the engine's keys, so data encrypted under
    // earlier keys no longer verifies after it.
    final byte[] preMasterSecret = RandomGenerator.MASTERSECRET.generateRandomData();
    engine.generateKeys(preMasterSecret, serverRandom);
    return engine.encrypt(preMasterSecret, publicKey);
  }

  @Override
  public byte[] getEncryptedMetaData(byte[] metaData) throws InvalidInputException, MetaDataCryptoException {
    checkParams(metaData);
    return engine.encryptAndMac(metaData);
  }

  @Override
  public byte[] getEncryptedMetaData(byte[] metaData, String headers) throws InvalidInputException, MetaDataCryptoException {
    checkParams(metaData);
    return engine.encryptAndMac(metaData, headers);
  }

  @Override
  public void verifyMetaData(List<byte[]> data, byte[] mac, String additionalData) throws InvalidInputException, MetaDataCryptoException {
    // mac must be non-null and non-empty. A null data list throws NullPointerException here
    // instead of InvalidInputException, and a null additionalData fails the same way in
    // Engine.verifyMac.
    checkParams(mac);
    Utils.checkNotNull(data);
    this.engine.verifyMac(data, additionalData, mac);
  }

  /**
   * Any failed check, a NullPointerException included, is turned by Utils.handleException into
   * InvalidInputException. For example, an empty list gives the message Invalid params:
   * certificate list must not be empty.
   */
  private static void checkParams(final byte[] serverRandom, final List<byte[]> rsaCertChain) throws InvalidInputException {
    try {
      Utils.checkNotNull(serverRandom);
      Utils.checkNotNull(rsaCertChain);
      Utils.checkArgument(!rsaCertChain.isEmpty(), "certificate list must not be empty");
    } catch (final Exception e) {
      Utils.handleException("Invalid params", e);
    }
  }

  /**
   * Empty metadata is rejected as well as null.
   */
  private static void checkParams(final byte[] metaData) throws InvalidInputException {
    try {
      Utils.checkNotNull(metaData);
      Utils.checkArgument(metaData.length > 0, "metaData length too short");
    } catch (final Exception e) {
      Utils.handleException("Invalid params", e);
    }
  }
}
