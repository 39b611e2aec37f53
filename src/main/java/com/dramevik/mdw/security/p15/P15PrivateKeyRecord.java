/*
 * Builds a private key record from a parsed ISO7816-15 private key description. It fills the
 * inherited alias, key reference, algorithm, mechanism list, card-generated flag and purposes from
 * whichever of the RSA, EC or DH choices is present. The constructor checks those choices in that
 * order and reads only the first one found, so the auth id, access rules and usages all come from
 * the same key object. The access control map starts empty and changes only through
 * setAccessControlMap. equals and hashCode cover the same own fields on top of the inherited ones.
 */
package com.dramevik.mdw.security.p15;

import com.dramevik.mdw.acr.AccessRule;
import com.dramevik.mdw.acr.EfDirectory;
import com.dramevik.mdw.acr.SdoCommandType;
import com.dramevik.mdw.asn1.AccessRuleSet;
import com.dramevik.mdw.asn1.IntegerSubtype;
import com.dramevik.mdw.asn1.PrivateKeyChoice;
import com.dramevik.mdw.credential.Credential;
import com.dramevik.mdw.codec.TriState;
import com.dramevik.mdw.icc.asn1.type.Oid;
import com.dramevik.mdw.security.KeyAlgorithm;
import com.dramevik.mdw.security.PrivateKeyRecord;
import com.dramevik.mdw.security.mechanism.Mechanism;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Private key derived from P15 structure.
 */
public class P15PrivateKeyRecord extends PrivateKeyRecord {

  private static final Logger logger = LoggerFactory.getLogger(P15PrivateKeyRecord.class);
  /**
   * The parsed choice this record was built from, kept whole so equals, hashCode and toString can
   * compare and print it.
   */
  private PrivateKeyChoice description;
  private AccessRule appOwner;
  private EfDirectory appDescriptor;
  /**
   * Auth id guarding the key, taken from the key's object attributes when present; otherwise the
   * one-byte value set in the constructor stays.
   */
  private byte[] protectingAuthId;
  /**
   * Access rules held by reference from the key's object attributes; the list stays empty when the
   * key carries none.
   */
  private List<AccessRuleSet> accessControlList;
  /**
   * Credential sets per command type; an empty EnumMap until setAccessControlMap replaces it
   * wholesale.
   */
  private Map<SdoCommandType, Set<Credential>> accessControlMap;
  /**
   * Usage flags in bit order as decoded from the key's usage bit string; they feed both
   * isPrivateKey and the inherited purposes.
   */
  private List<KeyUsage> usages;
  /**
   * Key id bytes from the key attributes; they stay null if none of the three key choices is
   * present.
   */
  private byte[] p15Id;

