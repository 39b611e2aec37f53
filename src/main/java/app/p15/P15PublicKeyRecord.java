/*
 * Builds a public key record from a description holding an RSA, EC or DH public key. It reads
 * label, key reference, ID, key size or curve, auth id, access rules and algorithm references from
 * whichever choice is present. RSA and EC keys given directly also have their raw components
 * stored, which DH keys never do. getSummary formats the record as one line, and equals and
 * hashCode extend the inherited ones with this class's fields.
 */
package app.p15;

import access.control.Application;
import access.control.ApplicationDiscovery;
import access.control.SdoAccessCommand;
import app.credential.CredentialInfo;
import app.crypto.keys.KeyComponents;
import app.crypto.keys.KeyParameters;
import app.crypto.keys.UndefinedPurposeKeyRecord;
import app.crypto.keys.mechanism.Mechanism;
import app.asn1.model.AlgorithmReference;
import app.asn1.model.FileAccessAttributes;
import app.asn1.model.PublicKeyChoice;

import com.dramevik.mw.icc.asn1.type.Oid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class P15PublicKeyRecord extends UndefinedPurposeKeyRecord {

	public static final Logger logger = LoggerFactory.getLogger(P15PublicKeyRecord.class);

	public PublicKeyChoice description;
	public ApplicationDiscovery appDescriptor;
	public Application appOwner;

	public Map<SdoAccessCommand, Set<CredentialInfo>> accessControlMap;
	public List<FileAccessAttributes> accessControlList;

	public byte[] protectingAuthId;

	/**
	 * ID from the key's class attributes; it stays null when no key choice is present.
	 */
	public byte[] p15Id;

	/**
	 * Key material by component: modulus and exponent for a direct RSA key, the public point for a
	 * direct EC key, and null for every DH key or when the value is not given directly.
	 */
	public Map<KeyComponents.KeyComponent, byte[]> components;

	/**
	 * Alias, JCE name, size and owner: alias "Auth", an algorithm with jceName "RSA" and
	 * encodedSize 2048, and owner "app1" give "Auth - RSA 2048 bits [app1]".
	 */
	public String getSummary() {
		return alias + " - " + algorithm.jceName + " " + algorithm.encodedSize + " bits [" + appOwner.name + "]";
	}

	public P15PublicKeyRecord(PublicKeyChoice description, ApplicationDiscovery appDescriptor, Application appOwner) {
		// Alias, algorithm and key reference are reassigned below from the present key choice and
		// keep what the super constructor made of these arguments only when none is present;
		// appOwner must be non-null, as its access state is read here.
		super("", KeyParameters.R1024, (byte) 0, null, appOwner.getAccessState());

		this.description = description;
		this.appOwner = appOwner;
		this.appDescriptor = appDescriptor;

		algorithmList = new ArrayList<Mechanism>();
		accessControlList = new ArrayList<FileAccessAttributes>();
		accessControlMap = new EnumMap<>(SdoAccessCommand.class);

		// One-byte default, kept when the key has no auth id.
		protectingAuthId = new byte[]{(byte) 0xFF};

		if (null != description.getPublicRsaKey()) {

			alias = description.getPublicRsaKey().getCommonObjectAttributes().getLabel().toString();

			keyRef = description.getPublicRsaKey().getClassAttributes().getKeyReference().byteValue();
			p15Id = description.getPublicRsaKey().getClassAttributes().getId().value;

			// The RSA size comes from the declared modulus length, not from the modulus bytes read
			// below.
			algorithm = KeyParameters.findByAttributes(KeyParameters.KeyFamily.RSA, false, description.getPublicRsaKey().getTypeAttributes().getModulusLength().intValue());

			if (null != description.getPublicRsaKey().getTypeAttributes().getValue().getDirect()) {
				// Modulus and exponent are taken as byte arrays from the raw value and stored
				// under publicModulus and publicExponent in a new map for this record.
				byte[] modulusValue = description.getPublicRsaKey().getTypeAttributes().getValue().getDirect().getRaw().getModulus().value.toByteArray();
				byte[] publicExponentValue = description.getPublicRsaKey().getTypeAttributes().getValue().getDirect().getRaw().getPublicExponent().value.toByteArray();

				// Kept in components, which stays null when the key value is not given directly.
				components = new ConcurrentHashMap<KeyComponents.KeyComponent, byte[]>();
				components.put(KeyComponents.KeyComponent.publicModulus, modulusValue);
				components.put(KeyComponents.KeyComponent.publicExponent, publicExponentValue);
			}

			if (null != description.getPublicRsaKey().getCommonObjectAttributes().getAuthId()) {
				protectingAuthId = description.getPublicRsaKey().getCommonObjectAttributes().getAuthId().value;
			}

			if (null != description.getPublicRsaKey().getCommonObjectAttributes().getAccessControlRules()) {
				accessControlList = description.getPublicRsaKey().getCommonObjectAttributes().getAccessControlRules().getRules();
			}

			// Known algorithm codes become Mechanisms in reference order; unknown ones are logged
			// in hex and dropped, so a list of only unknown references leaves algorithmList empty.
			if (null != description.getPublicRsaKey().getClassAttributes().getAlgReference()) {
				Iterator<AlgorithmReference> it = description.getPublicRsaKey().getClassAttributes().getAlgReference().getAlgorithms().iterator();
				while (it.hasNext()) {
					AlgorithmReference algorithmCufrefence = it.next();
					final long algCode = algorithmCufrefence.longValue();
					if (Mechanism.isKnownCode(algCode)) {
						algorithmList.add(Mechanism.fromCode(algCode));
					} else {
						logger.warn("Algorithm PKCS#11 reference is not supported: 0x" + Long.toHexString(algCode));
					}

				}
			}

		} else if (null != description.getPublicEcKey()) {

			alias = description.getPublicEcKey().getCommonObjectAttributes().getLabel().toString();

			keyRef = description.getPublicEcKey().getClassAttributes().getKeyReference().byteValue();
			p15Id = description.getPublicEcKey().getClassAttributes().getId().value;

			// The curve is found by OID: the named curve's string form is wrapped in an Oid for
			// KeyParameters.fromOid.
			algorithm = KeyParameters.fromOid(new Oid(description.getPublicEcKey().getTypeAttributes().getKeyInfo().getParamsAndOps().getParameters().getNamedCurve().toString()));

			if (null != description.getPublicEcKey().getTypeAttributes().getValue().getDirect()) {
				// The EC point is stored as the raw value bytes, without decoding, under
				// eccPublicPoint.
				byte[] publicPointValue = description.getPublicEcKey().getTypeAttributes().getValue().getDirect().getRaw().value;

				components = new ConcurrentHashMap<KeyComponents.KeyComponent, byte[]>();
				components.put(KeyComponents.KeyComponent.eccPublicPoint, publicPointValue);
			}

			if (null != description.getPublicEcKey().getCommonObjectAttributes().getAuthId()) {
				protectingAuthId = description.getPublicEcKey().getCommonObjectAttributes().getAuthId().value;
			}

			if (null != description.getPublicEcKey().getCommonObjectAttributes().getAccessControlRules()) {
				accessControlList = description.getPublicEcKey().getCommonObjectAttributes().getAccessControlRules().getRules();
			}

			if (null != description.getPublicEcKey().getClassAttributes().getAlgReference()) {
				Iterator<AlgorithmReference> it = description.getPublicEcKey().getClassAttributes().getAlgReference().getAlgorithms().iterator();
				while (it.hasNext()) {
					AlgorithmReference algorithmCufrefence = it.next();
					final long algCode = algorithmCufrefence.longValue();
					if (Mechanism.isKnownCode(algCode)) {
						algorithmList.add(Mechanism.fromCode(algCode));
					} else {
						logger.warn("Algorithm PKCS#11 reference is not supported: 0x" + Long.toHexString(algCode));
					}

				}
			}


		} else if (null != description.getPublicDhKey()) {

			alias = description.getPublicDhKey().getCommonObjectAttributes().getLabel().toString();

			keyRef = description.getPublicDhKey().getClassAttributes().getKeyReference().byteValue();
			p15Id = description.getPublicDhKey().getClassAttributes().getId().value;

			// The DH size is the bit length of the prime P; no key value is read, so components
			// stays null.
			algorithm = KeyParameters.findByAttributes(KeyParameters.KeyFamily.DH, false, description.getPublicDhKey().getTypeAttributes().getKeyInfo().getParamsAndOps().getParameters().getP().value.bitLength());

			if (null != description.getPublicDhKey().getCommonObjectAttributes().getAuthId()) {
				protectingAuthId = description.getPublicDhKey().getCommonObjectAttributes().getAuthId().value;
			}

			if (null != description.getPublicDhKey().getCommonObjectAttributes().getAccessControlRules()) {
				accessControlList = description.getPublicDhKey().getCommonObjectAttributes().getAccessControlRules().getRules();
			}

			if (null != description.getPublicDhKey().getClassAttributes().getAlgReference()) {
				Iterator<AlgorithmReference> it = description.getPublicDhKey().getClassAttributes().getAlgReference().getAlgorithms().iterator();
				while (it.hasNext()) {
					AlgorithmReference algorithmCufrefence = it.next();
					final long algCode = algorithmCufrefence.longValue();
					if (Mechanism.isKnownCode(algCode)) {
						algorithmList.add(Mechanism.fromCode(algCode));
					} else {
						logger.warn("Algorithm PKCS#11 reference is not supported: 0x" + Long.toHexString(algCode));
					}

				}
			}

		}
	}

	/**
	 * Exact class match after super.equals, with p15Id and protectingAuthId compared by content;
	 * components is not compared, so two records that differ only in stored key bytes are equal as
	 * far as this method goes.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (P15PublicKeyRecord.class != obj.getClass()) {
			return false;
		}
		P15PublicKeyRecord other = (P15PublicKeyRecord) obj;
		return Objects.equals(accessControlList, other.accessControlList) && Objects.equals(accessControlMap, other.accessControlMap) && Objects.equals(appDescriptor, other.appDescriptor) && Objects.equals(appOwner, other.appOwner)
				&& Arrays.equals(p15Id, other.p15Id) && Arrays.equals(protectingAuthId, other.protectingAuthId) && Objects.equals(description, other.description);
	}

	/**
	 * Combines the inherited hash with the same fields equals compares, so equal records get equal
	 * hashes; components is left out here too.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Arrays.hashCode(p15Id);
		result = prime * result + Arrays.hashCode(protectingAuthId);
		result = prime * result + Objects.hash(accessControlList, accessControlMap, appDescriptor, appOwner, description);
		return result;
	}
}
