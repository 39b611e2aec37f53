package com.dramevik.mdw.piv;

import com.dramevik.mdw.codec.HexUtils;
import com.dramevik.mdw.data.nist.PivDataObject;
import com.dramevik.mdw.icc.asn1.type.Tag;

/**
 * This enumeration gives the list of key reference.
 */
public enum KeyReference {

  /**
   * Each constant links a key identifier to its certificate data object. Both the identifier and
   * the tag must stay unique, because every lookup returns the first match.
   */
  SECURE_MESSAGING(PivDataObject.SECURE_MESSAGING_CERTIFICATE_SIGNER,
      (byte) 0x04, "Key for Secure messaging", false),

  AUTHENTICATION(PivDataObject.X509_CERTIFICATE_FOR_PIV_AUTHENTICATION,
      (byte) 0x9A, "Key for PIV Authentication", true),

  CARD_MANAGEMENT(PivDataObject.EMPTY_CONTAINER_FOR_CARD_MANAGEMENT,
      (byte) 0x9B, "Key for PIV Card Management", false),

  SIGNATURE(PivDataObject.X509_CERTIFICATE_FOR_DIGITAL_SIGNATURE,
      (byte) 0x9C, "Key for Digital Signature", true),

  KEY_MANAGEMENT(PivDataObject.X509_CERTIFICATE_FOR_KEY_MANAGEMENT,
      (byte) 0x9D, "Key for Key Management", true),

  CARD_AUTH(PivDataObject.X509_CERTIFICATE_FOR_CARD_AUTHENTICATION,
      (byte) 0x9E, "Key for Card Authentication", false),

  /**
   * The retired identifiers must stay consecutive from 0x82 to 0x95, because
   * TlvReader.isKeyInRange counts backwards from RETIRED20's identifier.
   */
  RETIRED1(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_1,
      (byte) 0x82, "Retired key for Key Management 1", true),

  RETIRED2(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_2,
      (byte) 0x83, "Retired key for Key Management 2", true),

  RETIRED3(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_3,
      (byte) 0x84, "Retired key for Key Management 3", true),

  RETIRED4(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_4,
      (byte) 0x85, "Retired key for Key Management 4", true),

  RETIRED5(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_5,
      (byte) 0x86, "Retired key for Key Management 5", true),

  RETIRED6(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_6,
      (byte) 0x87, "Retired key for Key Management 6", true),

  RETIRED7(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_7,
      (byte) 0x88, "Retired key for Key Management 7", true),

  RETIRED8(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_8,
      (byte) 0x89, "Retired key for Key Management 8", true),

  RETIRED9(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_9,
      (byte) 0x8A, "Retired key for Key Management 9", true),

  RETIRED10(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_10,
      (byte) 0x8B, "Retired key for Key Management 10", true),

  RETIRED11(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_11,
      (byte) 0x8C, "Retired key for Key Management 11", true),

  RETIRED12(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_12,
      (byte) 0x8D, "Retired key for Key Management 12", true),

  RETIRED13(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_13,
      (byte) 0x8E, "Retired key for Key Management 13", true),

  RETIRED14(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_14,
      (byte) 0x8F, "Retired key for Key Management 14", true),

  RETIRED15(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_15,
      (byte) 0x90, "Retired key for Key Management 15", true),

  RETIRED16(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_16,
      (byte) 0x91, "Retired key for Key Management 16", true),

  RETIRED17(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_17,
      (byte) 0x92, "Retired key for Key Management 17", true),

  RETIRED18(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_18,
      (byte) 0x93, "Retired key for Key Management 18", true),

  RETIRED19(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_19,
      (byte) 0x94, "Retired key for Key Management 19", true),

  RETIRED20(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_20,
      (byte) 0x95, "Retired key for Key Management 20", true);

  /**
   * Is the certificate visible?
   */
  public final boolean isVisible;

  /**
   * The certificate alias.
   */
  public final String certAlias;

  /**
   * The key alias.
   */
  public final String keyAlias;

  /**
   * The key identifier.
   */
  public final byte keyId;

  /**
   * The data tag.
   */
  public final Tag tag;

  /**
   * Key reference constructor.
   *
   * @param PivDataObject the associated data object.
   * @param keyId         the key identifier.
   * @param keyAlias      the keystore alias for this key.
   * @param isVisible     whether the certificate is visible.
   */
  KeyReference(final PivDataObject PivDataObject, final byte keyId, final String keyAlias, final boolean isVisible) {
    this.isVisible = isVisible;
    // The parameter shares its name with the PivDataObject type, so inside this constructor the
    // name refers to the argument.
    this.certAlias = PivDataObject.name;
    this.keyAlias = keyAlias;
    this.keyId = keyId;
    this.tag = PivDataObject.tag;
  }

  /**
   * Get key reference from the key identifier.
   *
   * @param keyId the key identifier.
   * @return the key id.
   */
  public static KeyReference fromKeyId(final byte keyId) {
    for (KeyReference ref : values()) {
      if (ref.keyId == keyId) {
        return ref;
      }
    }

    // An unknown identifier throws rather than returning null; use hasKeyId to test first.
    throw new IllegalArgumentException("Not a valid key identifier : 0x" + HexUtils.byteToHex(keyId));
  }

  /**
   * Get key reference from the tag.
   *
   * @param tag the tag.
   * @return the key reference.
   */
  public static KeyReference fromTag(final Tag tag) {
    for (KeyReference ref : values()) {
      if (tag.equals(ref.tag)) {
        return ref;
      }
    }

    // An unknown tag throws; use hasTag to test first. A null tag fails with NullPointerException.
    throw new IllegalArgumentException("Not a valid BER-TLV tag : " + tag.toString());
  }

  /**
   * Does this key identifier exist?
   *
   * @param keyIdentifier the key identifier to check.
   * @return {@code true} if the key identifier exists, otherwise {@code false}.
   */
  public static boolean hasKeyId(final byte keyIdentifier) {
    for (KeyReference ref : KeyReference.values()) {
      if (ref.keyId == keyIdentifier) {
        return true;
      }
    }

    return false;
  }

  /**
   * Does this tag exist?
   *
   * @param tag the tag to check.
   * @return {@code true} if the tag exists, otherwise {@code false}.
   */
  public static boolean hasTag(final Tag tag) {
    for (KeyReference ref : KeyReference.values()) {
      if (tag.equals(ref.tag)) {
        return true;
      }
    }

    return false;
  }
}
