package com.dramevik.mdw.file;

import com.dramevik.mdw.security.KeyAlgorithm.AlgorithmFamily;

/**
 * Definition of SDO type (Security DO)
 */
public enum SdoType {
    PIN((short) 0xBF81, (short) 0x7F41),
    BIO((short) 0xBF82, (short) 0x7F50),
    DES_KEY((short) 0xBF8A, (short)0xA2),
    AES_KEY((short) 0xBF8B, (short) 0xA2),
    PRIVATE_RSA_KEY((short) 0xBF90, (short) 0x7F48),
    PUBLIC_RSA_KEY((short) 0xBFA0, (short) 0x7F49),
    DH((short) 0xBFA1, (short) 0xA3),
    PRIVATE_ECC_KEY((short) 0xBF92, (short) 0x7F48),
    PUBLIC_ECC_KEY((short) 0xBFA2, (short) 0x7F49),
    SE((short) 0xBFFB, (short) 0x7B);

    public static final byte DOCPTAG = (byte)0xA0;
    public final short rootTAG;
    public final short doupTAG;

    /**
     *  Determine the tag value of the SdoType
     *  @param rootTAG : Main Security Object tag value
     *  @param doupTAG : Related internal object tag value
     */
    SdoType(short rootTAG, short doupTAG) {
        this.rootTAG = rootTAG;
        this.doupTAG = doupTAG;
    }

    /**
     * @param algoFamily kind of SDO depending of keyAlgorithm used
     *
     * @return SdoType matching provided algoFamily
     */
    public static SdoType fromKeyAlgorithm(AlgorithmFamily algoFamily) {
        if (algoFamily.equals(AlgorithmFamily.RSA)) {
            return PRIVATE_RSA_KEY;
        }
        if(algoFamily.equals(AlgorithmFamily.ECC)) {
            return PRIVATE_ECC_KEY;
        }
        if (algoFamily.equals(AlgorithmFamily.DES)) {
            return DES_KEY;
        }
        if (algoFamily.equals(AlgorithmFamily.AES)) {
            return AES_KEY;
        }
        if(algoFamily.equals(AlgorithmFamily.DH)) {
            return DH;
        }
        throw new IllegalArgumentException("Not a valid algorithm for SDO : " + algoFamily.name);
    }

    public final byte[] toTagBytes(byte objectId){
        return new byte[]{(byte)(rootTAG >> 8), (byte)rootTAG, objectId};
    }

}
