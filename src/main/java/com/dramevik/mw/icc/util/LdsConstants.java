/*
 * Holds the card constants for keys, algorithms, OIDs, certificates and DG1 layout, as static ints
 * and enums. Several enums tie their values to others: AlgoId and KeyValue carry a KeyType,
 * KeyIdentifier and KeyValue carry a KeyIndex, and each Oid carries an AlgoId hash and an
 * AppletMode. Each enum keeps its values in public non-final fields set once by its constructor
 * and read through final getters, so callers can look up a constant's code without any other
 * state.
 */
package com.dramevik.mw.icc.util;

/** eGov MDC constants definitions */
public class LdsConstants {

  /** Applet identification code */
  public static final byte SAAAAR_CODE[] = new byte[] {(byte) 0x06, (byte) 0x70, (byte) 0x05};

  /** Revision Id for data sets */
  public static final byte[] COMMERCIAL_VERSION = new byte[]{0x02, 0x02, 0x00, 0x00}; // Rev2.2.0.0

  public static final int DATA_APPLET_VERSION = 0xa050;
  public static final int DATA_LDS_VERSION = 0xeac3;

  // RSA key sizes
  public static final int RSA_512 = 512;
  /**
   * Sizes in bits; the RSA entries of KeyValue store these divided by 8, for example 1024 / 8 =
   * 128 for RSA_1024_1.
   */
  public static final int RSA_1024 = 1024;
  public static final int RSA_1536 = 1536;
  public static final int RSA_2048 = 2048;


  /** Bac mode */
  public static final int BAC_MODE = 0;

  // BAP modes
  public static final int BAP_3DES = 0x20;
  /**
   * The BAP modes rise in steps of 0x20. BAP_AES256 is written as -128, which equals (byte) 0x80,
   * the next step after 0x60. It therefore matches a signed byte read from a buffer, while an
   * unsigned read giving 128 would not match.
   */
  public static final int BAP_AES128 = 0x40;
  public static final int BAP_AES192 = 0x60;
  public static final int BAP_AES256 = -128;

  // Cryptographic algorithms definitions
  public enum KeyType {
    /**
     * Groups the AlgoId and KeyValue constants by algorithm family; callers can branch on
     * getType() or getKeyType() instead of on single codes.
     */
    DES,
    AES,
    RSA,
    ECC,
    SHA
  }

  // ECC key sizes
  public static final int ECC_192 = 192;
  /**
   * These bit sizes are the same numbers stored as the size of the ECC entries of KeyValue.
   */
  public static final int ECC_224 = 224;
  public static final int ECC_256 = 256;
  public static final int ECC_384 = 384;

  /** Global reference PIN identifier */
  public static final int GLOBAL_PIN = 0;
  /** Global PIN resetting code identifier */
  public static final int GLOBAL_PIN_RESETTING_CODE = 1;
  /** Cardholder reference PIN identifier */
  public static final int CARDHOLDER_PIN = 0x80;
  /** Cardholder PIN resetting code identifier */
  public static final int CARDHOLDER_PIN_RESETTING_CODE = 0x81;

  /** Key name or key identifier components */
  public enum KeyIndex {
    /**
     * Maps a key slot to 0 or 1. KeyIdentifier and KeyValue pick one of these two constants rather
     * than holding a raw int.
     */
    IDX_0(0),
    IDX_1(1);

    /**
     * Public and not final, so assigning it changes the shared enum constant for every caller.
     */
    public int index;

    KeyIndex(int index) {
      this.index = index;
    }

    public final int getIndex() {
      return this.index;
    }
  }

