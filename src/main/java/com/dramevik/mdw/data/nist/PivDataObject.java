package com.dramevik.mdw.data.nist;

import com.dramevik.mdw.icc.asn1.type.Tag;

/**
 * Each constant pairs a display name with the BER-TLV tag used to look it up; lookups scan
 * values() in declaration order, so a duplicate tag or name would make the later constant
 * unreachable through findByTag, findByName and isKnownTag.
 */
public enum PivDataObject {
    // @formatter:off
    CARD_CAPABILITY_CONTAINER("Card Capability Container", 0x5FC107),
    CARD_HOLDER_UNIQUE_IDENTIFIER("Card Holder Unique Identifier", 0x5FC102),
    X509_CERTIFICATE_FOR_PIV_AUTHENTICATION("X.509 Certificate for PIV Authentication", 0x5FC105),
    CARDHOLDER_FINGERPRINTS("Cardholder Fingerprints", 0x5FC103),
    SECURITY_OBJECT("Security Object", 0x5FC106),
    CARDHOLDER_FACIAL_IMAGE("Cardholder Facial Image", 0x5FC108),
    X509_CERTIFICATE_FOR_CARD_AUTHENTICATION("X.509 Certificate for Card Authentication", 0x5FC101),
    X509_CERTIFICATE_FOR_DIGITAL_SIGNATURE("X.509 Certificate for Digital Signature", 0x5FC10A),
    X509_CERTIFICATE_FOR_KEY_MANAGEMENT("X.509 Certificate for Key Management", 0x5FC10B),
    PRINTED_INFORMATION("Printed Information", 0x5FC109),
    /**
     * Unlike the three-byte tags around it, this tag is a single byte; Tag compares whole tag
     * values, so a lookup must use 0x7E, not a padded 0x5FC17E.
     */
    DISCOVERY_OBJECT("Discovery Object", 0x7E),
    KEY_HISTORY_OBJECT("Key History Object", 0x5FC10C),
    RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_1("Retired X.509 Certificate for Key Management 1", 0x5FC10D),
    RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_2("Retired X.509 Certificate for Key Management 2", 0x5FC10E),
    RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_3("Retired X.509 Certificate for Key Management 3", 0x5FC10F),
    RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_4("Retired X.509 Certificate for Key Management 4", 0x5FC110),
    RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_5("Retired X.509 Certificate for Key Management 5", 0x5FC111),
    RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_6("Retired X.509 Certificate for Key Management 6", 0x5FC112),
    RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_7("Retired X.509 Certificate for Key Management 7", 0x5FC113),
    RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_8("Retired X.509 Certificate for Key Management 8", 0x5FC114),
    RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_9("Retired X.509 Certificate for Key Management 9", 0x5FC115),
    RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_10("Retired X.509 Certificate for Key Management 10", 0x5FC116),
    RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_11("Retired X.509 Certificate for Key Management 11", 0x5FC117),
    RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_12("Retired X.509 Certificate for Key Management 12", 0x5FC118),
    RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_13("Retired X.509 Certificate for Key Management 13", 0x5FC119),
    RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_14("Retired X.509 Certificate for Key Management 14", 0x5FC11A),
    RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_15("Retired X.509 Certificate for Key Management 15", 0x5FC11B),
    RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_16("Retired X.509 Certificate for Key Management 16", 0x5FC11C),
    RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_17("Retired X.509 Certificate for Key Management 17", 0x5FC11D),
    RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_18("Retired X.509 Certificate for Key Management 18", 0x5FC11E),
    RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_19("Retired X.509 Certificate for Key Management 19", 0x5FC11F),
    RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_20("Retired X.509 Certificate for Key Management 20", 0x5FC120),
    CARDHOLDER_IRIS_IMAGES("Cardholder Iris Images", 0x5FC121),
    /**
     * A two-byte tag, 0x7F61, sitting among three-byte ones; lookups depend only on tag equality,
     * not on tag length.
     */
    BIOMETRIC_INFORMATION_TEMPLATES_GROUP_TEMPLATE("Biometric Information Templates Group Template", 0x7F61),

    SECURE_MESSAGING_CERTIFICATE_SIGNER("Secure Messaging Certificate Signer", 0x5FC122),

    PAIRING_CODE_REFERENCE_DATA_CONTAINER("Pairing Code Reference Data Container", 0x5FC123),

    // Placeholder container used for card management
    EMPTY_CONTAINER_FOR_CARD_MANAGEMENT("Fake Container", 0xFFFFFF)
    // @formatter:on
    ;

    public final Tag tag;
    public final String name;

    /**
     * The int is wrapped once in a Tag here, so every comparison below goes through Tag.equals
     * rather than comparing raw ints.
     */
    PivDataObject(String name, int tag) {
        this.tag = new Tag(tag);
        this.name = name;
    }

    /**
     * Get a enumerated Data Object identified by its <b>tag</b> (object identifier).
     *
     * @param tag The object's tag (object identifier).
     * @return The <b>enumItem</b> associated to the <b>tag</b>.
     * @throws IllegalArgumentException if the <b>tag</b> is not known as data object.
     */
    public static PivDataObject findByTag(Tag tag) {
        // Linear scan over every constant on each call; a null tag throws NullPointerException at
        // the equals call rather than IllegalArgumentException.
        for (final PivDataObject enumItem : PivDataObject.values()) {
            if (tag.equals(enumItem.tag)) {
                return enumItem;
            }
        }
        // An unknown tag is treated as an error here, whereas isKnownTag reports the same case as
        // false, so callers that only want to test should use that method.
        throw new IllegalArgumentException("Not a valid BER-TLV tag : " + tag.toString());
    }

    /**
     * Get a enumerated Data Object identified by its <b>name</b>.
     *
     * @param name The object's name.
     * @return The <b>enumItem</b> associated to the <b>name</b>.
     * @throws IllegalArgumentException if the <b>name</b> is not known as data object.
     */
    public static PivDataObject findByName(String name) {
        for (final PivDataObject enumItem : PivDataObject.values()) {
            // Matching is exact and case-sensitive against the display name, not the constant
            // identifier; a null name throws NullPointerException.
            if (name.equals(enumItem.name)) {
                return enumItem;
            }
        }
        throw new IllegalArgumentException("Not a valid data object name : " + name);
    }

    /**
     * Get if a tag is in the list of registered data object identified by its <b>tag</b> (object identifier).
     *
     * @param tag the object's tag
     * @return true if the tag is known, false otherwise
     */
    public static boolean isKnownTag(Tag tag) {
        // Uses the same equality test as findByTag, so a true result guarantees findByTag will not
        // throw for this tag.
        for (final PivDataObject enumItem : PivDataObject.values()) {
            if (tag.equals(enumItem.tag)) {
                return true;
            }
        }
        return false;
    }
}
