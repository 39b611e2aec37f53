/*
 * Reads a card application's PKCS#15 directory structure and keeps the decoded results in public
 * fields. discover first selects the application, either by AID or by a four-byte path. It then
 * reads the object directory listing through CardFileReader and, for each entry, reads the
 * referenced directory file, decodes it, re-encodes it to measure its length, and wraps its
 * records. After that loop it reads EF.CIAInfo and derives label and isSSCD from the EF.DIR
 * record. The fields hold their initial empty values until discover runs, and equals compares most
 * of them.
 */
package access.control;

import app.asn1.markers.Markers;
import app.asn1.model.ApplicationRecord;
import app.asn1.model.AuthObjectChoice;
import app.asn1.model.DataChoice;
import app.asn1.model.DataObjectChoice;
import app.asn1.model.AuthObjectDirectory;
import app.asn1.model.DataObjectDirectory;
import app.asn1.model.KeyListEntry;
import app.asn1.model.PathEntry;
import app.asn1.model.PrivateKeyChoice;
import app.asn1.model.PrivateKeyDirectory;
import app.asn1.model.SecurityInfo;
import app.asn1.model.TokenInfo;
import app.card.aid.Aid;
import smartcard.content.CardContentManager;
import app.card.exception.CardCauseException;
import app.smartcard.terminal.CardException2;
import app.card.exception.SimpleCardException;
import app.card.exception.io.TransportException;
import app.credential.CredentialInfo;
import app.card.file.CardUtils;
import app.credential.p15.P15CredentialFactory;
import app.crypto.keys.KeyRecord;
import app.p15.P15DataContainer;
import app.p15.P15ObjectRecord;
import app.p15.P15PrivateKeyRecord;
import app.p15.P15PublicKeyRecord;
import app.p15.KeyListEntryProcessor;

import com.dramevik.mw.icc.asn1.type.ConstructedSequence;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.openmuc.jasn1.ber.ReverseByteArrayOutputStream;
import org.openmuc.jasn1.ber.types.BerOctetString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application class extended with DiscoveryLoop functions.
 */
public class ApplicationDiscovery extends Application {
	
	public static final Logger LOG = LoggerFactory.getLogger(ApplicationDiscovery.class);
	
	/**
	 * Re-encoded byte lengths of directory contents, set by discover. aodCount and dcodCount also
	 * receive encoded lengths, not entry counts. keyVersion is not assigned anywhere in this
	 * class.
	 */
	public int aodCount;
	public int aodLength;
	public int prkdLength;
	public int ciaLength;
	public int dcodLength;
	public int keyVersion;
	public int dcodCount;
	public int signatureLength;
	public int decryptLength;
	
	/**
	 * Each list is replaced wholesale when discover meets the matching directory kind. decryptKeys
	 * takes the trusted certificates, authObjects the useful certificates and signatureKeys the
	 * certificates.
	 */
	public List<P15ObjectRecord> decryptKeys = new ArrayList<>();
	public List<P15ObjectRecord> authObjects = new ArrayList<>();
	public List<P15PublicKeyRecord> dcodEntries  = new ArrayList<>();
	public List<P15DataContainer> dcodObjects = new ArrayList<>();
	public List<P15DataContainer> dataObjects = new ArrayList<>();
	public List<KeyListEntryProcessor> cspObjects = new ArrayList<>();
	public List<P15ObjectRecord> signatureKeys = new ArrayList<>();
	public List<CredentialInfo> aodEntries = new ArrayList<>();
	public List<P15PrivateKeyRecord> prkdEntries = new ArrayList<>();
	public List<KeyRecord> keyRefs = new ArrayList<>();
	public List<P15PublicKeyRecord> ciaEntries = new ArrayList<>();
	
	/**
	 * Path of each directory as listed in the object directory; prkdInfo receives the secret-key
	 * directory path, which is recorded but never read.
	 */
	public PathEntry decryptInfo = new PathEntry();
	public PathEntry authInfo = new PathEntry();
	public PathEntry dcodInfo = new PathEntry();
	public PathEntry dcodFile = new PathEntry();
	public PathEntry signatureInfo = new PathEntry();
	public PathEntry aodFile = new PathEntry();
	public PathEntry prkdFile = new PathEntry();
	public PathEntry ciaFile = new PathEntry();
	public PathEntry prkdInfo = new PathEntry();
	public ApplicationRecord efDirFile = new ApplicationRecord();
	public TokenInfo ciaInfo = new TokenInfo();
	public String label;
	/**
	 * Accumulated with OR in discover and never reset, so once true it stays true across repeated
	 * discoveries.
	 */
	public boolean isSSCD;
		