  public P15PrivateKeyRecord(
      final PrivateKeyChoice description, final EfDirectory efDirectory, final AccessRule appOwner) {
    // The alias, key reference and algorithm given here are overwritten below once a key choice is
    // found. cardGenerated keeps UNDEF when the key has no access flags. The access mode is read
    // from appOwner first, so appOwner must be non-null.
    super("", (byte) 0, KeyAlgorithm.R1024, new HashSet<>(), TriState.UNDEF,
        appOwner.getAccessMode());
    this.description = description;
    this.appOwner = appOwner;
    this.appDescriptor = efDirectory;
    this.protectingAuthId = new byte[] {(byte) 0xFF};
    this.accessControlList = new ArrayList<>();
    this.accessControlMap = new EnumMap<>(SdoCommandType.class);
    // algorithmList is inherited and reset here, so it holds only the mechanisms this key lists.
    this.algorithmList = new ArrayList<>();
    this.usages = new ArrayList<>();

    // Only the first non-null choice among RSA, EC and DH is read. If none is set, the record
    // keeps the super-constructor values, no p15Id and no usages.
    if (description.getRsaKey() != null) {
      this.alias = description.getRsaKey().getObjectAttributes().getLabel().toString();
      this.keyRef = description.getRsaKey().getKeyAttributes().getKeyReference().byteValue();
      this.p15Id = description.getRsaKey().getKeyAttributes().getId().value;
      // The RSA size comes from the declared modulus length. For example, 2048 is handed to
      // fromPrivateBits together with the RSA family.
      this.algorithm = KeyAlgorithm.fromPrivateBits(KeyAlgorithm.AlgorithmFamily.RSA, false,
          description.getRsaKey().getTypeAttributes().getModulusLength().intValue());
      if (description.getRsaKey().getObjectAttributes().getAuthId() != null) {
        this.protectingAuthId = description.getRsaKey().getObjectAttributes().getAuthId().value;
      }
      if (description.getRsaKey().getObjectAttributes().getAccessControlRules() != null) {
        this.accessControlList = description.getRsaKey().getObjectAttributes()
            .getAccessControlRules().getElements();
      }
      // Each algorithm reference is a mechanism id. Known ids become Mechanism entries in list
      // order, and unknown ones are logged in hex and skipped, so the list can be shorter than the
      // references.
      if (description.getRsaKey().getKeyAttributes().getAlgorithmReferences() != null) {
        for (IntegerSubtype algoId : description.getRsaKey().getKeyAttributes()
            .getAlgorithmReferences().getElements()) {
          if (Mechanism.isValidId(algoId.longValue())) {
            this.algorithmList.add(Mechanism.fromId(algoId.longValue()));
          } else {
            logger.warn(
                "Algorithm PKCS#11 reference is not supported: 0x" + Long.toHexString(algoId
                    .longValue()));
          }
        }
      }
      // Only bit 0x8 of the first access-flags byte is tested. 0x0C & 0x8 gives 0x8, so TRUE,
      // while 0x04 gives 0, so FALSE. An absent or empty flags value leaves cardGenerated at
      // UNDEF.
      if (description.getRsaKey().getKeyAttributes().getAccessFlags() != null
          && description.getRsaKey().getKeyAttributes().getAccessFlags().value.length != 0) {
        this.cardGenerated =
            (description.getRsaKey().getKeyAttributes().getAccessFlags().value[0] & 0x8) == 0x8
                ? TriState.TRUE
                : TriState.FALSE;
      }
      boolean[] usagesBits = description.getRsaKey().getKeyAttributes().getUsage()
          .getValueAsBooleans();
      // Index i serves as both the bit position and the KeyUsage bit. The loop stops at the
      // shorter of the ten constants and the bit string, which keeps fromBit from throwing, and
      // bits past position 9 are ignored. For example, bits false, true, true add DECIPHER and
      // SIGN.
      for (int i = 0; (i < KeyUsage.values().length) && (i < usagesBits.length) && (i < 127); i++) {
        if (usagesBits[i]) {
          this.usages.add(KeyUsage.fromBit((byte) i));
        }
      }
    } else if (description.getEcKey() != null) {
      this.alias = description.getEcKey().getObjectAttributes().getLabel().toString();
      this.keyRef = description.getEcKey().getKeyAttributes().getKeyReference().byteValue();
      this.p15Id = description.getEcKey().getKeyAttributes().getId().value;
      // The EC algorithm is chosen by the named curve OID, passed through its string form into an
      // Oid.
      this.algorithm = KeyAlgorithm
          .fromOid(new Oid(description.getEcKey().getTypeAttributes().getKeyInfo().getParameters()
              .getDomainParameters().getNamedCurve().toString()));
      if (description.getEcKey().getObjectAttributes().getAuthId() != null) {
        this.protectingAuthId = description.getEcKey().getObjectAttributes().getAuthId().value;
      }
      if (description.getEcKey().getObjectAttributes().getAccessControlRules() != null) {
        this.accessControlList = description.getEcKey().getObjectAttributes()
            .getAccessControlRules().getElements();
      }
      if (description.getEcKey().getKeyAttributes().getAlgorithmReferences() != null) {
        for (IntegerSubtype algoId : description.getEcKey().getKeyAttributes()
            .getAlgorithmReferences().getElements()) {
          if (Mechanism.isValidId(algoId.longValue())) {
            this.algorithmList.add(Mechanism.fromId(algoId.longValue()));
          } else {
            logger.warn(
                "Algorithm PKCS#11 reference is not supported: 0x" + Long.toHexString(algoId
                    .longValue()));
          }
        }
      }
      if (description.getEcKey().getKeyAttributes().getAccessFlags() != null
          && description.getEcKey().getKeyAttributes().getAccessFlags().value.length != 0) {
        this.cardGenerated =
            (description.getEcKey().getKeyAttributes().getAccessFlags().value[0] & 0x8) == 0x8
                ? TriState.TRUE
                : TriState.FALSE;
      }
      boolean[] usagesBits = description.getEcKey().getKeyAttributes().getUsage()
          .getValueAsBooleans();
      for (int i = 0; (i < KeyUsage.values().length) && (i < usagesBits.length) && (i < 127); i++) {
        if (usagesBits[i]) {
          this.usages.add(KeyUsage.fromBit((byte) i));
        }
      }
    } else if (description.getDhKey() != null) {
      this.alias = description.getDhKey().getObjectAttributes().getLabel().toString();
      this.keyRef = description.getDhKey().getKeyAttributes().getKeyReference().byteValue();
      this.p15Id = description.getDhKey().getKeyAttributes().getId().value;
      // The DH size is the bit length of the domain parameters' prime, passed to fromPrivateBits
      // with the DH family.
      this.algorithm = KeyAlgorithm.fromPrivateBits(KeyAlgorithm.AlgorithmFamily.DH, false,
          description.getDhKey().getTypeAttributes().getKeyInfo().getParameters()
              .getDomainParameters().getPrime().value.bitLength());
      if (description.getDhKey().getObjectAttributes().getAuthId() != null) {
        this.protectingAuthId = description.getDhKey().getObjectAttributes().getAuthId().value;
      }
      if (description.getDhKey().getObjectAttributes().getAccessControlRules() != null) {
        this.accessControlList = description.getDhKey().getObjectAttributes()
            .getAccessControlRules().getElements();
      }
      if (description.getDhKey().getKeyAttributes().getAlgorithmReferences() != null) {
        for (IntegerSubtype algoId : description.getDhKey().getKeyAttributes()
            .getAlgorithmReferences().getElements()) {
          if (Mechanism.isValidId(algoId.longValue())) {
            this.algorithmList.add(Mechanism.fromId(algoId.longValue()));
          } else {
            logger.warn(
                "Algorithm PKCS#11 reference is not supported: 0x" + Long.toHexString(algoId
                    .longValue()));
          }
        }
      }
      if (description.getDhKey().getKeyAttributes().getAccessFlags() != null
          && description.getDhKey().getKeyAttributes().getAccessFlags().value.length != 0) {
        this.cardGenerated =
            (description.getDhKey().getKeyAttributes().getAccessFlags().value[0] & 0x8) == 0x8
                ? TriState.TRUE
                : TriState.FALSE;
      }
      boolean[] usagesBits = description.getDhKey().getKeyAttributes().getUsage()
          .getValueAsBooleans();
      for (int i = 0; (i < KeyUsage.values().length) && (i < usagesBits.length) && (i < 127); i++) {
        if (usagesBits[i]) {
          this.usages.add(KeyUsage.fromBit((byte) i));
        }
      }
    }

    // Purposes are derived only after all usages are known. SIGN and NONREPUDIATION both add SIGN,
    // so the purposes collection is handed the same value twice for such a key.
    for (KeyUsage usage : this.usages) {
      this.purposes.add(usage.purpose);
    }
  }

