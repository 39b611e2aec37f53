/*
 * Builds a PIV data object description from a fixed 9-byte descriptor. Bytes 0-2 are a tag that
 * selects which Container subtype will parse the content, bytes 3-4 are a big-endian size, and
 * bytes 5-8 are four access rule bytes. Construction only reads the descriptor; the content
 * arrives later through load, which runs the chosen Container's parser, keeps the resulting
 * Template and replaces the declared size with the parsed value length. Until load is called,
 * isEmpty, getTemplate and toString reflect only the descriptor. Subclasses such as the
 * certificate wrapper replace dataObject and isEmpty after this constructor runs.
 */
package com.dramevik.mdw.piv;

import com.dramevik.mdw.codec.HexUtils;
import com.dramevik.mdw.data.nist.CardCapabilityContainer;
import com.dramevik.mdw.data.nist.CardHolderIdentifierContainer;
import com.dramevik.mdw.data.nist.CardholderFacialImageContainer;
import com.dramevik.mdw.data.nist.CardholderFingerprintsContainer;
import com.dramevik.mdw.data.nist.CardholderIrisImagesContainer;
import com.dramevik.mdw.data.nist.BiometricGroupContainer;
import com.dramevik.mdw.data.nist.Container;
import com.dramevik.mdw.data.nist.DiscoveryObjectContainer;
import com.dramevik.mdw.data.nist.KeyHistoryObjectContainer;
import com.dramevik.mdw.data.nist.PairingCodeReferenceDataContainer;
import com.dramevik.mdw.data.nist.PivDataObject;
import com.dramevik.mdw.data.nist.PrintedInformationContainer;
import com.dramevik.mdw.data.nist.SecureMessagingCertificateSignerContainer;
import com.dramevik.mdw.data.nist.SecurityObjectContainer;
import com.dramevik.mdw.exception.DataException;
import com.dramevik.mdw.icc.asn1.type.Tag;
import com.dramevik.mdw.icc.iso7816.type.Template;

import java.io.IOException;
import java.util.Arrays;
import java.util.Objects;

/**
 * A PIV data object parsed from a 9-byte descriptor: its tag selects the matching Container,
 * followed by a declared size and access conditions. The content is attached later through load.
 */
public class PivContainer
{
	/**
	 * Parsed content; stays null until load succeeds.
	 */
	protected Template template;
	/**
	 * Chosen by the descriptor tag; its parse method turns the loaded bytes into the template.
	 */
	protected Container dataObject;
	/**
	 * Declared size from the descriptor, later replaced by the parsed value length in load.
	 */
	protected short size;
	private PivAccessConditions accessConditions;
	/**
	 * The descriptor as passed in, kept only for the hex dump in toString.
	 */
	private byte[] buffer;

