/*
 * Parses a card verifiable certificate from BER-TLV bytes into public fields that
 * CertificateVerifier later re-encodes to check the signature. parse expects an outer 0x7F21
 * constructed element with exactly six children and reads each child by tag, checking value
 * lengths. The signature child is decoded again as a nested structure holding an algorithm OID and
 * a bit string. Only when every required field is present does parse set the public key OID, the
 * decoded EC point and the raw input, so callers must check its result first.
 */
package app.piv.keys.ec;

import app.crypto.keys.KeyParameters;
import app.crypto.util.EcUtils;
import app.crypto.util.HexUtil;

import com.dramevik.mw.icc.asn1.type.BitString;
import com.dramevik.mw.icc.asn1.type.ConstructedSequence;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.ImplicitConstructedSequence;
import com.dramevik.mw.icc.asn1.type.ImplicitOctetString;
import com.dramevik.mw.icc.asn1.type.Oid;
import com.dramevik.mw.icc.asn1.type.UniversalDataElementFactory;

import java.security.spec.ECPoint;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ex: PivCertificate certificate = new PivCertificate();
 *     if(certificate.parse(certData) ... )
 *
 */
public class PivCertificate
{
	public static final Logger logger = LoggerFactory.getLogger(PivCertificate.class);

	/**
	 * Low byte of the universal OID tag, shared with CertificateVerifier so the key algorithm OID
	 * is re-encoded under the same tag it was read with.
	 */
	public static final byte oidTagByte = (byte) Oid.TAG.getValue();

	//5F29
	public byte keyRef = (byte) 0;

	//42
	public byte[] issuerId;

	//5F20
	public byte[] subjectId;

	//7F49
	public byte[] algorithmOidBytes;

	/**
	 * Encoded public key from tag 0x86 inside 0x7F49, which parse decodes into publicPoint.
	 */
	public byte[] publicKeyBytes;


	//5F4C
	public byte keyType = (byte) 0;

	/**
	 * These stay null until parse succeeds, whereas the fields above may already be set from
	 * elements read before a parse error.
	 */
	public byte[] rawBytes = null;
	public byte[] signatureBytes = null;
	public ECPoint publicPoint = null;
	public Oid signatureOid = null;
	public Oid publicKeyOid = null;



	public boolean isSha256RsaSignature()
	{
		boolean status = false;
		Oid sha256RsaOid = new Oid("1.2.840.113549.1.1.11");

		// signatureOid is only set by parse, so calling this before a successful parse throws
		// NullPointerException. A match needs equal OID hash codes and key type 0x12.
		if ( signatureOid.hashCode() == sha256RsaOid.hashCode() && keyType == 0x12)
		{
			status = true;
		}

		return status;
	}