  /**
   * Stores the given map itself, not a copy, so later changes by the caller show through here and
   * in equals.
   */
  public final void setAccessControlMap(
      final Map<SdoCommandType, Set<Credential>> accessControlMap) {
    this.accessControlMap = accessControlMap;
  }

  @Override
  public boolean equals(final Object obj) {
    // Checks identity, then inherited state, then exact class, so an instance of a subclass never
    // equals a P15PrivateKeyRecord. Arrays are compared by content.
    if (this == obj) {
      return true;
    }
    if (!super.equals(obj)) {
      return false;
    }
    if (this.getClass() != obj.getClass()) {
      return false;
    }
    final P15PrivateKeyRecord other = (P15PrivateKeyRecord) obj;
    return Objects.equals(this.accessControlList, other.accessControlList)
        && Objects.equals(this.accessControlMap, other.accessControlMap)
        && Objects.equals(this.appDescriptor, other.appDescriptor)
        && Objects.equals(this.appOwner, other.appOwner) && Objects
        .equals(this.description, other.description) && Arrays
        .equals(this.p15Id, other.p15Id) && Arrays
        .equals(this.protectingAuthId, other.protectingAuthId) && Objects
        .equals(this.usages, other.usages);
  }

  /**
   * Returns whether the key has the non-repudiation usage.
   */
  @Override
  public final boolean isPrivateKey() {
    // True only when NONREPUDIATION was among the decoded usage bits; a key with just SIGN returns
    // false.
    return this.usages.contains(KeyUsage.NONREPUDIATION);
  }

