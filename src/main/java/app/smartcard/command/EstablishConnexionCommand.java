/*
 * Performs an ephemeral ECDH exchange on the secp384r1 curve and derives a session key from it.
 * parseJson decodes the peer's Base64 public key against curveSpec. execute generates a fresh key
 * pair, agrees on a shared secret, derives a 32-byte AES key into the SessionContext and keeps its
 * own public key. result returns that key Base64-encoded. execute consumes and clears the peer
 * key, so each execute needs a successful parseJson first, and every failure records a ScStatus in
 * StatusHolder for result to report.
 */
package app.smartcard.command;

import android.content.Intent;

import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.EllipticCurve;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonValue;
import javax.json.stream.JsonGenerator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.card.file.CardUtils;
import app.crypto.util.Base64Util;
import app.crypto.util.PublicKeyCodec;
import app.smartcard.session.SmartCardOperations;
import com.dramevik.mw.service.ErrorCodes;
import sc.status.ScStatus;
import sc.status.StatusHolder;
import session.OutputFormat;
import session.SessionContext;

/**
 * "establishConnexion" command handler.
 */
public class EstablishConnexionCommand extends BaseCommand {

    public static final Logger logger = LoggerFactory.getLogger(EstablishConnexionCommand.class);

    /**
     * Domain parameters built once in the constructor and used both to decode the peer key and to
     * generate the local key pair.
     */
    public ECParameterSpec curveSpec;
    /**
     * Set by parseJson and cleared in the finally block of execute, so one parsed key serves a
     * single execute.
     */
    public PublicKey peerPublicKey;

    /**
     * Public half of the key pair made by the last successful execute; it is null after a failed
     * run, and result treats null as an error.
     */
    public PublicKey publicKey;

    @Override
    public boolean execute(final SessionContext context, final SmartCardOperations operations, final String password) {
        logger.debug("Execute");

        try {

            // Catches an execute with no successful parseJson before it, including a second
            // execute after the finally block has cleared the key.
            if (peerPublicKey == null) {
                logger.error("Invalid State: Null public key");
                StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_INPUT);
                return false;
            }
            // Cleared before the work starts, so a failure below cannot leave the previous run's
            // key for result to send.
            publicKey = null;

            // A new key pair for each run makes the exchange ephemeral. The agreement and the MACs
            // request the "BC" provider by name; if it is absent, NoSuchProviderException goes to
            // the catch below.
            final KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("EC");
            keyPairGenerator.initialize(curveSpec);
            final KeyPair keyPair = keyPairGenerator.generateKeyPair();
            final KeyAgreement ka = KeyAgreement.getInstance("ECDH", "BC");
            ka.init(keyPair.getPrivate());
            // The flag true marks this as the last phase, since two-party ECDH needs only one.
            ka.doPhase(peerPublicKey, true);

            final byte[] sharedSecret = ka.generateSecret();

            // Two HMAC-SHA256 steps derive the key. The first, keyed with the UTF-8 password,
            // condenses the shared secret into an intermediate key. The second, keyed with that
            // result, processes "WebConnector" followed by the byte 0x01. This matches the HKDF
            // extract-then-expand pattern with the password as salt and a single 32-byte output
            // block.
            final Mac mac1 = Mac.getInstance("HmacSHA256", "BC");
            mac1.init(new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "AES"));
            final SecretKeySpec key = new SecretKeySpec(mac1.doFinal(sharedSecret), "AES");
            final Mac mac2 = Mac.getInstance("HmacSHA256", "BC");
            mac2.init(key);
            final byte[] digest = mac2.doFinal(CardUtils.concat("WebConnector".getBytes(StandardCharsets.UTF_8), new byte[] {0x01}));
            // The 32-byte digest is stored on the session context as an AES key.
            context.secretKey = new SecretKeySpec(digest, "AES");

            // Set last, so it is non-null only when every step above has succeeded.
            publicKey = keyPair.getPublic();

