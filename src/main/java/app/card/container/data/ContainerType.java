package app.card.container.data;

import com.dramevik.mw.icc.asn1.type.BerTag;

/**
 * The Enum ContainerType.
 */
public enum ContainerType {
	
	/** The card capability container. */
	CARD_CAPABILITY_CONTAINER("Card Capability Container", 0x5FC107),
	
	/** The card holder unique identifier. */
	CARD_HOLDER_UNIQUE_IDENTIFIER("Card Holder Unique Identifier", 0x5FC102),
	
	/** The x509 certificate for piv authentication. */
	X509_CERTIFICATE_FOR_PIV_AUTHENTICATION("X.509 Certificate for PIV Authentication", 0x5FC105),
	
	/** The cardholder fingerprints. */
	CARDHOLDER_FINGERPRINTS("Cardholder Fingerprints", 0x5FC103),
	
	/** The security object. */
	SECURITY_OBJECT("Security Object", 0x5FC106),
	
	/** The cardholder facial image. */
	CARDHOLDER_FACIAL_IMAGE("Cardholder Facial Image", 0x5FC108),
	
	/** The x509 certificate for card authentication. */
	X509_CERTIFICATE_FOR_CARD_AUTHENTICATION("X.509 Certificate for Card Authentication", 0x5FC101),
	
	/** The x509 certificate for digital signature. */
	X509_CERTIFICATE_FOR_DIGITAL_SIGNATURE("X.509 Certificate for Digital Signature", 0x5FC10A),
	
	/** The x509 certificate for key management. */
	X509_CERTIFICATE_FOR_KEY_MANAGEMENT("X.509 Certificate for Key Management", 0x5FC10B),
	
	/** The printed information. */
	PRINTED_INFORMATION("Printed Information", 0x5FC109),
	
	/** The discovery object. */
	DISCOVERY_OBJECT("Discovery Object", 0x7E),
	
	/** The key history object. */
	KEY_HISTORY_OBJECT("Key History Object", 0x5FC10C),
	
	/** The retired x509 certificate for key management[1-20]. */
	RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_1("Retired X.509 Certificate for Key Management 1", 0x5FC10D),
	/**
	 * Retired certificates 1 to 20 use consecutive tags, 0x5FC10D through 0x5FC120, so slot n has
	 * tag 0x5FC10C plus n.
	 */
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
	
	/** The cardholder iris images. */
	CARDHOLDER_IRIS_IMAGES("Cardholder Iris Images", 0x5FC121),
	
	/** The biometric information templates group template. */
	BIOMETRIC_INFORMATION_TEMPLATES_GROUP_TEMPLATE("Biometric Information Templates Group Template", 0x7F61),
	
	/** The secure messaging certificate signer. */
	SECURE_MESSAGING_CERTIFICATE_SIGNER("Secure Messaging Certificate Signer", 0x5FC122),
	
	/** The pairing code reference data container. */
	PAIRING_CODE_REFERENCE_DATA_CONTAINER("Pairing Code Reference Data Container", 0x5FC123),
	
	/** The empty container for card management. */
	EMPTY_CONTAINER_FOR_CARD_MANAGEMENT("Fake Container", 0xffffff);

	/** The tag. */
	public final BerTag tag;

	/** The description. */
	public final String description;

	/**
	 * Instantiates a new container type.
	 *
	 * @param description
	 *            the description
	 * @param tag
	 *            the tag value
	 */
	private ContainerType(final String description, final int tag) {
		// Each tag is built once, when the enum is initialised; entries are matched by comparing
		// tags, not by name.
		this.tag = new BerTag(tag);
		this.description = description;
	}

	/**
	 * From tag.
	 *
	 * @param tag
	 *            the tag
	 * @return the container type with this tag
	 */
	public static ContainerType fromTag(final BerTag tag) {
		for (ContainerType ct : ContainerType.values()) {
			// Scans in declaration order and returns the first match; KEY_HISTORY_OBJECT is the
			// only entry for 0x5FC10C.
			if (tag.equals(ct.tag)) {
				return ct;
			}
		}
		// An unknown tag throws instead of returning null, so callers must catch or pre-check.
		throw new IllegalArgumentException("Not a valid BER-TLV tag : " + tag.toString());
	}

}
