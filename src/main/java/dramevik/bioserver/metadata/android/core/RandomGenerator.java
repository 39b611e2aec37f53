package dramevik.bioserver.metadata.android.core;

import static dramevik.bioserver.metadata.android.core.Configuration.IVRANDOM_LENGTH;
import static dramevik.bioserver.metadata.android.core.Configuration.MASTERSECRET_LENGTH;
import static dramevik.bioserver.metadata.android.core.Configuration.SERVERRANDOM_LENGTH;

import java.security.SecureRandom;

/**
 * Generation of random
 */
public enum RandomGenerator {
  /**
   * Master secret is used to generate the key used to AES encryption
   */
  MASTERSECRET(MASTERSECRET_LENGTH),

  /**
   * Server random
   */
  SERVERRANDOM(SERVERRANDOM_LENGTH),

  /**
   * Random used for the encryption of metadata
   */
  IVRANDOM(IVRANDOM_LENGTH);

  /**
   * One SecureRandom is shared by all constants; SecureRandom is thread-safe for nextBytes.
   */
  private final static SecureRandom random = new SecureRandom();

  private final int randomLength;

  RandomGenerator(final int randomLength) {
    this.randomLength = randomLength;
  }

  public int getRandomLength() {
    return randomLength;
  }

  public byte[] generateRandomData() {
    return initRandom(randomLength);
  }

  /**
   * Uses its argument, not the field, so a caller in this package can ask for any length.
   */
  byte[] initRandom(final int randomLength) {
    final byte[] data = new byte[randomLength];
    random.nextBytes(data);
    return data;
  }

}