	public PivContainer(byte[] buffer) throws DataException
	{
		// A null buffer fails here; any length other than 9 fails below with DataException.
		Objects.requireNonNull(buffer, "Null buffer");
		if (buffer.length != PivConstants.CONTAINER_LENGTH)
		{
			throw new DataException("Invalid input size: " + buffer.length);
		}

		// The tag is always taken as exactly three bytes. The equals tests below compare it
		// against each known PIV data object tag in turn, and the first match wins.
		final Tag tag = new Tag(new byte[] { buffer[0], buffer[1], buffer[2] }, 0, 3);
		if (tag.equals(PivDataObject.CARD_CAPABILITY_CONTAINER.tag))
		{
			this.dataObject = new CardCapabilityContainer();
		}
		else if (tag.equals(PivDataObject.CARD_HOLDER_UNIQUE_IDENTIFIER.tag))
		{
			this.dataObject = new CardHolderIdentifierContainer();
		}
		else if (tag.equals(PivDataObject.CARDHOLDER_FINGERPRINTS.tag))
		{
			this.dataObject = new CardholderFingerprintsContainer();
		}
		else if (tag.equals(PivDataObject.SECURITY_OBJECT.tag))
		{
			this.dataObject = new SecurityObjectContainer();
		}
		else if (tag.equals(PivDataObject.CARDHOLDER_FACIAL_IMAGE.tag))
		{
			this.dataObject = new CardholderFacialImageContainer();
		}
		else if (tag.equals(PivDataObject.PRINTED_INFORMATION.tag))
		{
			this.dataObject = new PrintedInformationContainer();
		}
		else if (tag.equals(PivDataObject.DISCOVERY_OBJECT.tag))
		{
			this.dataObject = new DiscoveryObjectContainer();
		}
		else if (tag.equals(PivDataObject.KEY_HISTORY_OBJECT.tag))
		{
			this.dataObject = new KeyHistoryObjectContainer();
		}
		else if (tag.equals(PivDataObject.CARDHOLDER_IRIS_IMAGES.tag))
		{
			this.dataObject = new CardholderIrisImagesContainer();
		}
		else if (tag.equals(PivDataObject.BIOMETRIC_INFORMATION_TEMPLATES_GROUP_TEMPLATE.tag))
		{
			this.dataObject = new BiometricGroupContainer();
		}
		else if (tag.equals(PivDataObject.SECURE_MESSAGING_CERTIFICATE_SIGNER.tag))
		{
			this.dataObject = new SecureMessagingCertificateSignerContainer();
		}
		else if (tag.equals(PivDataObject.PAIRING_CODE_REFERENCE_DATA_CONTAINER.tag))
		{
			this.dataObject = new PairingCodeReferenceDataContainer();
		}
		else if (tag.equals(PivDataObject.X509_CERTIFICATE_FOR_PIV_AUTHENTICATION.tag))
		{
			// Certificate objects share one Container class and are told which object they hold by
			// the PivDataObject passed in.
			this.dataObject = new com.dramevik.mdw.data.nist.CertificateContainer(PivDataObject.X509_CERTIFICATE_FOR_PIV_AUTHENTICATION);
		}
		else if (tag.equals(PivDataObject.X509_CERTIFICATE_FOR_CARD_AUTHENTICATION.tag))
		{
			this.dataObject = new com.dramevik.mdw.data.nist.CertificateContainer(PivDataObject.X509_CERTIFICATE_FOR_CARD_AUTHENTICATION);
		}
		else if (tag.equals(PivDataObject.X509_CERTIFICATE_FOR_DIGITAL_SIGNATURE.tag))
		{
			this.dataObject = new com.dramevik.mdw.data.nist.CertificateContainer(PivDataObject.X509_CERTIFICATE_FOR_DIGITAL_SIGNATURE);
		}
		else if (tag.equals(PivDataObject.X509_CERTIFICATE_FOR_KEY_MANAGEMENT.tag))
		{
			this.dataObject = new com.dramevik.mdw.data.nist.CertificateContainer(PivDataObject.X509_CERTIFICATE_FOR_KEY_MANAGEMENT);
		}
		else if (tag.equals(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_1.tag))
		{
			this.dataObject = new com.dramevik.mdw.data.nist.CertificateContainer(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_1);
		}
		else if (tag.equals(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_2.tag))
		{
			this.dataObject = new com.dramevik.mdw.data.nist.CertificateContainer(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_2);
		}
		else if (tag.equals(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_3.tag))
		{
			this.dataObject = new com.dramevik.mdw.data.nist.CertificateContainer(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_3);
		}
		else if (tag.equals(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_4.tag))
		{
			this.dataObject = new com.dramevik.mdw.data.nist.CertificateContainer(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_4);
		}
		else if (tag.equals(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_5.tag))
		{
			this.dataObject = new com.dramevik.mdw.data.nist.CertificateContainer(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_5);
		}
		else if (tag.equals(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_6.tag))
		{
			this.dataObject = new com.dramevik.mdw.data.nist.CertificateContainer(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_6);
		}
		else if (tag.equals(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_7.tag))
		{
			this.dataObject = new com.dramevik.mdw.data.nist.CertificateContainer(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_7);
		}
		else if (tag.equals(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_8.tag))
		{
			this.dataObject = new com.dramevik.mdw.data.nist.CertificateContainer(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_8);
		}
		else if (tag.equals(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_9.tag))
		{
			this.dataObject = new com.dramevik.mdw.data.nist.CertificateContainer(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_9);
		}
		else if (tag.equals(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_10.tag))
		{
			this.dataObject = new com.dramevik.mdw.data.nist.CertificateContainer(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_10);
		}
		else if (tag.equals(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_11.tag))
		{
			this.dataObject = new com.dramevik.mdw.data.nist.CertificateContainer(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_11);
		}
		else if (tag.equals(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_12.tag))
		{
			this.dataObject = new com.dramevik.mdw.data.nist.CertificateContainer(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_12);
		}
		else if (tag.equals(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_13.tag))
		{
			this.dataObject = new com.dramevik.mdw.data.nist.CertificateContainer(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_13);
		}
		else if (tag.equals(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_14.tag))
		{
			this.dataObject = new com.dramevik.mdw.data.nist.CertificateContainer(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_14);
		}
		else if (tag.equals(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_15.tag))
		{
			this.dataObject = new com.dramevik.mdw.data.nist.CertificateContainer(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_15);
		}
		else if (tag.equals(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_16.tag))
		{
			this.dataObject = new com.dramevik.mdw.data.nist.CertificateContainer(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_16);
		}
		else if (tag.equals(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_17.tag))
		{
			this.dataObject = new com.dramevik.mdw.data.nist.CertificateContainer(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_17);
		}
		else if (tag.equals(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_18.tag))
		{
			this.dataObject = new com.dramevik.mdw.data.nist.CertificateContainer(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_18);
		}
		else if (tag.equals(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_19.tag))
		{
			this.dataObject = new com.dramevik.mdw.data.nist.CertificateContainer(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_19);
		}
		else if (tag.equals(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_20.tag))
		{
			this.dataObject = new com.dramevik.mdw.data.nist.CertificateContainer(PivDataObject.RETIRED_X509_CERTIFICATE_FOR_KEY_MANAGEMENT_20);
		}
		else
		{
			// An unknown tag throws IllegalArgumentException rather than the DataException used
			// for a bad length, so callers that catch only DataException will see it propagate.
			throw new IllegalArgumentException("Invalid Input: Data Object tag is " + tag.toString());
		}

		// Big-endian 16-bit size: bytes 0x01 0x2C give (1<<8)+44 = 300. Only the low byte is
		// masked, and values from 0x8000 up come out as negative shorts.
		this.size = (short)((buffer[3] << 8) + (buffer[4] & 0xFF));
		// Each rule byte goes through AccessCondition.fromId, which compares only the low nibble.
		// For example, 0x11 gives PIN, 0x0F gives NEVER, and a low nibble from 0xA to 0xE throws
		// IllegalArgumentException.
		this.accessConditions = new PivAccessConditions(buffer[5], buffer[6], buffer[7], buffer[8]);

		// Stored without copying, so later changes to the caller's array show up in toString.
		this.buffer = buffer;
	}

