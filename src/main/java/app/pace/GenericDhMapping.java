/*
 * Generic Diffie-Hellman mapping over a fixed MODP group. The constructor picks one of three
 * groups from the parameter name, mapGenerator derives a new generator from that group, and
 * generatePublicKey plus computeSharedSecret run a DH exchange through the shared PaceCrypto
 * context. generatePublicKey must run before computeSharedSecret, because it sets the keyPair the
 * latter reads.
 */
package app.pace;

import app.smartcard.terminal.CardException2;
import app.card.file.CardUtils;
import app.crypto.util.KeyParamUtil;
import app.crypto.util.PublicKeyCodec;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.DHParameterSpec;

import org.bouncycastle.crypto.params.DHParameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements KeyAgreement "generic MODP" mapping
 */
public class GenericDhMapping extends KeyAgreementMapping {
    public static final Logger logger = LoggerFactory.getLogger(GenericDhMapping.class);
    public DHParameterSpec domainParams;

    public GenericDhMapping(PaceCrypto paceCrypt) throws CardException2 {
        super(paceCrypt);

        logger.debug("DH Domain Parameters: " + params.getCurveName() + " bits");
        DHParameters dhDomainParams;
        // Only the three names below are accepted. Any other name throws CardException2, so a
        // constructed instance always has domainParams set.
        switch (params.getCurveName()) {
            case "1024_160":
                dhDomainParams = CardUtils.getDhGroupOne();
                break;
            case "2048_224":
                dhDomainParams = CardUtils.getDhGroupTwo();
                break;
            case "2048_256":
                dhDomainParams = CardUtils.getDhGroupThree();
                break;
            default:
                throw new CardException2("Unsupported domain parameters for generic DH mapping: " + params.getCurveName());
        }
        domainParams = KeyParamUtil.toDhParameterSpec(dhDomainParams);
    }

    @Override
    public final AlgorithmParameterSpec mapGenerator(byte[] bytStartKey, byte[] bytEncryptedNonce) {
        // Both arrays are read as unsigned big-endian integers, and the new generator is
        // g^startKey · encryptedNonce mod p. For example, with p = 23, g = 5, startKey 2 and
        // encryptedNonce 3: 5^2 = 25 ≡ 2, then 2 · 3 = 6.
        BigInteger enc = new BigInteger(1, bytEncryptedNonce);
        BigInteger gen = domainParams.getG();
        BigInteger pkey = gen.modPow(new BigInteger(1, bytStartKey), domainParams.getP());
        BigInteger newGen = pkey.multiply(enc).mod(domainParams.getP());
        // initialize the domain parameters using 'g~' instead of 'g'
        return new DHParameterSpec(domainParams.getP(), newGen, domainParams.getL());
    }

    @Override
    public final byte[] generatePublicKey() throws NoSuchAlgorithmException {
        // Overwrites keyPair and nonce, so a second call replaces the private key that
        // computeSharedSecret will use.
        keyPair = context.generateKeyPair(domainParams);
        nonce = PublicKeyCodec.encodePublicKey(keyPair.getPublic());
        return nonce;
    }

    @Override
    public final byte[] computeSharedSecret(byte[] iccPublicKeyEncoded) throws NoSuchAlgorithmException {
        // The peer's encoded key is decoded against the same domainParams the local key pair was
        // generated over.
        PublicKey bobPublicKey = PublicKeyCodec.decodePublicKey(iccPublicKeyEncoded, domainParams);
        return context.keyAgreement(keyPair.getPrivate(), bobPublicKey);
    }
}
