package com.dramevik.mdw.piv;

import com.dramevik.mdw.credential.PasswordCredential;
import com.dramevik.mdw.data.nist.KeyHistoryObjectContainer;
import com.dramevik.mdw.icc.asn1.type.Length;
import com.dramevik.mdw.icc.asn1.type.Tag;

/**
 * This is the TLV reader.
 */
public class TlvReader {

  /**
   * The tag.
   */
  private Tag tag;

  /**
   * THe length.
   */
  private Length lengthField;

  /**
   * TLV reader constructor.
   *
   * @param tag         the tag.
   * @param lengthField the length.
   */
  public TlvReader(final Tag tag, final Length lengthField) {
    this.tag = tag;
    this.lengthField = lengthField;
  }

  /**
   * Convert a type to PIN identifier.
   *
   * @param type the type.
   * @return the PIN identifier.
   */
  public static byte toPinId(final int type) {
    // Each credential kind maps to a fixed PIN reference byte.
    if (type == PivConstants.ReferenceKind.GLOBAL_FINGERPRINT) {
      return (byte) 0x06;
    }
    if (type == PivConstants.ReferenceKind.GLOBAL_PIN) {
      return (byte) 0x00;
    }
    if (type == PivConstants.ReferenceKind.GLOBAL_PUK) {
      return (byte) 0x01;
    }
    if (type == PivConstants.ReferenceKind.GLOBAL_SO_PIN) {
      return (byte) 0x02;
    }
    if (type == PivConstants.ReferenceKind.LOCAL_FINGERPRINT) {
      return (byte) 0x96;
    }
    if (type == PivConstants.ReferenceKind.LOCAL_FINGERPRINT_2) {
      return (byte) 0x97;
    }
    if (type == PivConstants.ReferenceKind.LOCAL_PUK) {
      return (byte) 0x81;
    }
    if (type == PivConstants.ReferenceKind.LOCAL_SO_PIN) {
      return (byte) 0x82;
    }
    if (type == PivConstants.ReferenceKind.PAIRING_CODE) {
      return (byte) 0x98;
    }
    // Any type not listed above, including unknown values, falls back to 0x80.
    return (byte) 0x80;
  }

  /**
   * Convert a tag to a password type.
   *
   * @param tag the tag.
   * @return the password type.
   */
  public static PasswordCredential.ValueFormat typeFromTag(final byte tag) {
    // Only the high nibble counts. Because of int promotion a byte of 0x80 or above gives a
    // negative value, so it matches no case and falls to UTF8.
    switch ((tag & (byte) 0xF0)) {
      case (byte) 0x00:
        return PasswordCredential.ValueFormat.UTF8;

      case (byte) 0x10:
        return PasswordCredential.ValueFormat.ASCII_NUMERIC;

      case (byte) 0x20:
        return PasswordCredential.ValueFormat.BCD;

      case (byte) 0x30:
      default:
        return PasswordCredential.ValueFormat.UTF8;
    }
  }

  /**
   * Check if the key reference is in the range of key reference in history.
   *
   * @param keyHistory   the key history object.
   * @param keyReference the key reference.
   * @return {@code true} if the key reference is in range, otherwise {@code false}.
   */
  public static boolean isKeyInRange(final KeyHistoryObjectContainer keyHistory, final KeyReference keyReference) {
    // Key identifiers are signed bytes, so RETIRED20's 0x95 is -107. The test is true only for the
    // last n retired slots, where n is the number of keys with off-card certificates. For example,
    // with n = 3 only 0x93, 0x94 and 0x95 qualify. Non-retired identifiers never qualify.
    return (((KeyReference.RETIRED20.keyId + 1) <= (keyReference.keyId + keyHistory.getNbKeysWithOffCardCerts()))
        && (keyReference.keyId <= KeyReference.RETIRED20.keyId));
  }

  /**
   * Return the TLV length.
   *
   * @return the TLV length.
   */
  public int length() {
    // This counts only the tag and length bytes; the value bytes are not included.
    return tag.length() + lengthField.size();
  }

  /**
   * Write the TLV tag and length into an output buffer.
   *
   * @param buffer the output buffer.
   * @param offset the offset of the outputBuffer where to write.
   * @return the new offset.
   */
  public int decodeValue(final byte[] buffer, int offset) {
    // Write tag and update offset
    offset = tag.write(buffer, offset);

    // Write length and return new offset
    return lengthField.write(buffer, offset);
  }
}