	public final void load(byte[] buffer) throws IOException
	{
		// Null and empty input both raise NullPointerException before any parsing.
		if (buffer == null || buffer.length == 0)
		{
			throw new NullPointerException("Null buffer");
		}

		// The template is replaced even when the size is then set to zero.
		this.template = this.dataObject.parse(buffer);
		// A buffer exactly equal to ApduTlvEncoder.ENCODED_TAG counts as an empty object with size
		// 0. Any other input takes its size from the parsed template's BER value length, narrowed
		// to short.
		this.size = Arrays.equals(buffer, ApduTlvEncoder.ENCODED_TAG) ? 0 : (short)this.template.getBerValueLength();
	}

	public boolean isEmpty()
	{
		// Before load this reads the descriptor size and afterwards the parsed length; subclasses
		// may use a different threshold.
		return this.size == 0;
	}

	/**
	 * Returns the Container picked by the tag, or the one a subclass substituted.
	 */
	public Container getDataObject()
	{
		return this.dataObject;
	}

	/**
	 * Null until load has been called.
	 */
	public Template getTemplate()
	{
		return this.template;
	}

	public final PivAccessConditions getAccessConditions()
	{
		return this.accessConditions;
	}

	@Override
	public String toString()
	{
		// Calls isEmpty through dispatch, so a subclass override changes the printed value. Also
		// dumps the raw descriptor as spaced hex.
		return "PIVContainer [name=" + this.dataObject.getName() + ", isEmpty()=" + isEmpty() + ", size=" + this.size + ", ac=" + this.accessConditions
				+ ", description=" + HexUtils.bytesToSpacedHex(this.buffer, true) + "]";
	}
}
