/*
 * Builds a public key record from a parsed ISO7816-15 public key description. It reads the first
 * present RSA, EC or DH choice into the inherited alias, key reference, algorithm and mechanism
 * list, plus the auth id and access rules. When the key value is stored directly, its RSA modulus
 * and exponent or its EC point become the components that encodePublic later wraps into DER bytes.
 * The access control map starts empty and changes only through setAccessControlMap, and equals and
 * hashCode add the own fields to the inherited comparison.
 */
package com.dramevik.mdw.security.p15;

import com.dramevik.mdw.acr.AccessRule;
import com.dramevik.mdw.acr.EfDirectory;
import com.dramevik.mdw.acr.SdoCommandType;
import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.asn1.AccessRuleSet;
import com.dramevik.mdw.asn1.IntegerSubtype;
import com.dramevik.mdw.asn1.PublicKeyType;
import com.dramevik.mdw.credential.Credential;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.icc.asn1.type.Oid;
import com.dramevik.mdw.security.EccPublicPoint;
import com.dramevik.mdw.security.KeyAlgorithm;
import com.dramevik.mdw.security.KeyComponents;
import com.dramevik.mdw.security.PublicKeyRecord;
import com.dramevik.mdw.security.RsaPublicKeyComponents;
import com.dramevik.mdw.security.RsaPublicKeyRecord;
import com.dramevik.mdw.security.mechanism.Mechanism;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Public key as described by P15 structure.
 */
public class P15PublicKeyRecord extends PublicKeyRecord {

  private static final Logger logger = LoggerFactory.getLogger(P15PublicKeyRecord.class);
  /**
   * The parsed choice kept for equality and hashing after the constructor has read it.
   */
  private PublicKeyType publicKeyInfo;
  private AccessRule appOwner;
  private EfDirectory appDescriptor;
  private List<AccessRuleSet> accessControlList;
  private Map<SdoCommandType, Set<Credential>> accessControlMap;
  /**
   * Auth id from the key's object attributes, or else the one-byte value set in the constructor.
   */
  private byte[] protectingAuthId;
  /**
   * Key id bytes, assigned only in the RSA and EC branches, so a DH key leaves this null.
   */
  private byte[] p15Id;