  @Override
  public int hashCode() {
    // Mixes the inherited hash with the same own fields that equals compares, hashing arrays by
    // content so equal records hash alike.
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + Arrays.hashCode(this.p15Id);
    result = prime * result + Arrays.hashCode(this.protectingAuthId);
    result = prime * result + Objects
        .hash(this.accessControlList, this.accessControlMap, this.appDescriptor, this.appOwner,
            this.description, this.usages);
    return result;
  }

  // region getters and setters
  public final List<AccessRuleSet> getAccessControlList() {
    // Returns a fresh list so callers cannot alter the stored one; the AccessRuleSet elements
    // themselves are shared.
    return new ArrayList<>(this.accessControlList);
  }

  public final Map<SdoCommandType, Set<Credential>> getAccessControlMap() {
    // The EnumMap copy constructor accepts an EnumMap or a non-empty map. An empty map of another
    // type set through setAccessControlMap therefore makes this throw IllegalArgumentException.
    return new EnumMap<>(this.accessControlMap);
  }

  /** The same as getAppDescriptor. */
  public final EfDirectory getDirectory() {
      return getAppDescriptor();
  }

  public final EfDirectory getAppDescriptor() {
    return this.appDescriptor;
  }

  /** The same as getAppOwner. */
  public final AccessRule getApplication() {
      return getAppOwner();
  }

  public final AccessRule getAppOwner() {
    return this.appOwner;
  }

  public final byte[] getP15Id() {
    // Returns the stored array itself, so writes by the caller change this record and its hash
    // code.
    return this.p15Id;
  }

  public final String describe() {
    // Joins the alias, algorithm name, private bit length and the owner's description in the form
    // alias - name bits bits [description].
    return this.alias +
        " - " +
        this.algorithm.name +
        " " +
        this.algorithm.privBitLength + " bits" + " [" + this.appOwner.getDescription() + "]";
  }
  // endregion

  // region getters and setters
  /** The same as getDescription. */
  public final PrivateKeyChoice getPrivateKey() {
      return getDescription();
  }

  public final PrivateKeyChoice getDescription() {
    return this.description;
  }

  public final byte[] getProtectingAuthId() {
    // Returns the stored array, which is the single default byte unless the key named an auth id.
    return this.protectingAuthId;
  }
  // endregion

  @Override
  public String toString() {
    // Lists the own fields with arrays printed element by element, then appends the inherited
    // toString.
    return "P15PrivateKeyRecord [mDescription=" + this.description + ", mAppDescriptor="
        + this.appDescriptor
        + ", mAppOwner=" + this.appOwner + ", mAccessControlMap=" + this.accessControlMap
        + ", mAccessControlList=" + this.accessControlList + ", mUsages=" + this.usages
        + ", mProtectingAuthId=" + Arrays.toString(this.protectingAuthId) + ", mP15Id=" + Arrays
        .toString(this.p15Id)
        + ", toString()=" + super.toString() + "]";
  }
}