  /**
   * Pairs a key id with its slot. Every _1 entry uses IDX_0 and every _2 entry uses IDX_1, and
   * both AA entries use IDX_0. Within the CA and EAC families the low bit of the id follows the
   * slot, as in 0x20 and 0x21 for CA_ECDH_1 and CA_ECDH_2.
   */
  public enum KeyIdentifier {
    AA_RSA(KeyIndex.IDX_0, 0),
    AA_ECC(KeyIndex.IDX_0, 1),
    CA_DHEG_1(KeyIndex.IDX_0, 0x10),
    CA_DHEG_2(KeyIndex.IDX_1, 0x11),
    CA_ECDH_1(KeyIndex.IDX_0, 0x20),
    CA_ECDH_2(KeyIndex.IDX_1, 0x21),
    EAC_ECDSA_1(KeyIndex.IDX_0, 0x40),
    EAC_ECDSA_2(KeyIndex.IDX_1, 0x41),
    EAC_RSA_1(KeyIndex.IDX_0, 0x80),
    EAC_RSA_2(KeyIndex.IDX_1, 0x81);

    public KeyIndex idx;
    public int id;

    KeyIdentifier(KeyIndex idx, int id) {
      this.idx = idx;
      this.id = id;
    }

    public final KeyIndex getIndex() {
      return this.idx;
    }

    public final int getKeyId() {
      return this.id;
    }
  }

  /**
   * The high nibble of each code marks the family: 0x0 for DES, 0x1 for AES, 0x2 for RSA, 0x3 for
   * ECC and 0x4 for SHA. The low nibble counts up within the family, so AES_256 is 0x12 and SHA512
   * is 0x44. The family matches the KeyType stored with each entry.
   */
  public enum AlgoId {
    // TDES
    DES3_2KEY(0, KeyType.DES),
    DES3_3KEY(1, KeyType.DES),

    // AES
    AES_128(0x10, KeyType.AES),
    AES_192(0x11, KeyType.AES),
    AES_256(0x12, KeyType.AES),

    // RSA
    RSA_1024(0x20, KeyType.RSA),
    RSA_1536(0x21, KeyType.RSA),
    RSA_2048(0x22, KeyType.RSA),

    // ECC
    ECC_192(0x30, KeyType.ECC),
    ECC_224(0x31, KeyType.ECC),
    ECC_256(0x32, KeyType.ECC),
    ECC_384(0x33, KeyType.ECC),
    ECC_521(0x34, KeyType.ECC),

    // SHA
    SHA1(0x40, KeyType.SHA),
    SHA224(0x41, KeyType.SHA),
    SHA256(0x42, KeyType.SHA),
    SHA384(0x43, KeyType.SHA),
    SHA512(0x44, KeyType.SHA);


    public int algoId;
    public KeyType keyType;

    AlgoId(int algoId, KeyType keyType) {
      this.algoId = algoId;
      this.keyType = keyType;
    }

    public final int getAlgoId() {
      return this.algoId;
    }

    public final KeyType getType() {
      return this.keyType;
    }
  }

  /**
   * Entries come in _1/_2 pairs, except ECC_521_1, which has no second entry. The meaning of the
   * size depends on the type. DES entries hold 16 or 24. RSA entries hold the key bits divided by
   * 8. AES and ECC entries hold the same number as in their names.
   */
  public enum KeyValue {
    DES3_2KEY_1(KeyType.DES, 16, 1),
    DES3_2KEY_2(KeyType.DES, 16, 2),
    DES3_3KEY_1(KeyType.DES, 24, 1),
    DES3_3KEY_2(KeyType.DES, 24, 2),
    AES_128_1(KeyType.AES, 128, 1),
    AES_128_2(KeyType.AES, 128, 2),
    AES_192_1(KeyType.AES, 192, 1),
    AES_192_2(KeyType.AES, 192, 2),
    AES_256_1(KeyType.AES, 256, 1),
    AES_256_2(KeyType.AES, 256, 2),
    RSA_512_1(KeyType.RSA, 64, 1),
    RSA_512_2(KeyType.RSA, 64, 2),
    RSA_1024_1(KeyType.RSA, 128, 1),
    RSA_1024_2(KeyType.RSA, 128, 2),
    RSA_1536_1(KeyType.RSA, 192, 1),
    RSA_1536_2(KeyType.RSA, 192, 2),
    RSA_2048_1(KeyType.RSA, 256, 1),
    RSA_2048_2(KeyType.RSA, 256, 2),
    ECC_192_1(KeyType.ECC, 192, 1),
    ECC_192_2(KeyType.ECC, 192, 2),
    ECC_224_1(KeyType.ECC, 224, 1),
    ECC_224_2(KeyType.ECC, 224, 2),
    ECC_256_1(KeyType.ECC, 256, 1),
    ECC_256_2(KeyType.ECC, 256, 2),
    ECC_384_1(KeyType.ECC, 384, 1),
    ECC_384_2(KeyType.ECC, 384, 2),
    ECC_521_1(KeyType.ECC, 521, 1);