            return true;

        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeyException | NoSuchProviderException e) {
            logger.error("An exception occurred", e);
            // A missing algorithm, curve or provider, and also an InvalidKeyException, are
            // reported as CRITICAL with ERROR_FEATURE_NOT_SUPPORTED rather than as bad input.
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.CRITICAL, ScStatus.Module.SOFT, ErrorCodes.ERROR_FEATURE_NOT_SUPPORTED);
            return false;
        } finally {
            // Runs on success and failure alike, so a peer key is never used twice.
            peerPublicKey = null;
        }
    }

    @Override
    public boolean parseJson(final JsonObject jso) {
        logger.debug("Parse");

        /* Action */
        if (!jso.containsKey("action") ||
                jso.get("action").getValueType() != JsonValue.ValueType.STRING ||
                !jso.getString("action").equalsIgnoreCase(name)) {
            logger.error("JSON Parsing: Wrong action");
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
            return false;
        }

        /* Data */
        if (!jso.containsKey("data") ||
                jso.get("data").getValueType() != JsonValue.ValueType.OBJECT) {
            // Unlike the other commands, this check does not reject an empty data object; {} still
            // fails at the publicKey check below.
            logger.error("JSON Parsing: Wrong data");
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
            return false;
        }

        /* data.publicKey */
        if (!jso.getJsonObject("data").containsKey("publicKey") ||
                jso.getJsonObject("data").get("publicKey").getValueType() != JsonValue.ValueType.STRING ||
                jso.getJsonObject("data").getString("publicKey").isEmpty()) {
            logger.error("JSON Parsing: Failed to parse publicKey in data");
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_COMMAND);
            return false;
        }

        try  {
            // An IllegalArgumentException from Base64 decoding or key decoding is mapped to
            // ERROR_INVALID_INPUT. A NoSuchAlgorithmException is mapped to a CRITICAL
            // unsupported-feature status.
            peerPublicKey = PublicKeyCodec.decodePublicKey(Base64Util.decode(jso.getJsonObject("data").getString("publicKey"), 0), curveSpec);

        } catch (NoSuchAlgorithmException e) {
            logger.error("An exception occurred", e);
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.CRITICAL, ScStatus.Module.SOFT, ErrorCodes.ERROR_FEATURE_NOT_SUPPORTED);
            return false;
        } catch (IllegalArgumentException e) {
            logger.error("An exception occurred", e);
            StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_INVALID_INPUT);
            return false;
        }
        return true;
    }

    @Override
    public String result(final boolean success, final OutputFormat format) {
        logger.debug("Result");

        if (success) {
            // A success flag that arrives without a key from execute is reported as
            // ERROR_BUILD_JSON instead of writing an empty field.
            if (publicKey == null) {
                logger.error("Invalid State: Null public key");
                StatusHolder.getInstance().status = new ScStatus(ScStatus.Severity.ERROR, ScStatus.Module.SOFT, ErrorCodes.ERROR_BUILD_JSON);
                return CardUtils.toErrorJson(StatusHolder.getInstance().status);
            }

            final StringWriter stringWriter = new StringWriter();
            final JsonGenerator jew = Json.createGenerator(stringWriter);

            // Reply shape: {"success":true,"data":{"publicKey":"<Base64>"}}. It carries the local
            // ephemeral public key, which the peer needs to compute the same shared secret.
            jew.writeStartObject()
                    .write("success", true)
                    .writeStartObject("data")
                    .write("publicKey", Base64Util.encode(PublicKeyCodec.encodePublicKey(publicKey), 0))
                    .writeEnd()
                    .writeEnd();

            jew.close();

            return stringWriter.toString();

        } else {
            return CardUtils.toErrorJson(StatusHolder.getInstance().status);
        }
    }

    public EstablishConnexionCommand() {
        super("EstablishConnexion", "android.intent.action.SC_LIB_ENCRYPT_MSG");
        // createCurveSpec is final, so this constructor call cannot reach an override in a
        // subclass.
        this.curveSpec = createCurveSpec();
    }

    @Override
    public boolean parseIntent(final Intent intent) {
        logger.debug("Parse");
        return false;
    }

    /**
     * Parameters of the secp384r1 curve, built by hand when the provider does not know the curve.
     */
    public final ECParameterSpec createCurveSpec() {
        try {
            // Prefers the provider's named-curve parameters. If "EC" or the curve name is unknown,
            // the catch builds the curve from the explicit constants below.
            AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
            parameters.init(new ECGenParameterSpec("secp384r1"));

            return parameters.getParameterSpec(ECParameterSpec.class);
        } catch (NoSuchAlgorithmException | InvalidParameterSpecException ex) {
            BigInteger p = new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFF0000000000000000FFFFFFFF", 16);
            BigInteger a = new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFF0000000000000000FFFFFFFC", 16);
            BigInteger b = new BigInteger("B3312FA7E23EE7E4988E056BE3F82D19181D9C6EFE8141120314088F5013875AC656398D8A2ED19D2A85C8EDD3EC2AEF", 16);

            // The fallback curve is defined over the prime field p with coefficients a and b; the
            // generator g, the order n and cofactor 1 complete the spec.
            EllipticCurve curve = new EllipticCurve(new ECFieldFp(p), a, b);

            BigInteger gx = new BigInteger("AA87CA22BE8B05378EB1C71EF320AD746E1D3B628BA79B9859F741E082542A385502F25DBF55296C3A545E3872760AB7", 16);
            BigInteger gy = new BigInteger("3617DE4A96262C6F5D9E98BF9292DC29F8F41DBD289A147CE9DA3113B5F0B8C00A60B1CE1D7E819D7A431D7C90EA0E5F", 16);

            ECPoint g = new ECPoint(gx, gy);
            BigInteger n = new BigInteger("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFC7634D81F4372DDF581A0DB248B0A77AECEC196ACCC52973", 16);
            int h = 1;
            return new ECParameterSpec(curve, g, n, h);
        }
    }
}
