/*
 * Reads card files through an application's access state or a card content manager and decodes
 * them as ASN.1 BER structures: the object directory, EF.DIR, certificate and public key
 * directories, and key containers. Most directory files are stored without their outer SEQUENCE
 * header, so the bytes are wrapped in a 0x30 TLV before decoding. A decoder IOException whose
 * message is exactly "End of padding with no errors" is treated as the end of the data rather than
 * a failure, except in readObjectDirectory. Certificate and public key entries that point to
 * another AID are bound to an application registered in the shared file system.
 */
package access.control;

import app.asn1.markers.Markers;
import app.asn1.model.ApplicationRecord;
import app.asn1.model.BioSequence;
import app.asn1.model.CertificateType;
import app.asn1.model.DataChoice;
import app.asn1.model.ObjectDirectory;
import app.asn1.model.ItemList;
import app.asn1.model.KeyListEntry;
import app.asn1.model.LocationChoice;
import app.asn1.model.PathEntry;
import app.asn1.model.PublicKeyChoice;
import app.asn1.model.PublicKeyDirectory;
import app.card.aid.Aid;
import app.card.exception.CardCauseException;
import app.smartcard.terminal.CardException2;
import app.card.exception.SimpleCardException;
import app.card.exception.io.TransportException;
import app.card.file.CardUtils;
import app.p15.P15ObjectRecord;
import app.p15.P15PublicKeyRecord;
import smartcard.content.CardContentManager;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.ConstructedSequence;
import com.dramevik.mw.icc.asn1.type.UniversalDataElementFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.openmuc.jasn1.ber.ReverseByteArrayOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardFileReader {
	
	public static final Logger logger = LoggerFactory.getLogger(CardFileReader.class);
	
	/**
	 * Read the Certificate Directory file
	 *  
	 * @param appAid the application being read
	 * @param pe the EF(CD) path entry
	 * @return pair of the certificate records of EF(CD) and the encoded length of the file.
	 * @throws TransportException
	 */
	public static final Map.Entry<List<P15ObjectRecord>, Integer> readCertificateDirectory(ApplicationDiscovery appAid, PathEntry pe) 
			throws TransportException, CardException2 {
		
		
		List<P15ObjectRecord> result = new ArrayList<>();
		BioSequence biometricData = new BioSequence();
	
		Integer fileLen = 0;
		
		logger.info("Reading Certificate Directory (CD) ...");
		
		try {
			
			// Reads the whole EF.CD named by the path entry; read errors arrive as
			// CardCauseException or SimpleCardException and are rethrown as TransportException.
			byte[] pSequence = appAid.accessState.readFile(pe.efidOrTagChoice.efidOrPath.value); 
															
			// always prepend TLV 'SEQUENCE' - 0x30
			byte[] sequence = CardUtils.encodeTlv((byte) ConstructedSequence.TAG.getValue(), pSequence); 
			biometricData.decode(new ByteArrayInputStream(sequence));
		} catch (CardCauseException | SimpleCardException e) {
			String message = "Fail to read EF.CD with EFID = " + pe.toString();
			throw new TransportException(message, e);
		} catch (IOException ex) {
			// The decoder reports trailing padding with this exact message; whatever was decoded
			// before it is kept, and processing continues as if the file ended there.
			if(!ex.getMessage().equals("End of padding with no errors")) {
				throw new TransportException("Fail to parse EF.CD with EFID = " + pe.toString(), ex);
			} else 
				logger.debug("Padding from EF.CD was found and handled");
		}
		 
		// calculate the length of the file
		try {
			// The file length is measured by re-encoding the decoded structure, so it counts only
			// decoded content and never the trailing padding; the stream starts at 1000 bytes with
			// automatic resize enabled. If encoding fails, fileLen stays 0.
			ReverseByteArrayOutputStream baos = new ReverseByteArrayOutputStream(1000, true);
			biometricData.encode(baos);
			byte[] encodedData = baos.getArray();
			// unwrapTag drops the outer SEQUENCE tag and length, matching the unwrapped form
			// stored on the card; for example an encoding of 30 82 01 00 followed by 256 content
			// bytes gives fileLen 256.
			fileLen = unwrapTag(encodedData).length;
		} catch (IOException e) {
			logger.error("Error when encoding EF.CD", e);
		}
		 
		
		// An empty or padding-only file leaves items null; an empty list lets the loop and callers
		// treat it as zero certificates.
		if(biometricData.items == null) {
			biometricData.items = new ArrayList<>();
		}
		
		for (CertificateType item:biometricData.items) {
			Application application = appAid;
			
			// skip non-x509 certificates
			if(item.x509Certificate == null) {
				logger.warn("Certificate is ignored because it is not an X.509 certificate");
				continue;
			}
			
			// If there is a different AID than the one in the application being read
			LocationChoice lc = item.x509Certificate.typeAttributes.value.indirectRef;
			PathEntry.EfidOrTagChoice.AppFileRef appFileRef;
			Aid aid;
			// Only a certificate whose indirect reference path carries an application file
			// reference is checked, and its AID is compared with the application being read.
			if(lc != null && (appFileRef = lc.path.efidOrTagChoice.appFileRef) != null) {
				aid = new Aid(appFileRef.aid.value);
				if(!aid.equals(appAid.aid)) {
					logger.warn("This certificate belongs to another application");
					// A certificate for another AID is bound to whatever the shared file system's
					// addApplication returns for a new Application with that AID and the same
					// access state.
					application = appAid.accessState.fileSystem.addApplication(
							new Application(aid, appAid.accessState));
				}
			}
			
			// Each record keeps the application that read the directory and the application owning
			// the certificate; the second differs from appAid only when a foreign AID was found.
			result.add(new P15ObjectRecord(item.x509Certificate, appAid, application));
		}

		return new AbstractMap.SimpleEntry<>(result, fileLen);
	}

	/**
	 * Reads a key container file and decodes it directly, without adding a SEQUENCE header first.
	 * A failed read is only logged, so the caller receives a KeyListEntry with nothing decoded
	 * into it instead of an exception; padding is handled as in the other readers.
	 */
	public static final KeyListEntry  readKeyContainer(ApplicationDiscovery appAid, PathEntry pe) throws TransportException {

		byte[] buffer;
		
		KeyListEntry keyList = new KeyListEntry();

		logger.info("Reading Data Container Object (DCO) ...");

		try {
			buffer = appAid.accessState.readFile(pe.efidOrTagChoice.efidOrPath.value);

			ByteArrayInputStream byteStream = new ByteArrayInputStream(buffer);
			keyList.decode(byteStream);

		} catch (IOException e) {
			if(!e.getMessage().equals("End of padding with no errors")) {
				throw new TransportException("Fail to parse Key Container file with EFID "
						+ CardUtils.toHex(pe.efidOrTagChoice.efidOrPath.value), e);
			} else 
				logger.debug("Padding from key container was found but handled");
		} catch (CardException2 e2) {
			logger.warn("Fail to read Key Container file with EFID 0x" + 
					CardUtils.toHex(pe.efidOrTagChoice.efidOrPath.value));
		}
		
		return keyList;
	}

	/**
	 * Read the Public Key Directory file and return a reference to contained keys.
	 *  
	 * @param appAid, caller Application
	 * @param pe, a EF(PuKD) path entry
	 * @return pair of the public key records of EF(PuKD) and the encoded length of the file.
	 * @throws TransportException
	 */
	public static final Map.Entry<List<P15PublicKeyRecord>, Integer> readPublicKeyDirectory(ApplicationDiscovery appAid, PathEntry pe) 
			throws TransportException, CardException2 {
		
		List<P15PublicKeyRecord> result = new ArrayList<>();
		PublicKeyDirectory puKD = new PublicKeyDirectory(); 
	
		Integer fileLen = 0;
		
		logger.info("Reading Public Key Directory (PukD) ...");
		
		try {
			
			byte[] pSequence = appAid.accessState.readFile(pe.efidOrTagChoice.efidOrPath.value);
															
			// always prepend TLV 'SEQUENCE' - 0x30
			byte[] sequence = CardUtils.encodeTlv((byte) ConstructedSequence.TAG.getValue(), pSequence); 
			puKD.decode(new ByteArrayInputStream(sequence));
			
		} catch (CardCauseException | SimpleCardException e) {
			String message = "Fail to read EF.PuKD with EFID = " + pe.toString();
			throw new TransportException(message, e);
		} catch (IOException e) {
			if(!e.getMessage().equals("End of padding with no errors")) 
				throw new TransportException("Fail to parse EF.PuKD with EFID = " + pe.toString(), e);
			else 
				logger.debug("Padding from EF.PuKD was found and handled");
		}
		 
		// calculate the length of the file
		try {
			ReverseByteArrayOutputStream baos = new ReverseByteArrayOutputStream(1000, true);
			puKD.encode(baos);
			byte[] encodedData = baos.getArray();
			fileLen = unwrapTag(encodedData).length;
		} catch (IOException e) {
			logger.error("Error when encoding data from EF.PuKD", e);
		}
		 
		// Same null-to-empty rule as for EF.CD.
		if(puKD.elements == null) {
			puKD.elements = new ArrayList<>();
		}
		
		for (PublicKeyChoice item: puKD.elements) {
			Application application = appAid;
			LocationChoice choice = null;
			PathEntry.EfidOrTagChoice.AppFileRef appFileRef  = null;
			Aid aid;
			
			// Only the first key kind that is present and has an indirect path with an application
			// file reference is examined, RSA before EC, DH and DSA; a key matching none of these
			// stays with appAid.
			if(item.publicRsaKey != null && (choice = item.publicRsaKey.typeAttributes.value.indirect) != null && 
						(appFileRef = choice.path.efidOrTagChoice.appFileRef) != null) {
				aid = new Aid(appFileRef.aid.value);
				if(!aid.equals(appAid.aid)) {
					logger.warn("This public RSA key belongs to another application");
					application = new Application(aid, appAid.accessState);
				}
					
			} else if(item.publicEcKey != null && (choice = item.publicEcKey.typeAttributes.value.indirect) != null && 
					(appFileRef = choice.path.efidOrTagChoice.appFileRef) != null) {
				aid = new Aid(appFileRef.aid.value);
				if(!aid.equals(appAid.aid)) {
					logger.warn("This public EC key belongs to another application");
					application = new Application(aid, appAid.accessState);
				}
			} else if(item.publicDhKey != null && (choice = item.publicDhKey.typeAttributes.value.indirect) != null && 
					(appFileRef = choice.path.efidOrTagChoice.appFileRef) != null) {
				aid = new Aid(appFileRef.aid.value);
				if(!aid.equals(appAid.aid)) {
					logger.warn("This public DH key belongs to another application");
					application = new Application(aid, appAid.accessState);
				}
					
			} else if(item.publicDsaKey != null && (choice = item.publicDsaKey.typeAttributes.value.indirect) != null && 
					(appFileRef = choice.path.efidOrTagChoice.appFileRef) != null) {
				aid = new Aid(appFileRef.aid.value);
				if(!aid.equals(appAid.aid)) {
					logger.warn("This public DSA key belongs to another application");
					application = new Application(aid, appAid.accessState);
				}
					
			}
			
 			// A newly built Application is swapped for the instance addApplication returns; when
 			// no foreign AID was found, application is still the appAid reference and this step is
 			// skipped.
 			if(!application.equals(appAid)) {
				// normalise the application
				application =  appAid.accessState.fileSystem.addApplication(application);
			}
 			
 			result.add(new P15PublicKeyRecord(item, appAid, application));
		}

		return new AbstractMap.SimpleEntry<>(result, fileLen);
	}

	/**
	 * Returns the value bytes when the buffer's first BER tag is the universal SEQUENCE; for any
	 * other first tag the input array itself is returned, not a copy.
	 */
	public static byte[] unwrapTag(byte[] pSequence) {
		byte[] result = pSequence;

		BerTag tag = new BerTag(pSequence, 0, BerTag.getLength(pSequence, 0));
		if(ConstructedSequence.TAG.equals(tag)) {
			UniversalDataElementFactory udef = new UniversalDataElementFactory();
			result = udef.make(pSequence, 0, pSequence.length).getBerValue();
		}

		return result;
	}
	
	/**
	 * Reads EF.DIR (file id Markers.id2f00) through the card content manager and returns its
	 * application records, an empty list when none decode. Parse failures other than the padding
	 * message become CardException2.
	 */
	public static final List<ApplicationRecord> readEfDir(CardContentManager cardManager) 
			throws CardException2 {
		
		ItemList itemList = new ItemList();

		logger.info("Reading EF.DIR file ...");

		try {
			byte[] sequence = CardUtils.encodeTlv((byte) ConstructedSequence.TAG.getValue(),
					cardManager.readFile(Markers.id2f00));
						
			itemList.decode(new ByteArrayInputStream(sequence));
			
		} catch (IOException ex) {
			if(!ex.getMessage().equals("End of padding with no errors")) {
				throw new CardException2("Fail to parse EF.DIR", ex);
			} else 
				logger.debug("Padding was found but handled");
		} 

		if(itemList.items == null) {
			itemList.items = new ArrayList<>();
		}
		
		return itemList.items;
	}

	/**
	 * Reads the object directory at Markers.id5031 and returns its entries, empty when none
	 * decode. Unlike the other readers, any IOException, the padding message included, aborts with
	 * CardException2, while read failures become TransportException.
	 */
	public static final List<DataChoice> readObjectDirectory(ApplicationDiscovery appAid) 
			throws TransportException, CardException2 {
		
		ObjectDirectory elementList = new ObjectDirectory();

		logger.info("Reading Object Directory (OD) ...");

		try {
			elementList.decode(new ByteArrayInputStream(
					CardUtils.encodeTlv((byte) ConstructedSequence.TAG.getValue(), 
							appAid.accessState.readFile(Markers.id5031))));

		} catch (CardCauseException | SimpleCardException e) {
			throw new TransportException("Fail to read EF.OD", e);
		} catch (IOException e) {
			throw new CardException2("Fail to parse EF.OD", e);
		}

		if(elementList.elements == null) {
			elementList.elements = new ArrayList<>();
		}
		
		return elementList.elements;
	}

}
