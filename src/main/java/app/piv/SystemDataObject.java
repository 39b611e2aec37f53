/*
 * A fixed catalogue of system data objects, each pairing a display description with the BER tag
 * used to address it on the card. PivDataReader.readSystemDataObject logs the description and
 * reads by the tag.
 */
package app.piv;

import com.dramevik.mw.icc.asn1.type.BerTag;

public enum SystemDataObject {

    CARD_FILE("Card File (Proprietary)", new BerTag(0xcf)),

    APPLET_VERSION("Applet version", new BerTag(0x3ff0)),
    CONTACTLESS_STATUS("Contactless Status", new BerTag(0x3ff1)),
    INSTALL_PARAMS("Installation Parameters", new BerTag(0x3ff2)),
    CHV_MANAGEMENT("CHV Management", new BerTag(0x3ff3)),
    GLOBAL_MOC_PARAMS("Manage Global MOC Parameters", new BerTag(0x3ff4)),
    LOCAL_MOC_PARAMS("Manage Local MOC Parameters", new BerTag(0x3ff5)),
    CONTAINER_DISCOVERY("Container Discovery", new BerTag(0x3ff6)),
    KEY_CONTAINER_DISCOVERY("Key Container Discovery", new BerTag(0x3ff7)),
    BINARY_FILE_DISCOVERY("Binary File Discovery", new BerTag(0x3ff8)),

    KAT_CONFIGURATION("FIPS KAT Configuration", new BerTag(0x3ffA)),

    CARD_MANAGER_LOCK("Card Manager Lock", new BerTag(0x3ffE)),
    EOP_LOCK("End of Personalization Lock", new BerTag(0x3fff)),

    BITG_TEMPLATE("Biometric Information Group Template", new BerTag(0x7f61)),
    GLOBAL_BIT_STATUS("Global Biometric Template Status", new BerTag(0x7f70)),
    LOCAL_BIT_STATUS("Local Biometric Template Status", new BerTag(0x7f77)),

    GLOBAL_PIN_STATUS("Global PIN Status", new BerTag(0x7f71)),
    GLOBAL_PUK_STATUS("Global PUK Status", new BerTag(0x7f75)),
    GLOBAL_SO_PIN_STATUS("Global SO PIN Status", new BerTag(0x7f76)),
    APP_PIN_STATUS("Application PIN Status", new BerTag(0x7f72)),
    APP_PUK_STATUS("Application PUK Status", new BerTag(0x7f73)),
    APP_SO_PIN_STATUS("Application SO PIN Status", new BerTag(0x7f74)),

    CARD_CVC("Card CVC (CICC)", new BerTag(0x7f21));

    /**
     * Human-readable text written into the reader's debug log message for each read.
     */
    public final String description;
    /**
     * The tag passed to smartcard.readData; the CHV management, container discovery and key
     * container discovery constants are the ones PivDataReader decodes further.
     */
    public final BerTag tag;

    SystemDataObject(String description, BerTag tag) {
        this.description = description;
        this.tag = tag;
    }
}