	/**
	 * Discovers the application's PKCS#15 structure on card and cryptographic contents.
	 *
	 * @param appRecord the general description of the application as it is in EF.DIR
	 * @throws TransportException For transportation propagation
	 * @throws CardException2 if the AID in the DDO of EF.DIR does not match the application's AID
	 */
	public void discover(ApplicationRecord appRecord) throws TransportException, CardException2 {
		
		LOG.debug("discovery");
		// Select application
		if (appRecord.path == null || appRecord.path.value.length < 4) {
			// With no path, or one shorter than four bytes, the application is selected by AID.
			// Before that, an AID in the EF.DIR DDO must equal this application's AID. An absent
			// DDO or an absent AID skips the check.
			SecurityInfo temp_secInfo = appRecord.ddo;
			if (temp_secInfo != null) {
				BerOctetString temp = temp_secInfo.aid;
				if (temp != null) {
					Aid temp_Aid = new Aid(temp.value);
					if (!temp_Aid.equals(aid)) {
						throw new CardException2("Invalid EF.DIR file: CIO.DDO.AID attribute does not match AID attribute");
					}
				}
			}
			accessState.selectAid(aid);
		} else {
			// The first four path bytes are two 2-byte file IDs selected in turn, e.g.
			// {0x3F,0x00,0x50,0x15} selects 3F00 and then 5015; any further bytes are ignored.
			accessState.selectFile(new byte[]{appRecord.path.value[0], appRecord.path.value[1]});
			accessState.selectFile(new byte[]{appRecord.path.value[2], appRecord.path.value[3]});
		}
		// Read relative to the application just selected, so the selection above must come first.
		// Each entry is handled by the first non-null reference in the else-if chain; any other
		// references on the same entry are ignored.
		List<DataChoice> dodf = CardFileReader.readObjectDirectory(this);
		for (DataChoice adf : dodf) {
			if (adf.privateKeys != null) {
				//PrKD
				PathEntry pathEntry = adf.privateKeys.path;
				Integer prkdLength;
				List<P15PrivateKeyRecord> prkdEntries = new ArrayList<>();
				PrivateKeyDirectory prkd = new PrivateKeyDirectory();

				CardFileReader.logger.info("Reading Private Key Directory (PrkD) ...");
				try {
					// The raw file content is wrapped in a SEQUENCE tag so that the bare run of
					// records stored on card decodes as one ASN.1 structure.
					final byte[] serializedPrkd = CardUtils.encodeTlv((byte) ConstructedSequence.TAG.getValue(),
							accessState.readFile(pathEntry.efidOrTagChoice.efidOrPath.value));
					prkd.decode(new ByteArrayInputStream(serializedPrkd));
				} catch (CardCauseException | SimpleCardException e1) {
					throw new TransportException("Fail to read EF.PrKD with EFID = " + pathEntry.toString(), e1);
				} catch (final IOException e1) {
					// A parse error with exactly this message is only logged and discovery
					// continues; any other parse error, like a read failure, becomes a
					// TransportException.
					if (e1.getMessage().equals("End of padding with no errors")) {
						CardFileReader.logger.debug("Padding from EF.PrKD was found and handled");
					} else {
						throw new TransportException("Fail to parse EF.PrKD with EFID = "
								+ pathEntry.toString(), e1);
					}
				}
				try {
					// Re-encodes the decoded directory into a resizable reverse buffer starting at
					// 1000 bytes and strips the outer tag, so the length counts only the records.
					// An encoding failure records a length of 0 instead of failing discovery.
					ReverseByteArrayOutputStream encodedObject = new ReverseByteArrayOutputStream(1000, true);
					prkd.encode(encodedObject);
					final byte[] encodedStuff = encodedObject.getArray();
					byte[] compressedEncodedObject = CardFileReader.unwrapTag(encodedStuff);
					prkdLength = compressedEncodedObject.length;
					
				} catch (IOException e) {
					CardFileReader.logger.error("Error when encoding data from EF.PrKD", e);
					prkdLength = 0;

				}
				// A directory that decoded no records becomes an empty list, so the loop adds
				// nothing and prkdEntries ends up empty.
				if (prkd.records == null) {

					prkd.records = new ArrayList<>();
				}
				// For RSA, EC, DH and DSA keys, an appFileRef naming a different AID gives the key
				// a new Application for that AID, sharing this accessState. A missing appFileRef,
				// a matching AID or an unrecognised key type leaves this application as owner.
				for (PrivateKeyChoice keyChoice : prkd.records) {
					final Application keyApp;
					PathEntry.EfidOrTagChoice.AppFileRef appFileRef = null;
					if (keyChoice.rsaKey != null) {
						appFileRef = keyChoice.rsaKey.typeAttributes.value.efidOrTagChoice.appFileRef;
						if (appFileRef != null) {
							final Aid keyAid = new Aid(appFileRef.aid.value);
							if (!keyAid.equals(aid)) {
								CardFileReader.logger.warn("This private RSA key belongs to another application");
								keyApp = new Application(keyAid, accessState);
							} else {
								keyApp = this;
							}
						} else {
							keyApp = this;
						}
					} else if (keyChoice.ecKey != null) {
						appFileRef = keyChoice.ecKey._Ekey_spec_attrs.value.efidOrTagChoice.appFileRef;
						if (appFileRef != null) {
							final Aid keyAid = new Aid(appFileRef.aid.value);
							if (!keyAid.equals(aid)) {
								CardFileReader.logger.warn("This private EC key belongs to another application");
								keyApp = new Application(keyAid, accessState);
							} else {
								keyApp = this;
							}
						} else {
							keyApp = this;
						}
					} else if (keyChoice.dhKey != null) {
						appFileRef = keyChoice.dhKey.typeAttributes.value.efidOrTagChoice.appFileRef;
						if (appFileRef != null) {
							final Aid keyAid = new Aid(appFileRef.aid.value);
							if (!keyAid.equals(aid)) {
								CardFileReader.logger.warn("This private DH key belongs to another application");
								keyApp = new Application(keyAid, accessState);
							} else {
								keyApp = this;
							}
						} else {
							keyApp = this;
						}
					} else if (keyChoice.dsaKey != null) {
						appFileRef = keyChoice.dsaKey.typeAttributes.value.efidOrTagChoice.appFileRef;
						if (appFileRef != null) {
							final Aid keyAid = new Aid(appFileRef.aid.value);
							if (!keyAid.equals(aid)) {
								CardFileReader.logger.warn("This private DSA key belongs to another application");
								keyApp = new Application(keyAid, accessState);
							} else {
								keyApp = this;
							}
						} else {
							keyApp = this;
						}
					} else {
						keyApp = this;
					}
					
					// A foreign owner is registered with the file system, and the instance
					// returned by addApplication, not keyApp itself, becomes the record's owner.
					Application tempApp = keyApp;
					if (!tempApp.equals(this)) {
						
						tempApp = accessState.fileSystem.addApplication(keyApp);
					}
					
					P15PrivateKeyRecord temp_Private = new P15PrivateKeyRecord(keyChoice, this, tempApp);

					prkdEntries.add(temp_Private);
				}
				
				// The pair only bundles the list and length before they are copied into the
				// fields, replacing any earlier PrKD results.
				AbstractMap.SimpleEntry<List<P15PrivateKeyRecord>, Integer> listIntegerSimpleEntry = new AbstractMap.SimpleEntry<>(prkdEntries, prkdLength);
				
				prkdFile = adf.privateKeys.path;
				this.prkdEntries = listIntegerSimpleEntry.getKey();
				this.prkdLength = listIntegerSimpleEntry.getValue();
			} else if (adf.publicKeys != null) {
				// The casts below require readPublicKeyDirectory to return an
				// AbstractMap.SimpleEntry; any other Map.Entry implementation throws
				// ClassCastException.
				Map.Entry<List<P15PublicKeyRecord>, Integer> listIntegerSimpleEntry = CardFileReader.readPublicKeyDirectory(this, adf.publicKeys.path);
				ciaFile = adf.publicKeys.path;
				ciaEntries = ((AbstractMap.SimpleEntry<List<P15PublicKeyRecord>, Integer>) listIntegerSimpleEntry).getKey();
				ciaLength = ((AbstractMap.SimpleEntry<List<P15PublicKeyRecord>, Integer>) listIntegerSimpleEntry).getValue();
			} else if (adf.trustedPublicKeys != null) {
				Map.Entry<List<P15PublicKeyRecord>, Integer> listIntegerSimpleEntry = CardFileReader.readPublicKeyDirectory(this, adf.trustedPublicKeys.path);
				dcodInfo = adf.trustedPublicKeys.path;
				dcodEntries = ((AbstractMap.SimpleEntry<List<P15PublicKeyRecord>,
						Integer>) listIntegerSimpleEntry).getKey();
				dcodLength = ((AbstractMap.SimpleEntry<List<P15PublicKeyRecord>, Integer>) listIntegerSimpleEntry).getValue();
			} else if (adf.secretKeys != null) {
				// Only the path of a secret-key directory is kept; its contents are not read.
				prkdInfo = adf.secretKeys.path;
			} else if (adf.certificates != null) {
				// Certificate directory records and their encoded length go into signatureKeys and
				// signatureLength.
				Map.Entry<List<P15ObjectRecord>, Integer> listIntegerSimpleEntry = CardFileReader.readCertificateDirectory(this, adf.certificates.path);
				signatureInfo = adf.certificates.path;
				this.signatureKeys = (((AbstractMap.SimpleEntry<List<P15ObjectRecord>,
						Integer>) listIntegerSimpleEntry).getKey());
				this.signatureLength = ((AbstractMap.SimpleEntry<List<P15ObjectRecord>, Integer>) listIntegerSimpleEntry).getValue();
			} else if (adf.trustedCertificates != null) {
				// Trusted certificate records and length go into decryptKeys and decryptLength.
				Map.Entry<List<P15ObjectRecord>, Integer> listIntegerSimpleEntry = CardFileReader.readCertificateDirectory(this, adf.trustedCertificates.path);
				decryptInfo = adf.trustedCertificates.path;
				decryptKeys = ((AbstractMap.SimpleEntry<List<P15ObjectRecord>,
						Integer>) listIntegerSimpleEntry).getKey();
				decryptLength = ((AbstractMap.SimpleEntry<List<P15ObjectRecord>, Integer>) listIntegerSimpleEntry).getValue();
			} else if (adf.usefulCertificates != null) {
				// Useful certificate records go into authObjects and their length into aodLength;
				// an AOD entry processed later overwrites aodLength.
				Map.Entry<List<P15ObjectRecord>, Integer> listIntegerSimpleEntry = CardFileReader.readCertificateDirectory(this, adf.usefulCertificates.path);
				authInfo = adf.usefulCertificates.path;
				authObjects = ((AbstractMap.SimpleEntry<List<P15ObjectRecord>,
						Integer>) listIntegerSimpleEntry).getKey();
				aodLength = (((AbstractMap.SimpleEntry<List<P15ObjectRecord>, Integer>) listIntegerSimpleEntry).getValue());
			} else if (adf.dataContainerObjects != null) {
				PathEntry path = adf.dataContainerObjects.path;
				DataObjectDirectory dcod = new DataObjectDirectory();
				Integer dcodLength;
				List<P15DataContainer> dcodEntries = new ArrayList<>();
				
				CardFileReader.logger.info("Reading Data Container Object Directory (DCOD) ...");
				try {
					// Same SEQUENCE wrapping as for the PrKD, so the stored list decodes as one
					// structure; the padding message is tolerated the same way.
					final byte[] dcodBytesTemp = CardUtils.encodeTlv((byte) ConstructedSequence.TAG.getValue(),
							accessState.readFile(path.efidOrTagChoice.efidOrPath.value));
					dcod.decode(new ByteArrayInputStream(dcodBytesTemp));
				} catch (final IOException e2) {
					if (e2.getMessage().equals("End of padding with no errors")) {
						CardFileReader.logger.debug("Padding from EF.DCOD was found but handled");
					} else {
						throw new TransportException("Fail to parse EF.DCOD with EFID = "
								+ path.toString(), e2);
					}
				} catch (CardCauseException | SimpleCardException e1) {
					throw new TransportException("Fail to read EF.DCOD with EFID = " + path.toString(), e1);
				}
				try {
					
					// Measures the DCOD records' encoded length as for the PrKD, falling back to 0
					// on failure.
					ReverseByteArrayOutputStream encodedDCod = new ReverseByteArrayOutputStream(1000, true);
					dcod.encode(encodedDCod);
					final byte[] encodedStuff = encodedDCod.getArray();
					byte[] compressedEncodedObject = CardFileReader.unwrapTag(encodedStuff);
					dcodLength = compressedEncodedObject.length;
					
				} catch (final IOException e) {
					CardFileReader.logger.error("Error when encoding EF.DCOD : " + e.getMessage());
					dcodLength = 0;
				}
				
				// Missing entries become an empty list, so no containers, CSP objects or data
				// objects result.
				if (dcod.entries == null) {
					dcod.entries = new ArrayList<>();
				}
				
				for (DataObjectChoice dataObject : dcod.entries) {
					dcodEntries.add(new P15DataContainer(dataObject, this));
				}
				// dcodCount receives the encoded length, not the number of containers.
				final AbstractMap.SimpleEntry<List<P15DataContainer>, Integer> simpleEntry = new AbstractMap.SimpleEntry<>(dcodEntries, dcodLength);
				
				dcodFile = adf.dataContainerObjects.path;
				dcodObjects = simpleEntry.getKey();
				dcodCount = simpleEntry.getValue();
				
				// Only containers whose label equals "CSP" exactly are read as key containers,
				// each paired with its efId and owning application descriptor. Each one costs an
				// extra card read.
				List<KeyListEntryProcessor> cspData = new ArrayList<>();
				for (P15DataContainer container : dcodObjects) {
					if (container.label.equals("CSP")) {
						KeyListEntry cspObject = CardFileReader.readKeyContainer(container.appDescriptor, container.path);
						byte[] tmpDcodOid = container.efId;
						KeyListEntryProcessor secretKey = new KeyListEntryProcessor(cspObject, tmpDcodOid, container.appDescriptor);
						cspData.add(secretKey);
					}
				}
				cspObjects = cspData;
				
				// Containers whose label contains "CSP" anywhere are excluded from the data
				// objects. For example, a label "CSP2" lands in neither cspObjects nor
				// dataObjects.
				List<P15DataContainer> dataIntM = new ArrayList<>();
				for (P15DataContainer container : dcodObjects) {
					if (!container.label.contains("CSP")) {
						dataIntM.add(container);
					}
				}
				dataObjects = dataIntM;
			} else if (adf.authObjects != null) {
				// AOD handling mirrors the DCOD: a SEQUENCE-wrapped read, the padding message
				// tolerated, and any other failure turned into TransportException.
				PathEntry path = adf.authObjects.path;
				AuthObjectDirectory aod = new AuthObjectDirectory();
				
				CardFileReader.logger.info("Reading Authentication Object Directory (AOD) ...");
				try {
					final byte[] aodBytes = CardUtils.encodeTlv((byte) ConstructedSequence.TAG.getValue(),
							accessState.readFile(path.efidOrTagChoice.efidOrPath.value));
					aod.decode(new ByteArrayInputStream(aodBytes));
				} catch (final IOException e2) {
					if (e2.getMessage().equals("End of padding with no errors")) {
						CardFileReader.logger.debug("Padding from EF.AOD was found and handled");
					} else {
						throw new TransportException("Fail to parse EF.AOD with EFID = "
								+ path.toString(), e2);
					}
				} catch (CardCauseException | SimpleCardException e1) {
					throw new TransportException("Fail to read EF.AOD with EFID = " + path.toString(), e1);
				}
				Integer aodLength;
				try {
					
					// Encoded AOD length, or 0 if encoding fails; it is stored into aodCount
					// below.
					ReverseByteArrayOutputStream encodedObject = new ReverseByteArrayOutputStream(1000, true);
					aod.encode(encodedObject);
					final byte[] encodedStuff = encodedObject.getArray();
					byte[] compressedEncodedObject = CardFileReader.unwrapTag(encodedStuff);
					
					aodLength = compressedEncodedObject.length;
					
				} catch (IOException e) {
					CardFileReader.logger.error("Error when encoding EF.AOD", e);
					aodLength = 0;
				}
				// An empty or absent list yields no credentials rather than a null passed to the
				// factory.
				if (aod.list == null) {
					aod.list = new ArrayList<>();
				}
				final List<AuthObjectChoice> aodTemp = aod.list;
				final AbstractMap.SimpleEntry<List<AuthObjectChoice>, Integer> simpleEntry = new AbstractMap.SimpleEntry<>(aodTemp, aodLength);
				aodFile = adf.authObjects.path;
				// The factory turns each authentication object into a CredentialInfo bound to this
				// application; aodCount receives the encoded length.
				aodEntries = P15CredentialFactory.createCredentials(simpleEntry.getKey(), this);
				aodCount = simpleEntry.getValue();
			}
		}
		// Read EF.CIAInfo
		TokenInfo ciaInfo = new TokenInfo();
		
		// Runs after every directory entry has been handled, reading the file identified by
		// Markers.id5032 from the current selection.
		CardFileReader.logger.info("Reading Cryptographic Information File (EF.CIAInfo) ...");
		try {
			// Decoded directly, without the SEQUENCE wrapping used for directories. Any read or
			// parse failure, including padding, aborts discovery with TransportException.
			final byte[] tokenInfoBytes = accessState.readFile(Markers.id5032);
			ciaInfo.decode(new ByteArrayInputStream(tokenInfoBytes));
		} catch (CardCauseException | SimpleCardException e) {
			throw new TransportException("Fail to read EF.CIAInfo", e);
		} catch (IOException e) {
			throw new TransportException("Fail to parse EF.CIAInfo", e);
		}
		
		// Assigned only after a successful decode, so a failure leaves the previous ciaInfo in
		// place.
		this.ciaInfo = ciaInfo;
		
		// populate isSSCD
		label = appRecord.label.toString();
		// The flag becomes true when the EF.DIR label contains any of the listed substrings. For
		// example, the label "Qualified QSCD" matches "QSCD".
		for (final String type : SscdDeviceTypes.SSCD_TYPES) {
			isSSCD |= label.contains(type);
		}
		
		// Kept last, so efDirFile is updated only when every earlier read succeeded.
		efDirFile = appRecord;
	}
	