	/**
	 * Returns false on any problem after logging it. Every loop also tests status, so parsing
	 * stops at the first error.
	 */
	public boolean parse(byte[] buf)
	{
		boolean status = true;
		boolean errorStatus = false;
		boolean valid = false;
		List<DataElement> elemList = null;
		DataElement de = null;

		// Check buffer is not null, and satisfy min length (without verifying the contents as for now)
		if (buf == null)
		{
			status = errorStatus;
			logger.error("Buffer Null");
		}
		else if (buf.length < 32)
		{
			// Buffers shorter than 32 bytes are rejected before any TLV decoding is attempted.
			logger.error("Invalid length. Must be at least 32 bits instead of (" + buf.length + ")");
			status = errorStatus;
		}

		if (status == true)
		{
			// Create data element from buffer
			try
			{
				// Decodes the whole buffer as one element; a decoding exception is logged with the
				// data and sets status to false.
				de = new UniversalDataElementFactory().make(buf, 0, buf.length);
			}
			catch (Exception e)
			{
				logger.error("Invalid TLV encoding for Body: ", e);
				logger.error("Data: " + HexUtil.bytesToSpacedHex(buf, true));
				status = errorStatus;
			}

			// Get list till '0x7F21'
			if (status == true)
			{
				// Only a constructed element can hold the six parts, and its tag is checked
				// afterwards.
				if (!(de instanceof ImplicitConstructedSequence))
				{
					logger.error("Invalid TLV parsing of Body as " + de.getClass().getSimpleName());
					logger.error("Data: " + HexUtil.bytesToSpacedHex(buf, true));
					status = errorStatus;
				}
				else
				{
					ImplicitConstructedSequence encoded = (ImplicitConstructedSequence) de;
					elemList = encoded.getElementList();
					valid = (encoded.getTag().getValue() == 0x7F21);
				}
			}

			// Check outer tag and number of elements; parsing stops at the first error
			if (status == true && !valid)
			{
				logger.error("Invalid Tag. Must be 0x" + Integer.toHexString(0x7F21) + "instead of (0x"
						+ Integer.toHexString(((ImplicitConstructedSequence) de).getTag().getValue()) + ")");
				status = errorStatus;
			}
			else if (status == true && elemList.size() != 6)
			{
				// Reached when the count is not exactly six. The order of the six is free, and a
				// repeated tag simply overwrites the earlier value.
				logger.error("Invalid structure (" + HexUtil.bytesToSpacedHex(buf, true) + ")");
				status = errorStatus;
			}
			else if (status == true)
			{
				// Each element is dispatched by tag, and the loop ends as soon as status turns
				// false.
				for (int i = 0; status && i < elemList.size(); i++)
				{
					int tag = elemList.get(i).getTag().getValue();
					int size = elemList.get(i).getBerValueLength();
					byte[] berValue = elemList.get(i).getBerValue();

					// Two-byte tags are compared on their low 16 bits, while the issuer tag below
					// is compared on its low byte only.
					if ((short) tag == (short) 0x5F29) // Key reference
					{
						if (size == 1)
						{
							keyRef = berValue[0];
						}
						else
						{
							logger.error("Invalid size (" + HexUtil.bytesToSpacedHex(elemList.get(i).getBerElement(), true)
									+ ").");
							status = errorStatus;
						}
					}
					else if ((byte) tag == (byte) 0x42) // Issuer Id
					{
						// The issuer identifier must be exactly 8 bytes; CertificateVerifier wraps
						// it again under tag 0x42.
						if (size == 8)
						{
							issuerId = berValue;
						}
						else
						{
							logger.error("Invalid size (" + HexUtil.bytesToSpacedHex(elemList.get(i).getBerElement(), true)
									+ ").");
							status = errorStatus;
						}
					}
					else if ((short) tag == (short) 0x5F20) // Subject Id
					{
						// The subject identifier is stored as-is and re-encoded under 0x5F20
						// during verification.
						if (size == 16 ||
								size == 8)
						{
							subjectId = berValue;
						}
						else
						{
							logger.error("Invalid size (" + HexUtil.bytesToSpacedHex(elemList.get(i).getBerElement(), true)
									+ ").");
							status = errorStatus;
						}
					}
					else if ((short) tag == (short) 0x7F49) // Public key data object
					{
						// The public key template must be constructed and hold exactly two
						// children, the algorithm OID and the 0x86 key, in either order.
						if (elemList.get(i) instanceof ImplicitConstructedSequence)
						{
							List<DataElement> elemListSubObject = ((ImplicitConstructedSequence) elemList.get(i)).getElementList();

							if (elemListSubObject.size() != 2)
							{
								logger.error("Invalid structure (" + HexUtil.bytesToSpacedHex(elemList.get(i).getBerElement(), true)
										+ ")");
								status = errorStatus;
							}
							else
							{
								for (int j = 0; status && j < elemListSubObject.size(); j++)
								{
									tag = elemListSubObject.get(j).getTag().getValue();
									size = elemListSubObject.get(j).getBerValueLength();
									berValue = elemListSubObject.get(j).getBerValue();

									if ((byte) tag == oidTagByte) // Algorithm OID
									{
										// Accepted when the length equals that of either curve's
										// curveOid, so any OID of one of those two lengths passes.
										// Each check constructs both curve objects, including
										// their parameter specs.
										if (size == new P384Curve().curveOid.getBerValue().length
												|| size == new P256Curve().curveOid.getBerValue().length)
										{
											algorithmOidBytes = berValue;
										}
										else
										{
											logger.error("Invalid size (" + HexUtil.bytesToSpacedHex(elemListSubObject.get(j).getBerElement(), true)
													+ ").");
											status = errorStatus;
										}
									}
									else if ((byte) tag == (byte) 0x86) // Public key
									{
										// Shifting encodedSize right by three turns a bit count
										// into bytes, and the key must match the P256 or P384
										// size.
										if ((size == (KeyParameters.P256.encodedSize >> 3))
												|| (size == (KeyParameters.P384.encodedSize >> 3)))
										{
											publicKeyBytes = berValue;
										}
										else
										{
											logger.error("Invalid size (" + HexUtil.bytesToSpacedHex(elemListSubObject.get(j).getBerElement(), true)
													+ ").");
											status = errorStatus;
										}
									}
									else if (status == true)
									{
										logger.error("Undefined Tag (0x" + Integer.toHexString(tag) + ")");
										status = errorStatus;
										// break leaves the inner loop, and with status false the
										// outer loop stops as well.
										break;
									}
								}
							}
						}
						else
						{
							logger.error("Invalid parsing for Public Key Data Object");
							status = errorStatus;
						}
					}
					else if ((short) tag == (short) 0x5F4C) // Key Type
					{
						if (size == 1)
						{
							keyType = berValue[0];
						}
						else
						{
							logger.error("Invalid size (" + HexUtil.bytesToSpacedHex(elemList.get(i).getBerElement(), true)
									+ ").");
							status = errorStatus;
						}
					}
					else if ((short) tag == (short) 0x5F37) // Signature
					{
						// The signature element must decode as an octet string whose content is
						// itself a TLV structure, so its value is passed back to the factory.
						if (elemList.get(i) instanceof ImplicitOctetString)
						{
							// Create data element from buffer
							de = null;
							try
							{
								de = new UniversalDataElementFactory().make(berValue, 0, berValue.length);
							}
							catch (Exception e)
							{
								logger.error("Invalid TLV encoding for of Digital Signature: ", e);
								logger.error("Data: " + HexUtil.bytesToSpacedHex(berValue, true));
								status = errorStatus;
							}

							if (status == true)
							{
								if (!(de instanceof ImplicitConstructedSequence))
								{
									logger.error("Invalid TLV parsing of Digital Signature " + de.getClass().getSimpleName());
									logger.error("Data: " + HexUtil.bytesToSpacedHex(berValue, true));
									status = errorStatus;
								}
								else
								{
									ImplicitConstructedSequence encoded = (ImplicitConstructedSequence) de;

									List<DataElement> elemListSubObject = encoded.getElementList();

									// That structure must hold exactly two children: a SEQUENCE
									// whose first element is the algorithm OID, and a BIT STRING
									// carrying the signature.
									if (elemListSubObject.size() != 2)
									{
										logger.error("Invalid structure (" + HexUtil.bytesToSpacedHex(berValue, true) + ")");
										status = errorStatus;
									}
									else
									{
										for (int j = 0; status && j < elemListSubObject.size(); j++)
										{
											tag = elemListSubObject.get(j).getTag().getValue();
											size = elemListSubObject.get(j).getBerValueLength();
											berValue = elemListSubObject.get(j).getBerValue();

											if (tag == ConstructedSequence.TAG.getValue()) // Signature algorithm OID
											{
												// Only the first element of the sequence is read,
												// and anything after it is ignored.
												if (((ImplicitConstructedSequence) elemListSubObject.get(j)).getElementList()
														.get(0) instanceof Oid)
												{
													signatureOid = (Oid) ((ImplicitConstructedSequence) elemListSubObject
															.get(j)).getElementList().get(0);
												}
												else
												{
													logger.error("Invalid TLV parsing of Signature Algorithm OID as "
															+ ((ImplicitConstructedSequence) elemListSubObject.get(j))
																.getElementList().get(0).getClass().getSimpleName());
													logger.error("Data: " + HexUtil.bytesToSpacedHex(berValue, true));
													status = errorStatus;
													break;
												}
											}
											else if (tag == BitString.TAG.getValue()) // Signature
											{
												// Accepted when the value length is at least the
												// unused-bit count plus one; for example, 0 unused
												// bits needs at least one byte.
												if (size >= ((BitString) elemListSubObject.get(j)).getUnusedBitLength() + 1)
												{
													signatureBytes = ((BitString) elemListSubObject.get(j)).getBits();
												}
												else
												{
													logger.error("Invalid Unused Bit Length ("
															+ HexUtil.bytesToSpacedHex(elemListSubObject.get(j).getBerElement(), true) + ").");
													status = errorStatus;
												}
											}
											else if (status == true)
											{
												logger.error("Undefined Tag (0x" + Integer.toHexString(tag) + ")");
												status = errorStatus;
												break;
											}
										}
									}
								}
							}
						}
						else
						{
							logger.error("Invalid parsing for signature");
							status = errorStatus;
						}
					}
					else if (status == true)
					{
						// Any tag outside the six handled above fails the whole parse.
						logger.error("Undefined Tag (0x" + Integer.toHexString(tag) + ")");
						status = errorStatus;
						break;
					}
				}
			}

			// Check if parsed elements ended up into certificate
			if (status == true)
			{
				// keyRef and keyType are not part of this check, so a certificate lacking them
				// keeps their default of 0.
				status = !(issuerId == null || subjectId == null || algorithmOidBytes == null || publicKeyBytes == null
						|| signatureBytes == null || signatureOid == null);
				if (status == false)
				{
					logger.error("Invalid parsing - IssuerId: " + (issuerId == null) + " SubjectId: " + (subjectId == null)
							+ " AlgorithmOID: " + (algorithmOidBytes == null) + " PublicKey: " + (publicKeyBytes == null)
							+ " Signature: " + (signatureBytes == null));
				}
				else
				{
					// Derived values are set only here, after every required field is present.
					// rawBytes keeps a reference to the caller's buffer, not a copy.
					publicKeyOid = new Oid(algorithmOidBytes, 0, algorithmOidBytes.length);
					publicPoint = EcUtils.decodeECPoint(publicKeyBytes);
					rawBytes = buf;
				}
			}
		}

		return status;
	}
}