    public KeyType type;
    public KeyIndex keyIndex;
    public int size;
    public int idx;

    KeyValue(KeyType type, int size, int idx) {
      this.type = type;
      this.size = size;
      this.idx = idx;
      // Only idx 1 maps to IDX_0; 2 and any other value map to IDX_1. For example, AES_128_2 gets
      // IDX_1, and getIndex() still returns the raw 2.
      this.keyIndex = (idx == 1) ? KeyIndex.IDX_0 : KeyIndex.IDX_1;
    }

    public final KeyType getKeyType() {
      return this.type;
    }

    public final KeyIndex getKeyIndex() {
      return this.keyIndex;
    }

    public final int getSize() {
      return this.size;
    }

    public final int getIndex() {
      return this.idx;
    }
  }

  // Certificate types
  public enum CertificateType {
    CVCA,
    DV,
    TIME_SOURCE,
    IS
  }

  // Active authentication key component tags
  public enum AaCom {
    /**
     * Tag values for key components. PRIME_P through COFACTOR use the same numbers as the matching
     * CaEcdhCom P2 values, for example 0x04 for GENERATOR in both.
     */
    EXPONENT(0xA0),
    MODULUS(0xA1),
    P(0xA4),
    Q(0xA5),
    PQ(0xA6),
    DP1(0xA7),
    DQ1(0xA8),
    PRIME_P(0x01),
    GENERATOR(0x04),
    ORDER(0x05),
    A(0x06),
    B(0x07),
    COFACTOR(0x08);

    public int tagValue;

    AaCom(int tagValue) {
      this.tagValue = tagValue;
    }

    public final int getTag() {
      return tagValue;
    }
  }

  // Chip authentication DH key component P2 values
  public enum CaDhCom {
    /**
     * P2 selectors for DH components. These are a subset of the CaEcdhCom values with identical
     * numbers, and KEY_NAME is 0x20 as in every P2 enum here.
     */
    PRIME_P(0x01),
    PRIVATE_EXP(0x02),
    GENERATOR(0x04),
    ORDER(0x05),
    KEY_NAME(0x20);

    public int p2;

    CaDhCom(int p2) {
      this.p2 = p2;
    }

    public final int getP2() {
      return this.p2;
    }
  }

  // Chip authentication ECDH key component P2 values
  public enum CaEcdhCom {
    /**
     * Extends the CaDhCom set with PARAM_A, PARAM_B and COFACTOR (0x06 to 0x08). Code that handles
     * both DH and ECDH can therefore share the common P2 numbers.
     */
    PRIME_P(0x01),
    PRIVATE_EXP(0x02),
    GENERATOR(0x04),
    ORDER(0x05),
    PARAM_A(0x06),
    PARAM_B(0x07),
    COFACTOR(0x08),
    KEY_NAME(0x20);

    public int p2;

    CaEcdhCom(int p2) {
      this.p2 = p2;
    }

    public final int getP2() {
      return this.p2;
    }
  }

  // EAC RSA key component P2 values
  public enum EacRsaCom {
    /**
     * EXPIRATION_DATE, OID, ROLE_ID and KEY_NAME have the same P2 values here as in EacEccCom.
     * Only the key material values (0x81 and up) differ in meaning between the two enums.
     */
    PUB_MODULUS(0x81),
    PUB_EXPONENT(0x82),
    EXPIRATION_DATE(0x24),
    OID(0x06),
    ROLE_ID(0x4C),
    KEY_NAME(0x20);

