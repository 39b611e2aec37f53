/*
 * Maps signing and cipher choices to one-byte algorithm identifiers; each constant keeps its byte
 * in id, which SecurityEnvironment writes into the mechanism-reference TLV. forSignature chooses
 * by mechanism, key type, padding, hash and whether the card hashes, and forCipher chooses by key
 * family and padding. Both throw DataException for any combination they do not map. Some constants
 * are reached from more than one path, e.g. RSA_PKCS1_PSS_SHA256 serves both internal
 * authentication and data signature.
 */
package com.dramevik.mdw.algorithm;

import com.dramevik.mdw.exception.DataException;
import com.dramevik.mdw.security.KeyAlgorithm;
import com.dramevik.mdw.security.SignatureScheme;

public enum SignatureAlgorithm {

    RSA_PKCS_V1_5_OVER_HASH(new byte[]{0x02}),
    ECDSA_OVER_HASH(new byte[]{0x04}),

    // Digital signature (PKCS#1 v1.5, ECDSA)
    RSA_PKCS1_V1_5_SHA1( new byte[]{0x12}),
    RSA_PKCS1_V1_5_SHA224( new byte[]{0x32}),
    RSA_PKCS1_V1_5_SHA256( new byte[]{0x42}),
    RSA_PKCS1_V1_5_SHA384( new byte[]{0x52}),
    RSA_PKCS1_V1_5_SHA512( new byte[]{0x62}),
    RSA_PKCS1_PSS_SHA1( new byte[]{0x13}),
    RSA_PKCS1_PSS_SHA224( new byte[]{0x33}),
    RSA_PKCS1_PSS_SHA256( new byte[]{0x43}),
    RSA_PKCS1_PSS_SHA384( new byte[]{0x53}),
    RSA_PKCS1_PSS_SHA512( new byte[]{0x63}),

    ECDSA_SHA1( new byte[]{0x14}),
    ECDSA_SHA1_ONCARD( new byte[]{0x15}),
    ECDSA_SHA224( new byte[]{0x34}),
    ECDSA_SHA256( new byte[]{0x44}),
    ECDSA_SHA256_ONCARD( new byte[]{0x45}),
    ECDSA_SHA384( new byte[]{0x54}),
    ECDSA_SHA384_ONCARD( new byte[]{0x55}),
    ECDSA_SHA512( new byte[]{0x64}),

    // Data encryption
    RSA_PKCS_V1_5( new byte[]{0x1A}),
    RSA_PKCS_OEAP( new byte[]{0x1B}),

    // Key agreement
    KEY_AGREEMENT_ECDH( new byte[]{0x0B});

    /**
     * One-byte identifier, read directly by same-package code such as SecurityEnvironment.
     */
    final byte[] id;

    SignatureAlgorithm(byte[] id) {
        this.id = id;
    }

