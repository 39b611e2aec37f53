package com.dramevik.mdw.piv;

import com.dramevik.mdw.icc.asn1.type.Tag;

/**
 * This enumeration gives all NIST system data objects.
 */
public enum SystemDataObject {
  /**
   * Card File is the only entry with a one-byte tag; every other entry uses a two-byte tag.
   */
  CARD_FILE("Card File (Proprietary)", new Tag(0xCF)),

  /**
   * The applet and configuration objects use the consecutive tags 0x3FF0 to 0x3FFF, with gaps at
   * 0x3FF9, 0x3FFB, 0x3FFC and 0x3FFD.
   */
  APPLET_VERSION("Applet version", new Tag(0x3FF0)),
  CONTACTLESS_STATUS("Contactless Status", new Tag(0x3FF1)),
  INSTALL_PARAMS("Installation Parameters", new Tag(0x3FF2)),
  CHV_MANAGEMENT("CHV Management", new Tag(0x3FF3)),
  GLOBAL_MOC_PARAMS("Manage Global MOC Parameters", new Tag(0x3FF4)),
  LOCAL_MOC_PARAMS("Manage Local MOC Parameters", new Tag(0x3FF5)),
  CONTAINER_DISCOVERY("Container Discovery", new Tag(0x3FF6)),
  KEY_CONTAINER_DISCOVERY("Key Container Discovery", new Tag(0x3FF7)),
  BINARY_FILE_DISCOVERY("Binary File Discovery", new Tag(0x3FF8)),
  KAT_CONFIGURATION("FIPS KAT Configuration", new Tag(0x3FFA)),
  CARD_MANAGER_LOCK("Card Manager Lock", new Tag(0x3FFE)),
  EOP_LOCK("End of Personalization Lock", new Tag(0x3FFF)),

  BITG_TEMPLATE("Biometric Information Group Template", new Tag(0x7F61)),

  /**
   * The status templates share the 0x7F7x range. They are listed by role, not by tag value, so
   * 0x7F77 comes before 0x7F71.
   */
  GLOBAL_BIT_STATUS("Global Biometric Template Status", new Tag(0x7F70)),

  LOCAL_BIT_STATUS("Local Biometric Template Status", new Tag(0x7F77)),
  GLOBAL_PIN_STATUS("Global PIN Status", new Tag(0x7F71)),
  GLOBAL_PUK_STATUS("Global PUK Status", new Tag(0x7F75)),
  GLOBAL_SO_PIN_STATUS("Global SO PIN Status", new Tag(0x7F76)),
  APP_PIN_STATUS("Application PIN Status", new Tag(0x7F72)),
  APP_PUK_STATUS("Application PUK Status", new Tag(0x7F73)),
  APP_SO_PIN_STATUS("Application SO PIN Status", new Tag(0x7F74)),

  CARD_CVC("Card CVC (CICC)", new Tag(0x7F21));


  /**
   * The name of the system data object.
   */
  public final String name;

  /**
   * The tag of the system data object.
   */
  public final Tag tag;

  /**
   * System data object constructor.
   *
   * @param name the name of the system data object.
   * @param tag  the tag of the system data object.
   */
  SystemDataObject(final String name, final Tag tag) {
    this.name = name;
    this.tag = tag;
  }
}