    public int p2;

    EacRsaCom(int p2) {
      this.p2 = p2;
    }

    public final int getP2() {
      return this.p2;
    }
  }

  // EAC ECC key component P2 values
  public enum EacEccCom {
    /**
     * The curve and point components take consecutive P2 values from 0x81 to 0x87. These overlap
     * the RSA modulus and exponent values at 0x81 and 0x82, so the key type must be known before a
     * P2 can be read back.
     */
    P(0x81),
    A(0x82),
    B(0x83),
    GENERATOR(0x84),
    ORDER(0x85),
    POINT(0x86),
    COFACTOR(0x87),
    EXPIRATION_DATE(0x24),
    OID(0x06),
    ROLE_ID(0x4C),
    KEY_NAME(0x20);

    public int p2;

    EacEccCom(int p2) {
      this.p2 = p2;
    }

    public final int getP2() {
      return this.p2;
    }
  }

  /**
   * Not referenced by any other member of this class.
   */
  public enum RsaPadding {
    NONE,
    PKCS,
    PKCS_PSS
  }

  // Crypto algorithms OID definitions
  public enum Oid {

    // ePass (e-Passport specific)
    EPASS_CHA_FORMAT(
        ByteArrays.fromHexString("04 00 7F 00 07 03 01 02 01"), null, AppletMode.E_PASSPORT),
    EPASS_ECDSA_SHA1(
        ByteArrays.fromHexString("04 00 7F 00 07 02 02 02 02 01"),
        AlgoId.SHA1,
        AppletMode.E_PASSPORT),
    EPASS_ECDSA_SHA224(
        ByteArrays.fromHexString("04 00 7F 00 07 02 02 02 02 02"),
        AlgoId.SHA224,
        AppletMode.E_PASSPORT),
    EPASS_ECDSA_SHA256(
        ByteArrays.fromHexString("04 00 7F 00 07 02 02 02 02 03"),
        AlgoId.SHA256,
        AppletMode.E_PASSPORT),
    EPASS_ECDSA_SHA384(
        ByteArrays.fromHexString("04 00 7F 00 07 02 02 02 02 04"),
        AlgoId.SHA384,
        AppletMode.E_PASSPORT),
    EPASS_PKCS_SHA1(
        ByteArrays.fromHexString("04 00 7F 00 07 02 02 02 01 01"),
        AlgoId.SHA1,
        AppletMode.E_PASSPORT),
    EPASS_PKCS_SHA256(
        ByteArrays.fromHexString("04 00 7F 00 07 02 02 02 01 02"),
        AlgoId.SHA256,
        AppletMode.E_PASSPORT),
    EPASS_PSS_SHA1(
        ByteArrays.fromHexString("04 00 7F 00 07 02 02 02 01 03"),
        AlgoId.SHA1,
        AppletMode.E_PASSPORT),
    EPASS_PSS_SHA256(
        ByteArrays.fromHexString("04 00 7F 00 07 02 02 02 01 04"),
        AlgoId.SHA256,
        AppletMode.E_PASSPORT),

