/*
 * Maps each PIV key slot to its one-byte key identifier, the container that holds its certificate
 * or key, a readable description, and whether the slot holds an asymmetric key pair. The
 * constructor copies the container's description and BER tag onto each constant. A slot can
 * therefore be found either from the identifier byte or from its data object's tag. Both lookups
 * scan the constants in declaration order and throw IllegalArgumentException when nothing matches.
 */
package app.piv;

import app.card.container.data.ContainerType;
import app.crypto.util.HexUtil;

import com.dramevik.mw.icc.asn1.type.BerTag;

/**
 * Enumeration which defines the available key identifiers.
 *
 */
public enum PivKeyId
{
	/**
	 * Only this constant, CARD_MANAGEMENT and CARD_AUTH pass false for asymmetric; every other
	 * slot is marked asymmetric.
	 */
	SECURE_MESSAGING(ContainerType.SECURE_MESSAGING_CERTIFICATE_SIGNER, (byte) 0x04, "Key for Secure messaging", false),

	AUTHENTICATION(ContainerType.X509_CERTIFICATE_FOR_PIV_AUTHENTICATION, (byte) 0x9A, "Key for PIV Authentication", true),
	CARD_MANAGEMENT(ContainerType.EMPTY_CONTAINER_FOR_CARD_MANAGEMENT, (byte) 0x9B, "Key for PIV Card Management", false),
	SIGNATURE(ContainerType.X509_CERTIFICATE_FOR_DIGITAL_SIGNATURE, (byte) 0x9C, "Key for Digital Signature", true),
	KEY_MANAGEMENT(ContainerType.X509_CERTIFICATE_FOR_KEY_MANAGEMENT, (byte) 0x9D, "Key for Key Management", true),
	CARD_AUTH(ContainerType.X509_CERTIFICATE_FOR_CARD_AUTHENTICATION, (byte) 0x9E, "Key for Card Authentication", false),

	/**
	 * The twenty retired slots use consecutive identifiers, RETIREDn having identifier 0x81 + n;
	 * for example, RETIRED10 is 0x8B and RETIRED20 is 0x95.
	 */
	RETIRED1(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_1, (byte) 0x82, "Retired key for Key Management 1", true),
	RETIRED2(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_2, (byte) 0x83, "Retired key for Key Management 2", true),
	RETIRED3(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_3, (byte) 0x84, "Retired key for Key Management 3", true),
	RETIRED4(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_4, (byte) 0x85, "Retired key for Key Management 4", true),
	RETIRED5(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_5, (byte) 0x86, "Retired key for Key Management 5", true),
	RETIRED6(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_6, (byte) 0x87, "Retired key for Key Management 6", true),
	RETIRED7(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_7, (byte) 0x88, "Retired key for Key Management 7", true),
	RETIRED8(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_8, (byte) 0x89, "Retired key for Key Management 8", true),
	RETIRED9(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_9, (byte) 0x8A, "Retired key for Key Management 9", true),
	RETIRED10(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_10, (byte) 0x8B, "Retired key for Key Management 10", true),
	RETIRED11(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_11, (byte) 0x8C, "Retired key for Key Management 11", true),
	RETIRED12(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_12, (byte) 0x8D, "Retired key for Key Management 12", true),
	RETIRED13(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_13, (byte) 0x8E, "Retired key for Key Management 13", true),
	RETIRED14(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_14, (byte) 0x8F, "Retired key for Key Management 14", true),
	RETIRED15(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_15, (byte) 0x90, "Retired key for Key Management 15", true),
	RETIRED16(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_16, (byte) 0x91, "Retired key for Key Management 16", true),
	RETIRED17(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_17, (byte) 0x92, "Retired key for Key Management 17", true),
	RETIRED18(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_18, (byte) 0x93, "Retired key for Key Management 18", true),
	RETIRED19(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_19, (byte) 0x94, "Retired key for Key Management 19", true),
	RETIRED20(ContainerType.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_20, (byte) 0x95, "Retired key for Key Management 20", true);


	public final String description;
	public final byte keyId;
	/**
	 * Taken from the container type's description rather than from this constant's own description
	 * string.
	 */
	public final String referenceName;
	/**
	 * BER tag of the container, used by findByTag; if two containers shared a tag, the later
	 * constant would be unreachable through that lookup.
	 */
	public final BerTag tag;
	public final boolean asymmetric;

	private PivKeyId(ContainerType containerType, byte keyId, String description, boolean asymmetric)
	{
		this.asymmetric = asymmetric;
		this.referenceName = containerType.description;
		this.description = description;
		this.keyId = keyId;
		this.tag = containerType.tag;

	}

	/**
	 * Linear search over values() comparing signed bytes, so slot 0x9A must be passed as (byte)
	 * 0x9A. The first constant with that identifier wins, and every identifier declared above is
	 * distinct.
	 */
	public static PivKeyId findByKeyId(byte keyId)
	{
		for (PivKeyId value : PivKeyId.values())
		{
			if (value.keyId == keyId)
				return value;
		}

		// Reached for any byte not declared above, such as 0x00 or 0x9F, with the byte shown in
		// hex in the message.
		throw new IllegalArgumentException("Not a valid key identifier : 0x" + HexUtil.byteToHex(keyId));
	}

	public static PivKeyId findByTag(BerTag tag)
	{
		for (PivKeyId value : PivKeyId.values())
		{
			// equals is called on the argument, so a null tag throws NullPointerException before
			// any comparison.
			if (tag.equals(value.tag))
				return value;
		}

		throw new IllegalArgumentException("Not a valid BER-TLV tag : " + tag.toString());
	}
}
