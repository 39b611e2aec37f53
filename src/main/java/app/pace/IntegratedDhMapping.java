/*
 * Integrated Diffie-Hellman mapping. The constructor picks one of three fixed MODP groups by name,
 * and mapGenerator turns the pseudo-random value from NonceMapping.pseudoRandomFunction into a new
 * generator of that group. Key generation is inherited from NonceMapping and only draws the nonce
 * that pseudoRandomFunction uses as its key, so generatePublicKey must run before mapGenerator.
 */
package app.pace;

import app.smartcard.terminal.CardException2;
import app.card.file.CardUtils;
import app.crypto.keyspec.DhParamsWithLength;
import app.crypto.util.KeyParamUtil;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.spec.DHParameterSpec;

import org.bouncycastle.crypto.params.DHParameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements Integrated DH Mapping
 */
public class IntegratedDhMapping extends NonceMapping {

    public static final Logger logger = LoggerFactory.getLogger(IntegratedDhMapping.class);

    public DHParameterSpec dhParams;

    public IntegratedDhMapping(PaceCrypto paceCtx) throws CardException2 {
        super(paceCtx);

        logger.debug("DH Domain Parameters: " + params.getCurveName() + " bits");
        DHParameters dhDomainParams;
        // Names other than these three throw CardException2, so dhParams is always set once
        // construction succeeds.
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
                throw new CardException2("Unsupported domain parameters for integrated DH mapping: " + params.getCurveName());
        }

        dhParams = KeyParamUtil.toDhParameterSpec(dhDomainParams);
    }

    @Override
    public final AlgorithmParameterSpec mapGenerator(byte[] bytStartKey, byte[] bytEncryptedNonce)
            throws CardException2, NoSuchAlgorithmException {
        BigInteger modulo = dhParams.getP();
        // Ensure that DHparam g is a suitable generator with order
        // q with g^q = 1
        BigInteger q = dhParams instanceof DhParamsWithLength ?
                ((DhParamsWithLength) dhParams).privateValueLength :
                BigInteger.ONE;
        // When dhParams is a DhParamsWithLength, its privateValueLength serves as q, and raising h
        // to (p−1)/q moves it into the subgroup of order q. For example, p = 23 and q = 11 give i
        // = 2, and h = 5 yields g = 25 mod 23 = 2.
        BigInteger i = modulo.subtract(BigInteger.ONE).divide(q);
        BigInteger h = pseudoRandomFunction(bytStartKey, modulo);
        BigInteger g = h.modPow(i, modulo);

        // A result of 1 cannot serve as a generator, so it is rejected with CardException2 instead
        // of being returned.
        if (g.equals(BigInteger.ONE)) // g = 1
            throw new CardException2("Invalid DH ephemeral new generator - g = 1");

        return new DHParameterSpec(modulo, g, dhParams.getL());
    }
}
