/*
 * Builds a private key record from a key description that holds an RSA, EC or DH key. It reads
 * label, key reference, ID, key size or curve, auth id, access rules, algorithm references, origin
 * and usage flags from whichever choice is present. The three branches follow the same steps and
 * differ only in accessor names and in how the algorithm is found. Usages decoded in a branch are
 * then turned into key purposes, and equals and hashCode extend the inherited ones with this
 * class's fields.
 */
package app.p15;

import access.control.Application;
import access.control.ApplicationDiscovery;
import access.control.SdoAccessCommand;
import app.asn1.model.AlgorithmReference;
import app.asn1.model.FileAccessAttributes;
import app.asn1.model.PrivateKeyChoice;
import app.credential.CredentialInfo;
import app.crypto.keys.CardKeyRecord;
import app.crypto.keys.KeyParameters;
import app.crypto.keys.mechanism.Mechanism;
import app.crypto.util.TriState;

import com.dramevik.mw.icc.asn1.type.Oid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class P15PrivateKeyRecord extends CardKeyRecord {

	public static final Logger logger = LoggerFactory.getLogger(P15PrivateKeyRecord.class);

	public PrivateKeyChoice description;
	public ApplicationDiscovery appDescriptor;
	public Application appOwner;

	public Map<SdoAccessCommand, Set<CredentialInfo>> accessControlMap;
	public List<FileAccessAttributes> accessControlList;
	public List<P15KeyUsage> usages;

	public byte[] protectingAuthId;

	/**
	 * Object ID from the key's class attributes; it stays null when no key choice is present,
	 * which makes the identifier check in P15CertificateRecord fail for a non-null certificate ID.
	 */
	public byte[] p15Id;

	public byte[] getP15Id() {
		return p15Id;
	}

	public P15PrivateKeyRecord(PrivateKeyChoice description, ApplicationDiscovery appDescriptor, Application appOwner) {

		// Alias, key reference and algorithm are reassigned below from the present key choice and
		// keep what the super constructor made of these arguments only when none is present;
		// purposes is filled after the branches.
		super("", (byte) 0, KeyParameters.R1024, new HashSet<>(), TriState.UNDEF, appOwner.getAccessState());

		this.description = description;
		this.appOwner = appOwner;
		this.appDescriptor = appDescriptor;

		// One-byte default, kept when the present key has no auth id or when no key choice is
		// present.
		protectingAuthId = new byte[]{(byte) 0xFF};

		accessControlList = new ArrayList<FileAccessAttributes>();
		// Created empty and not filled by this constructor, yet it is compared in equals and
		// hashed in hashCode.
		accessControlMap = new EnumMap<>(SdoAccessCommand.class);
		algorithmList = new ArrayList<Mechanism>();
		usages = new ArrayList<P15KeyUsage>();

		if (null != description.getRsaKey()) {

			alias = description.getRsaKey().getCommonObjectAttributes().getLabel().toString();

			keyRef = description.getRsaKey().getClassAttributes().getKeyReference().byteValue();
			p15Id = description.getRsaKey().getClassAttributes().getId().value;

			// The RSA size comes from the declared modulus length, e.g. 2048 gives
			// findByAttributes(RSA, false, 2048).
			algorithm = KeyParameters.findByAttributes(KeyParameters.KeyFamily.RSA, false, description.getRsaKey().getTypeAttributes().getModulusLength().intValue());

			if (null != description.getRsaKey().getCommonObjectAttributes().getAuthId()) {
				protectingAuthId = description.getRsaKey().getCommonObjectAttributes().getAuthId().value;
			}

			if (null != description.getRsaKey().getCommonObjectAttributes().getAccessControlRules()) {
				accessControlList = description.getRsaKey().getCommonObjectAttributes().getAccessControlRules().getRules();
			}


			// Each algorithm reference becomes a Mechanism when its code is known; an unknown code
			// is logged in hex, e.g. 0x1f, and skipped, so the list keeps only known mechanisms in
			// reference order.
			if (null != description.getRsaKey().getClassAttributes().getAlgReference()) {
				Iterator<AlgorithmReference> it = description.getRsaKey().getClassAttributes().getAlgReference().getAlgorithms().iterator();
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

			// Access flag bit 0x08 sets the key origin
			if (null != description.getRsaKey().getClassAttributes().getAccessFlags() && description.getRsaKey().getClassAttributes().getAccessFlags().value.length != 0) {
				// Only the first byte is tested: 0x09 & 8 is 8, giving TRUE, while 0x01 gives
				// FALSE; an absent or empty flag string leaves origin as the super constructor set
				// it.
				if ((description.getRsaKey().getClassAttributes().getAccessFlags().value[0] & 8) == 8) {
					origin = TriState.TRUE;
				} else {
					origin = TriState.FALSE;
				}
			}

			boolean[] usageFlags = description.getRsaKey().getClassAttributes().getUsage().getValueAsBooleans();

			// Flag index i is the usage value, so flags {false, false, true} add SIGN. The loop
			// stops at the ten constants and at the flag count, so fromValue always finds a match
			// here and extra flags are ignored. The Byte.MAX_VALUE bound keeps the cast lossless.
			for (int i = 0; i < P15KeyUsage.values().length
					&& i < usageFlags.length && i < Byte.MAX_VALUE; i++) {

				if (usageFlags[i]) {
					usages.add(P15KeyUsage.fromValue((byte) i));
				}
			}


		} else if (null != description.getEcKey()) {

			// The EC accessors have other names (get_Ecommon_obj_attrs, get_Ekey_attrs) but fill
			// the same fields as the RSA branch.
			alias = description.getEcKey().get_Ecommon_obj_attrs().getLabel().toString();

			keyRef = description.getEcKey().get_Ekey_attrs().getKeyReference().byteValue();
			p15Id = description.getEcKey().get_Ekey_attrs().getId().value;

			// EC keys are sized by the named curve: its OID string is wrapped in an Oid and looked
			// up with KeyParameters.fromOid.
			algorithm = KeyParameters.fromOid(new Oid(description.getEcKey().get_Ekey_spec_attrs().getKeyInfo().getParamsAndOps().getParameters().getNamedCurve().toString()));

			if (null != description.getEcKey().get_Ecommon_obj_attrs().getAuthId()) {
				protectingAuthId = description.getEcKey().get_Ecommon_obj_attrs().getAuthId().value;
			}

			if (null != description.getEcKey().get_Ecommon_obj_attrs().getAccessControlRules()) {
				accessControlList = description.getEcKey().get_Ecommon_obj_attrs().getAccessControlRules().getRules();
			}

			if (null != description.getEcKey().get_Ekey_attrs().getAlgReference()) {
				Iterator<AlgorithmReference> it = description.getEcKey().get_Ekey_attrs().getAlgReference().getAlgorithms().iterator();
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

			if (null != description.getEcKey().get_Ekey_attrs().getAccessFlags() && description.getEcKey().get_Ekey_attrs().getAccessFlags().value.length != 0) {
				if ((description.getEcKey().get_Ekey_attrs().getAccessFlags().value[0] & 8) == 8) {
					origin = TriState.TRUE;
				} else {
					origin = TriState.FALSE;
				}
			}

			boolean[] usageFlags = description.getEcKey().get_Ekey_attrs().getUsage().getValueAsBooleans();

			for (int i = 0; i < P15KeyUsage.values().length
					&& i < usageFlags.length && i < Byte.MAX_VALUE; i++) {

				if (usageFlags[i]) {
					usages.add(P15KeyUsage.fromValue((byte) i));
				}
			}

		} else if (null != description.getDhKey()) {

			alias = description.getDhKey().getCommonObjectAttributes().getLabel().toString();

			keyRef = description.getDhKey().getClassAttributes().getKeyReference().byteValue();
			p15Id = description.getDhKey().getClassAttributes().getId().value;

			// DH keys are sized by the bit length of the prime P, e.g. a 2048-bit prime gives
			// findByAttributes(DH, false, 2048).
			algorithm = KeyParameters.findByAttributes(KeyParameters.KeyFamily.DH, false, description.getDhKey().getTypeAttributes().getKeyInfo().getParamsAndOps().getParameters().getP().value.bitLength());

			if (null != description.getDhKey().getCommonObjectAttributes().getAuthId()) {
				protectingAuthId = description.getDhKey().getCommonObjectAttributes().getAuthId().value;
			}

			if (null != description.getDhKey().getCommonObjectAttributes().getAccessControlRules()) {
				accessControlList = description.getDhKey().getCommonObjectAttributes().getAccessControlRules().getRules();
			}


			if (null != description.getDhKey().getClassAttributes().getAlgReference()) {
				Iterator<AlgorithmReference> it = description.getDhKey().getClassAttributes().getAlgReference().getAlgorithms().iterator();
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

			if (null != description.getDhKey().getClassAttributes().getAccessFlags() && description.getDhKey().getClassAttributes().getAccessFlags().value.length != 0) {
				if ((description.getDhKey().getClassAttributes().getAccessFlags().value[0] & 8) == 8) {
					origin = TriState.TRUE;
				} else {
					origin = TriState.FALSE;
				}
			}

			boolean[] usageFlags = description.getDhKey().getClassAttributes().getUsage().getValueAsBooleans();

			for (int i = 0; i < P15KeyUsage.values().length
					&& i < usageFlags.length && i < Byte.MAX_VALUE; i++) {

				if (usageFlags[i]) {
					usages.add(P15KeyUsage.fromValue((byte) i));
				}
			}

		}

		// Set list of allowed key purposes
		for (P15KeyUsage usage : usages) {
			// Runs once whatever the branch, and a description with no key choice adds nothing;
			// SIGN, SIGNRECOVER and NONREPUDIATION all add KeyPurpose.SIGN, so purposes may
			// receive the same value more than once.
			purposes.add(usage.keyOperation);
		}

	}

	/**
	 * super.equals is checked first, then an exact class match; p15Id and protectingAuthId compare
	 * by content, matching how hashCode hashes them.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (P15PrivateKeyRecord.class != obj.getClass()) {
			return false;
		}
		P15PrivateKeyRecord other = (P15PrivateKeyRecord) obj;
		return Objects.equals(accessControlList, other.accessControlList) && Objects.equals(accessControlMap, other.accessControlMap) && Objects.equals(appDescriptor, other.appDescriptor) && Objects.equals(appOwner, other.appOwner)
				&& Objects.equals(description, other.description) && Arrays.equals(p15Id, other.p15Id) && Arrays.equals(protectingAuthId, other.protectingAuthId) && Objects.equals(usages, other.usages);
	}

	/**
	 * Starts from the inherited hash and folds in the same fields equals compares; because these
	 * fields are public and mutable, changing one after putting the record in a hash collection
	 * changes its hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + Arrays.hashCode(p15Id);
		result = prime * result + Arrays.hashCode(protectingAuthId);
		result = prime * result + Objects.hash(accessControlList, accessControlMap, appDescriptor, appOwner, description, usages);
		return result;
	}

	@Override
	public String toString() {
		return "P15PrivateKeyRecord [mDescription=" + description + ", mAppDescriptor=" + appDescriptor + ", mAppOwner=" + appOwner + ", mAccessControlMap=" + accessControlMap + ", mAccessControlList=" + accessControlList + ", mUsages=" + usages + ", mProtectingAuthId=" +
				Arrays.toString(protectingAuthId) + ", mP15Id=" + Arrays.toString(p15Id) + ", toString()=" + super.toString() + "]";
	}

}
