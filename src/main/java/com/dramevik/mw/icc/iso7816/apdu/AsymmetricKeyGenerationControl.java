package com.dramevik.mw.icc.iso7816.apdu;

/**
 * Control settings for asymmetric key generation, coded into the P1 byte.
 */
public class AsymmetricKeyGenerationControl {

  public enum KeyGeneration {
    GENERATE,
    ACCESS
  }

  public enum ResponseFormat {
    PROPRIETARY,
    FORMATTED
  }

  public enum OutputIndicator {
    PUBLIC_KEY_DATA,
    NONE_OR_PROPRIETARY
  }

  public KeyGeneration keyGeneration;

  public ResponseFormat responseFormat;

  public OutputIndicator outputIndicator;

  /** Constant with no information */
  public static final AsymmetricKeyGenerationControl NO_INFO = new AsymmetricKeyGenerationControl();

  public AsymmetricKeyGenerationControl() {}

  /**
   * Instantiates a new asymmetric key generation control.
   *
   * @param keyGeneration the key generation
   * @param responseFormat the response format
   * @param outputIndicator the output indicator
   */
  public AsymmetricKeyGenerationControl(KeyGeneration keyGeneration, ResponseFormat responseFormat,
      OutputIndicator outputIndicator) {
    this.keyGeneration = keyGeneration;
    this.responseFormat = responseFormat;
    this.outputIndicator = outputIndicator;
  }

  /**
   * The P1 byte coded from the control settings.
   * 
   * @return P1 value
   */
  public int getP1() {
    // With no setting given, P1 is 0. So NO_INFO encodes as 0x00 and not as 0x80.
    if (keyGeneration == null && responseFormat == null && outputIndicator == null) {
      return 0;
    }

    // Once any setting is present, bit 8 is set. Each option then ORs in one bit. For example
    // ACCESS with FORMATTED gives 0x83.
    int p1 = 0x80;

    if (keyGeneration != null && keyGeneration == KeyGeneration.ACCESS) {
      p1 |= 0x01;
    }

    if (responseFormat != null && responseFormat == ResponseFormat.FORMATTED) {
      p1 |= 0x02;
    }

    if (outputIndicator != null && outputIndicator == OutputIndicator.NONE_OR_PROPRIETARY) {
      p1 |= 0x04;
    }

    return p1;
  }
}