	/**
	 * Only forwards to Application; all discovery fields keep their initial empty values until
	 * discover is called.
	 */
	public ApplicationDiscovery(Aid aid, CardContentManager accessState) {
		super(aid, accessState);
	}
	
	/**
	 * Object identity short-circuits the check. Otherwise Application's equality must hold first,
	 * then the exact class and every listed field; label and isSSCD are not compared.
	 */
	@Override
	
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!super.equals(o)) return false;
		
		// An exact class comparison, so an instance of any subclass never equals an
		// ApplicationDiscovery.
		if (ApplicationDiscovery.class != o.getClass()) return false;
		ApplicationDiscovery that = (ApplicationDiscovery) o;
		// Equality also requires both objects to have the same keyVersion.
		return keyVersion == that.keyVersion &&
				aodCount == that.aodCount &&
				Objects.equals(aodEntries, that.aodEntries) &&
				Objects.equals(aodFile, that.aodFile) &&
				signatureLength == that.signatureLength &&
				Objects.equals(signatureKeys, that.signatureKeys) &&
				Objects.equals(signatureInfo, that.signatureInfo) &&
				Objects.equals(ciaInfo, that.ciaInfo) &&
				dcodCount == that.dcodCount &&
				Objects.equals(prkdEntries, that.prkdEntries) &&
				Objects.equals(dcodFile, that.dcodFile) &&
				Objects.equals(efDirFile, that.efDirFile) &&
				Objects.equals(dataObjects, that.dataObjects) &&
				Objects.equals(cspObjects, that.cspObjects) &&
				dcodLength == that.dcodLength &&
				Objects.equals(dcodEntries, that.dcodEntries) &&
				Objects.equals(prkdFile, that.prkdFile) &&
				ciaLength == that.ciaLength &&
				Objects.equals(ciaEntries, that.ciaEntries) &&
				Objects.equals(ciaFile, that.ciaFile) &&
				Objects.equals(keyRefs, that.keyRefs) &&
				Objects.equals(prkdInfo, that.prkdInfo)
				&& decryptLength == that.decryptLength
				&& Objects.equals(decryptKeys, that.decryptKeys)
				&& Objects.equals(decryptInfo, that.decryptInfo)
				&& prkdLength == that.prkdLength
				&& Objects.equals(dcodObjects, that.dcodObjects)
				&& Objects.equals(dcodInfo, that.dcodInfo)
				&& aodLength == that.aodLength
				&& Objects.equals(authObjects, that.authObjects)
				&& Objects.equals(authInfo, that.authInfo);
	}
}
