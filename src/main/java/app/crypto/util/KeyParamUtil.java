package app.crypto.util;

import java.math.BigInteger;
import java.security.Provider;
import java.security.Security;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.EllipticCurve;

import javax.crypto.spec.DHParameterSpec;

import org.bouncycastle.crypto.params.DHParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.crypto.keyspec.DhParamsWithLength;
import app.smartcard.terminal.TerminalFactoryProvider;

public class KeyParamUtil {
    public static final Logger LOG = LoggerFactory.getLogger(KeyParamUtil.class);
    /**
     * Set at the end of registerProviders; while it is true, later calls skip all logging and
     * provider changes.
     */
    public static boolean providersRegistered = false;

    public static ECPoint toBcPoint(java.security.spec.ECPoint point, ECParameterSpec params) {
        // p comes from EcUtils.getFieldPrime; the curve is always built as an Fp curve from the
        // spec's a, b, order and cofactor.
        BigInteger p = EcUtils.getFieldPrime(params);
        EllipticCurve curve = params.getCurve();

        int h = params.getCofactor();
        BigInteger n = params.getOrder();

        BigInteger a = curve.getA();
        BigInteger b = curve.getB();
        org.bouncycastle.math.ec.ECCurve.Fp bcCurve =
                new org.bouncycastle.math.ec.ECCurve.Fp(p, a, b, n, BigInteger.valueOf(h));

        org.bouncycastle.math.ec.ECPoint pt =
                bcCurve.createPoint(point.getAffineX(), point.getAffineY());
        // A point that does not satisfy the curve equation is rejected with IllegalStateException
        // instead of being returned.
        if (!pt.isValid()) {
            throw new IllegalStateException("ECPoint is not a valid point");
        }
        return pt;
    }

    public static ECDomainParameters toDomainParameters(ECParameterSpec params) {
        BigInteger p = EcUtils.getFieldPrime(params);
        EllipticCurve curve = params.getCurve();

        int h = params.getCofactor();
        BigInteger n = params.getOrder();

        BigInteger a = curve.getA();
        BigInteger b = curve.getB();
        org.bouncycastle.math.ec.ECCurve.Fp bcCurve =
                new org.bouncycastle.math.ec.ECCurve.Fp(p, a, b, n, BigInteger.valueOf(h));

        // The generator goes through toBcPoint, which builds its own curve from the same
        // parameters, so g is validated as well.
        org.bouncycastle.math.ec.ECPoint g = toBcPoint(params.getGenerator(), params);
        BigInteger n2 = params.getOrder();
        BigInteger h2 = BigInteger.valueOf(params.getCofactor());
        // EllipticCurve.getSeed returns null when the spec carries no seed, and that null is
        // passed on as is.
        byte[] seed = params.getCurve().getSeed();

        return new ECDomainParameters(bcCurve, g, n2, h2, seed);
    }

    public static java.security.spec.ECPoint toJcaPoint(org.bouncycastle.math.ec.ECPoint point) {
        // Normalizing puts the point into affine form, which the affine coordinate getters need.
        org.bouncycastle.math.ec.ECPoint pt = point.normalize();
        if (!pt.isValid()) {
            throw new IllegalStateException("ECPoint is not a valid point");
        }
        return new java.security.spec.ECPoint(pt.getAffineXCoord().toBigInteger(),
                pt.getAffineYCoord().toBigInteger());
    }

    public static DHParameterSpec toDhParameterSpec(DHParameters params) {
        BigInteger p = params.getP();
        BigInteger g = params.getG();
        BigInteger q = params.getQ();
        int l = params.getL();
        // Without q, the private-value length l is kept in a plain DHParameterSpec. With q,
        // DhParamsWithLength carries q instead, and l is not passed on.
        if (q == null) {
            return new DHParameterSpec(p, g, l);
        }
        return new DhParamsWithLength(p, g, q);
    }

    public static ECPublicKeyParameters toPublicKeyParameters(ECPublicKey key) {
        ECParameterSpec ecParams = key.getParams();
        ECPoint ecPoint = toBcPoint(key.getW(), ecParams);
        ECPublicKeyParameters publicKeyParameters = new ECPublicKeyParameters(ecPoint,
                toDomainParameters(ecParams));

        return publicKeyParameters;
    }

    //checks if no providers are registered yet
    public static void registerProviders() {
        if(!providersRegistered) {
            LOG.debug("List of JCA/JCE Providers:");
            for(Provider vProvider : Security.getProviders()) {
                LOG.debug("Provider: " + vProvider.getName() + " - " + vProvider.getInfo() + " - " + Double.toString(vProvider.getVersion()) );
            }

            // BC absent is added. BC present on Windows or macOS is left in place. BC present
            // elsewhere is removed and replaced by a new BouncyCastleProvider instance.
            // addProvider appends at the lowest preference.
            if ( Security.getProvider("BC") == null) {
                LOG.info("BouncyCastle Security Provider is initialized");
                BouncyCastleProvider vBouncy = new BouncyCastleProvider();
                Security.addProvider(vBouncy);
            }
            else if (TerminalFactoryProvider.IS_WINDOWS || TerminalFactoryProvider.IS_MAC){
                LOG.info(Security.getProvider("BC").getInfo() + " is present");
            }
            else {
                LOG.info(Security.getProvider("BC").getInfo() + " is reset");
                Security.removeProvider("BC");
                BouncyCastleProvider vBouncy = new BouncyCastleProvider();
                Security.addProvider(vBouncy);
            }

            LOG.debug("New List of JCA/JCE Providers:");
            for(Provider vProvider : Security.getProviders()) {
                LOG.info("Provider: " + vProvider.getName() + " - " + vProvider.getInfo() + " - " + Double.toString(vProvider.getVersion()) );
            }
            providersRegistered = true;
        }
    }

}