    /**
     * Walks nested equals checks and returns on the first match. Only INTERNAL_AUTHENTICATION and
     * DATA_SIGNATURE have branches, so any other mechanism reaches the throw. hashesOnCard is
     * never read for RSA keys, and padding is never read for ECDSA keys.
     */
    public static SignatureAlgorithm forSignature(CryptoMechanism mechanism, SignatureScheme.KeyType keyType, SignatureScheme.HashAlgorithm  hash, SignatureScheme.PaddingScheme padding, boolean hashesOnCard) throws DataException {

        if(mechanism.equals(CryptoMechanism.INTERNAL_AUTHENTICATION)) {

            if (keyType.equals(SignatureScheme.KeyType.RSA)) {
                // Internal authentication with RSA: any padding other than PSS returns the
                // over-hash constant whatever the hash, so RSA_PKCS1 with SHA512 still yields
                // RSA_PKCS_V1_5_OVER_HASH.
                if (!padding.equals(SignatureScheme.PaddingScheme.PSS)) {
                    return SignatureAlgorithm.RSA_PKCS_V1_5_OVER_HASH;
                }
                // With PSS, SHA1 through SHA512 map one to one to the PSS constants; any other
                // hash falls through to the exception.
                if (hash.equals(SignatureScheme.HashAlgorithm.SHA1)) {
                    return SignatureAlgorithm.RSA_PKCS1_PSS_SHA1;
                }
                if (hash.equals(SignatureScheme.HashAlgorithm.SHA224)) {
                    return SignatureAlgorithm.RSA_PKCS1_PSS_SHA224;
                }
                if (hash.equals(SignatureScheme.HashAlgorithm.SHA256)) {
                    return SignatureAlgorithm.RSA_PKCS1_PSS_SHA256;
                }
                if (hash.equals(SignatureScheme.HashAlgorithm.SHA384)) {
                    return SignatureAlgorithm.RSA_PKCS1_PSS_SHA384;
                }
                if (hash.equals(SignatureScheme.HashAlgorithm.SHA512)) {
                    return SignatureAlgorithm.RSA_PKCS1_PSS_SHA512;
                }
            }
            else if (keyType.equals(SignatureScheme.KeyType.ECDSA)) {
                // Internal authentication with ECDSA: when the card does not hash, ECDSA_OVER_HASH
                // is returned for any hash. Otherwise only SHA1, SHA256 and SHA384 have on-card
                // constants, so SHA224 with hashesOnCard true throws.
                if (!hashesOnCard) {
                    return SignatureAlgorithm.ECDSA_OVER_HASH;
                }
                if (hash.equals(SignatureScheme.HashAlgorithm.SHA1)) {
                    return SignatureAlgorithm.ECDSA_SHA1_ONCARD;
                }
                if (hash.equals(SignatureScheme.HashAlgorithm.SHA256)) {
                    return SignatureAlgorithm.ECDSA_SHA256_ONCARD;
                }
                if (hash.equals(SignatureScheme.HashAlgorithm.SHA384)) {
                    return SignatureAlgorithm.ECDSA_SHA384_ONCARD;
                }
            }
        }
        else if(mechanism.equals(CryptoMechanism.DATA_SIGNATURE)) {

            // Data signature with RSA: PSS picks the PSS constant for the hash; any other padding,
            // e.g. RSA_OAEP with SHA256, gets the V1_5 constant, here RSA_PKCS1_V1_5_SHA256.
            if(keyType.equals(SignatureScheme.KeyType.RSA)) {

                if(padding.equals(SignatureScheme.PaddingScheme.PSS)) {
                    if (hash.equals(SignatureScheme.HashAlgorithm.SHA1)) {
                        return SignatureAlgorithm.RSA_PKCS1_PSS_SHA1;
                    }
                    if (hash.equals(SignatureScheme.HashAlgorithm.SHA224)) {
                        return SignatureAlgorithm.RSA_PKCS1_PSS_SHA224;
                    }
                    if (hash.equals(SignatureScheme.HashAlgorithm.SHA256)) {
                        return SignatureAlgorithm.RSA_PKCS1_PSS_SHA256;
                    }
                    if (hash.equals(SignatureScheme.HashAlgorithm.SHA384)) {
                        return SignatureAlgorithm.RSA_PKCS1_PSS_SHA384;
                    }
                    if (hash.equals(SignatureScheme.HashAlgorithm.SHA512)) {
                        return SignatureAlgorithm.RSA_PKCS1_PSS_SHA512;
                    }
                }
                else {
                    if (hash.equals(SignatureScheme.HashAlgorithm.SHA1)) {
                        return SignatureAlgorithm.RSA_PKCS1_V1_5_SHA1;
                    }
                    if (hash.equals(SignatureScheme.HashAlgorithm.SHA224)) {
                        return SignatureAlgorithm.RSA_PKCS1_V1_5_SHA224;
                    }
                    if (hash.equals(SignatureScheme.HashAlgorithm.SHA256)) {
                        return SignatureAlgorithm.RSA_PKCS1_V1_5_SHA256;
                    }
                    if (hash.equals(SignatureScheme.HashAlgorithm.SHA384)) {
                        return SignatureAlgorithm.RSA_PKCS1_V1_5_SHA384;
                    }
                    if (hash.equals(SignatureScheme.HashAlgorithm.SHA512)) {
                        return SignatureAlgorithm.RSA_PKCS1_V1_5_SHA512;
                    }
                }
            }
            else if(keyType.equals(SignatureScheme.KeyType.ECDSA)) {

                boolean isSha1 = hash.equals(SignatureScheme.HashAlgorithm.SHA1);

                // Data signature with ECDSA: on-card hashing maps only SHA1, SHA256 and SHA384, as
                // for internal authentication. Off-card, all five hashes map, so SHA224 gives
                // ECDSA_SHA224 with hashesOnCard false but throws with true.
                if(hashesOnCard)
                {
                    if(isSha1)
                    {
                        return SignatureAlgorithm.ECDSA_SHA1_ONCARD;
                    }
                    if (hash.equals(SignatureScheme.HashAlgorithm.SHA256)) {
                        return SignatureAlgorithm.ECDSA_SHA256_ONCARD;
                    }
                    if (hash.equals(SignatureScheme.HashAlgorithm.SHA384)) {
                        return SignatureAlgorithm.ECDSA_SHA384_ONCARD;
                    }
                }
                else {

                    if(isSha1)
                    {
                        return SignatureAlgorithm.ECDSA_SHA1;
                    }
                    if (hash.equals(SignatureScheme.HashAlgorithm.SHA224)) {
                        return SignatureAlgorithm.ECDSA_SHA224;
                    }
                    if (hash.equals(SignatureScheme.HashAlgorithm.SHA256)) {
                        return SignatureAlgorithm.ECDSA_SHA256;
                    }
                    if (hash.equals(SignatureScheme.HashAlgorithm.SHA384)) {
                        return SignatureAlgorithm.ECDSA_SHA384;
                    }
                    if (hash.equals(SignatureScheme.HashAlgorithm.SHA512)) {
                        return SignatureAlgorithm.ECDSA_SHA512;
                    }
                }
            }
        }

        // Every unmapped combination ends here. The message names key type, hash, padding and the
        // on-card flag, but not the mechanism.
        throw new DataException("Unsupported algorithm. Sign: "+ keyType.name() + " - Hash: " +  hash.algorithmName + " - Pad: " + padding.name + " - Hashing on card: " + hashesOnCard);
    }

    /**
     * RSA takes its identifier from padding, where only RSA_PKCS1 and RSA_OAEP are mapped; ECC
     * always returns KEY_AGREEMENT_ECDH without reading padding; any other family throws.
     */
    public static SignatureAlgorithm forCipher(KeyAlgorithm.AlgorithmFamily keyAlgorithm, SignatureScheme.PaddingScheme padding) throws DataException {

        if(keyAlgorithm.equals(KeyAlgorithm.AlgorithmFamily.RSA)) {

            if(padding.equals(SignatureScheme.PaddingScheme.RSA_PKCS1))
            {
                return SignatureAlgorithm.RSA_PKCS_V1_5;
            }
            if(padding.equals(SignatureScheme.PaddingScheme.RSA_OAEP))
            {
                return SignatureAlgorithm.RSA_PKCS_OEAP;
            }
        }
        else if(keyAlgorithm.equals(KeyAlgorithm.AlgorithmFamily.ECC)) {
            return SignatureAlgorithm.KEY_AGREEMENT_ECDH;
        }

        throw new DataException("Unsupported algorithm. Cipher:"+ keyAlgorithm.name() + " - Pad: " +  padding.name);
    }
}