    // DL (Drivers Licence specific)
    DL_CHA_FORMAT(
        ByteArrays.fromHexString("28 81 8C 5D 03 03 01 "),
        null,
        AppletMode.DRIVERS_LICENSE),
    /**
     * Each DL entry has the same AlgoId hash as the ePass entry of the same suffix, so a hash
     * lookup gives the same result in either AppletMode.
     */
    DL_ECDSA_SHA1(
        ByteArrays.fromHexString("28 81 8C 5D 03 01 1E"),
        AlgoId.SHA1,
        AppletMode.DRIVERS_LICENSE),
    DL_ECDSA_SHA224(
        ByteArrays.fromHexString("28 81 8C 5D 03 01 1F"),
        AlgoId.SHA224,
        AppletMode.DRIVERS_LICENSE),
    DL_ECDSA_SHA256(
        ByteArrays.fromHexString("28 81 8C 5D 03 01 20"),
        AlgoId.SHA256,
        AppletMode.DRIVERS_LICENSE),
    DL_ECDSA_SHA384(
        ByteArrays.fromHexString("28 81 8C 5D 03 01 21"),
        AlgoId.SHA384,
        AppletMode.DRIVERS_LICENSE),
    DL_PKCS_SHA1(
        ByteArrays.fromHexString("28 81 8C 5D 03 01 14"),
        AlgoId.SHA1,
        AppletMode.DRIVERS_LICENSE),
    DL_PKCS_SHA256(
        ByteArrays.fromHexString("28 81 8C 5D 03 01 15"),
        AlgoId.SHA256,
        AppletMode.DRIVERS_LICENSE),
    DL_PSS_SHA1(
        ByteArrays.fromHexString("28 81 8C 5D 03 01 16"),
        AlgoId.SHA1,
        AppletMode.DRIVERS_LICENSE),
    DL_PSS_SHA256(
        ByteArrays.fromHexString("28 81 8C 5D 03 01 17"),
        AlgoId.SHA256,
        AppletMode.DRIVERS_LICENSE);

    /**
     * Each id array is built once, at class initialisation, from hex text by
     * ByteArrays.fromHexString.
     */
    public byte[] id;
    public AlgoId hash;
    public AppletMode mode;

    Oid(byte[] id, AlgoId hash, AppletMode mode) {
      this.id = id;
      this.hash = hash;
      this.mode = mode;
    }

    /**
     * Returns the stored array itself and does not copy it, so writing into the result alters the
     * constant for all later callers.
     */
    public final byte[] getKeyId() {
      return this.id;
    }

    /**
     * Returns null for EPASS_CHA_FORMAT and DL_CHA_FORMAT, which carry no hash. Check for null
     * before calling methods on the result.
     */
    public final AlgoId getHashAlgo() {
      return this.hash;
    }

    public final AppletMode getAppletMode() {
      return this.mode;
    }
  }

  /**
   * Splits the Oid entries into two families. Callers can filter Oid.values() by getAppletMode()
   * to keep one family.
   */
  public enum AppletMode {
    E_PASSPORT,
    DRIVERS_LICENSE
  }


  // Data Restore tags
  /** Document access keys */
  public static final int TAG_DOCUMENT_ACCESS_KEYS_INFO = 0xDF63;
  /** Applet EEPROM data */
  public static final int TAG_EEPROM = 0xDF64;
  /** Lds restore data */
  public static final int TAG_LDS_VERSION = 0xDF65;
  /** Applet restore data */
  public static final int TAG_APPLET_VERSION = 0xDF66;


  // DG1 offsets
  public enum Dg1Format {
    /**
     * Start offsets of three fields within a DG1 record for each format. The lengths are shared by
     * all formats, so field ends follow from offset plus length. For DG1_77BYTES the id covers
     * bytes 41 to 50 and the birthday covers 54 to 60.
     */
    DG1_77BYTES(41, 54, 62),
    DG1_93BYTES(49, 62, 70),
    DG1_95BYTES(10, 35, 43);

    public int idOffset;
    public int bdayOffset;
    public int expDateOff;

    Dg1Format(int idOffset, int bdayOffset, int expDateOff) {
      this.idOffset = idOffset;
      this.bdayOffset = bdayOffset;
      this.expDateOff = expDateOff;
    }

    /**
     * The length getters are static because the lengths do not depend on the format: 10 for the id
     * and 7 each for the birthday and the expiry date. For example, with DG1_95BYTES the expiry
     * date occupies bytes 43 to 49.
     */
    public static int getIdLen() {
      return 10;
    }

    public final int getIdOffset() {
      return idOffset;
    }

    public static int getBdayLen() {
      return 7;
    }

    public final int getBdayOffset() {
      return bdayOffset;
    }

    public static int getExpiryDateLen() {
      return 7;
    }

    public final int getExpiryDateOff() {
      return expDateOff;
    }
  }
}