  public P15PublicKeyRecord(final PublicKeyType publicKeyInfo, final EfDirectory efDirectory,
      final AccessRule appOwner) {
    // The alias, algorithm and key reference passed here are overwritten below once a key choice
    // is found. The access mode comes from the owning application rule, so appOwner must be
    // non-null.
    super("", KeyAlgorithm.R1024, (byte) 0, null, appOwner.getAccessMode());
    this.publicKeyInfo = publicKeyInfo;
    this.appOwner = appOwner;
    this.appDescriptor = efDirectory;
    // algorithmList is inherited and reset here, so it holds only the mechanisms this key lists.
    this.algorithmList = new ArrayList<>();
    this.accessControlList = new ArrayList<>();
    this.accessControlMap = new EnumMap<>(SdoCommandType.class);
    this.protectingAuthId = new byte[] {(byte) 0xFF};

    // Choices are tried in RSA, EC, DH order, and only the first non-null one is read.
    if (publicKeyInfo.getRsaKey() != null) {
      this.alias = publicKeyInfo.getRsaKey().getObjectAttributes().getLabel().toString();
      this.keyRef = publicKeyInfo.getRsaKey().getKeyAttributes().getKeyReference().byteValue();
      this.p15Id = publicKeyInfo.getRsaKey().getKeyAttributes().getId().value;
      // The RSA algorithm is looked up by modulus length through fromPrivateBits, just as in the
      // private key record.
      this.algorithm = KeyAlgorithm.fromPrivateBits(KeyAlgorithm.AlgorithmFamily.RSA, false,
          publicKeyInfo.getRsaKey().getTypeAttributes().getModulusLength().intValue());
      // Components are set only when the key value is given directly, built from the modulus and
      // public exponent bytes.
      if (publicKeyInfo.getRsaKey().getTypeAttributes().getKeyValue().getDirect() != null) {
        this.components = new RsaPublicKeyComponents(
            publicKeyInfo.getRsaKey().getTypeAttributes().getKeyValue().getDirect().getPublicKey()
                .getModulus().value.toByteArray(),
            publicKeyInfo.getRsaKey().getTypeAttributes().getKeyValue().getDirect().getPublicKey()
                .getPublicExponent().value.toByteArray());
      }
      // The auth id replaces the default only when the object attributes carry one.
      if (publicKeyInfo.getRsaKey().getObjectAttributes().getAuthId() != null) {
        this.protectingAuthId = publicKeyInfo.getRsaKey().getObjectAttributes().getAuthId().value;
      }
      // The parsed rule list is held by reference, not copied.
      if (publicKeyInfo.getRsaKey().getObjectAttributes().getAccessControlRules() != null) {
        this.accessControlList = publicKeyInfo.getRsaKey().getObjectAttributes()
            .getAccessControlRules().getElements();
      }
      // Known mechanism ids are added in reference order; unknown ids are logged in hex and
      // dropped.
      if (publicKeyInfo.getRsaKey().getKeyAttributes().getAlgorithmReferences() != null) {
        for (IntegerSubtype algoId : publicKeyInfo.getRsaKey().getKeyAttributes()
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
    } else if (publicKeyInfo.getEcKey() != null) {
      this.alias = publicKeyInfo.getEcKey().getObjectAttributes().getLabel().toString();
      this.keyRef = publicKeyInfo.getEcKey().getKeyAttributes().getKeyReference().byteValue();
      this.p15Id = publicKeyInfo.getEcKey().getKeyAttributes().getId().value;
      this.algorithm = KeyAlgorithm
          .fromOid(new Oid(publicKeyInfo.getEcKey().getTypeAttributes().getKeyInfo()
              .getParameters().getDomainParameters().getNamedCurve().toString()));
      // The EC public point is taken as raw bytes from the direct key value.
      if (publicKeyInfo.getEcKey().getTypeAttributes().getKeyValue().getDirect() != null) {
        this.components = new EccPublicPoint(publicKeyInfo.getEcKey().getTypeAttributes()
            .getKeyValue().getDirect().getPublicKey().value);
      }
      if (publicKeyInfo.getEcKey().getObjectAttributes().getAuthId() != null) {
        this.protectingAuthId = publicKeyInfo.getEcKey().getObjectAttributes().getAuthId().value;
      }
      if (publicKeyInfo.getEcKey().getObjectAttributes().getAccessControlRules() != null) {
        this.accessControlList = publicKeyInfo.getEcKey().getObjectAttributes()
            .getAccessControlRules().getElements();
      }
      if (publicKeyInfo.getEcKey().getKeyAttributes().getAlgorithmReferences() != null) {
        for (IntegerSubtype algoId : publicKeyInfo.getEcKey().getKeyAttributes()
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
    } else if (publicKeyInfo.getDhKey() != null) {
      this.alias = publicKeyInfo.getDhKey().getObjectAttributes().getLabel().toString();
      this.keyRef = publicKeyInfo.getDhKey().getKeyAttributes().getKeyReference().byteValue();
      // The DH size is the bit length of the domain parameters' prime.
      this.algorithm = KeyAlgorithm.fromPrivateBits(KeyAlgorithm.AlgorithmFamily.DH, false,
          publicKeyInfo.getDhKey().getTypeAttributes().getKeyInfo().getParameters()
              .getDomainParameters().getPrime().value.bitLength());
      if (publicKeyInfo.getDhKey().getObjectAttributes().getAuthId() != null) {
        this.protectingAuthId = publicKeyInfo.getDhKey().getObjectAttributes().getAuthId().value;
      }
      if (publicKeyInfo.getDhKey().getObjectAttributes().getAccessControlRules() != null) {
        this.accessControlList = publicKeyInfo.getDhKey().getObjectAttributes()
            .getAccessControlRules().getElements();
      }
      if (publicKeyInfo.getDhKey().getKeyAttributes().getAlgorithmReferences() != null) {
        for (IntegerSubtype algoId : publicKeyInfo.getDhKey().getKeyAttributes()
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
    }
  }

  public final void setAccessControlMap(
      final Map<SdoCommandType, Set<Credential>> accessControlMap) {
    // Stores the caller's map itself, not a copy, so later changes by the caller affect equals and
    // hashCode.
    this.accessControlMap = accessControlMap;
  }

  @Override
  public final byte[] encodePublic(final boolean isCompact) {
    // For RSA the output is built inside out. The modulus and exponent each go in an INTEGER
    // (0x02), and both sit in a SEQUENCE (0x30). That goes in a BIT STRING (0x03) whose first
    // content byte 0x00 counts unused bits, which is placed after the bytes of
    // RsaPublicKeyRecord.rsaAlgorithmId, and the whole is wrapped in an outer SEQUENCE.
    if (this.algorithm.type.equals(KeyAlgorithm.AlgorithmFamily.RSA)) {
      byte[] modulus = this.components.getComponent(KeyComponents.KeySpecField.publicModulus);
      byte[] modulusTlv = CrtTemplate.encodeTlvValue((byte) 0x02, modulus);
      byte[] exponent = this.components.getComponent(KeyComponents.KeySpecField.publicExponent);
      byte[] exponentTlv = CrtTemplate.encodeTlvValue((byte) 0x02, exponent);
      byte[] bitString = CrtTemplate
          .encodeTlvValue((byte) 0x30, ByteUtils.concat(modulusTlv, exponentTlv));
      byte[] bitStringTlv = CrtTemplate
          .encodeTlvValue((byte) 0x03, (ByteUtils.concat(new byte[] {0x00}, bitString)));
      byte[] sequence = ByteUtils.concat(RsaPublicKeyRecord.rsaAlgorithmId, bitStringTlv);
      return CrtTemplate.encodeTlvValue((byte) 0x30, sequence);
    } else if (this.algorithm.type.equals(KeyAlgorithm.AlgorithmFamily.ECC)) {
      // For EC, the bytes from encodeEcPublicKey come first, then the point in a BIT STRING with a
      // leading 0x00, all inside one SEQUENCE.
      byte[] point = this.components.getComponent(KeyComponents.KeySpecField.eccPublicPoint);
      byte[] pointTlv = CrtTemplate
          .encodeTlvValue((byte) 0x03, ByteUtils.concat(new byte[] {0x00}, point));
      byte[] sequence = ByteUtils.concat(this.encodeEcPublicKey(), pointTlv);
      return CrtTemplate.encodeTlvValue((byte) 0x30, sequence);
    } else {
      // Any other family, such as DH, yields an empty array rather than an exception.
      return new byte[0];
    }
  }

  @Override
  public boolean equals(final Object obj) {
    // Checks identity, inherited state and exact class, then compares own fields with arrays by
    // content.
    if (this == obj) {
      return true;
    }
    if (!super.equals(obj)) {
      return false;
    }
    if (this.getClass() != obj.getClass()) {
      return false;
    }
    final P15PublicKeyRecord other = (P15PublicKeyRecord) obj;
    return Objects.equals(this.accessControlList, other.accessControlList)
        && Objects.equals(this.accessControlMap, other.accessControlMap)
        && Objects.equals(this.appDescriptor, other.appDescriptor)
        && Objects.equals(this.appOwner, other.appOwner) && Arrays
        .equals(this.p15Id, other.p15Id) && Arrays
        .equals(this.protectingAuthId, other.protectingAuthId) && Objects
        .equals(this.publicKeyInfo, other.publicKeyInfo);
  }

  @Override
  public int hashCode() {
    // Hashes the same own fields that equals compares on top of the inherited hash, with arrays by
    // content.
    final int prime = 31;
    int result = super.hashCode();
    result = prime * result + Arrays.hashCode(this.p15Id);
    result = prime * result + Arrays.hashCode(this.protectingAuthId);
    result = prime * result + Objects
        .hash(this.accessControlList, this.accessControlMap, this.appDescriptor, this.appOwner,
            this.publicKeyInfo);
    return result;
  }

  // region getters and setters
  public final List<AccessRuleSet> getAccessControlList() {
    // Returns a copy of the list; the elements are shared.
    return new ArrayList<>(this.accessControlList);
  }

  public final EfDirectory getAppDescriptor() {
    return this.appDescriptor;
  }

  public final byte[] getP15Id() {
    // Returns the stored array directly, which is null for a DH key.
    return this.p15Id;
  }

  public final String describe() {
    // Same layout as the private record's describe, but reports the algorithm's public bit length.
    return this.alias +
        " - " +
        this.algorithm.name +
        " " +
        this.algorithm.pubBitLength + " bits" + " [" + this.appOwner.getDescription() + "]";
  }
  // endregion

  // region getters and setters
  public final byte[] getProtectingAuthId() {
    // Returns the stored array directly, which is the default byte when the key named no auth id.
    return this.protectingAuthId;
  }
  // endregion
}
