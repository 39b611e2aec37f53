/*
 * Maps one protocol OID string, taken from a ChipAuthenticationInfo, to the choices PaceCrypto
 * reads: cipher transformation, digest, agreement algorithm, key length, MAC and agreement type,
 * plus a curve or group name from the parameter id. The constructor accepts only the nineteen OIDs
 * listed in isValidOid, and every getter's switch covers exactly those nineteen. Their default
 * branches therefore throw only if the public oid field is changed later. In these tables the
 * second-to-last OID component picks the agreement and its type, and the last component picks the
 * symmetric suite.
 */
package app.pace;

import app.asn1.model.ChipAuthenticationInfo;
import app.pace.PasswordTypes.KeyAgreementType;

import java.security.InvalidParameterException;

public class PaceParameters {
    /**
     * Dotted OID string that every getter switches on; it has to remain one of the isValidOid
     * values or the getters throw InvalidParameterException.
     */
    public String oid;
    /**
     * Parameter id from ChipAuthenticationInfo, read only by getCurveName and never checked
     * against the OID.
     */
    public int curveId;

    public PaceParameters(ChipAuthenticationInfo info){
            // Validation runs before either field is set, so a rejected OID throws before any
            // state exists; the parameter id is not validated.
            if (!isValidOid(info.getProtocol().toString())) {
                throw new IllegalArgumentException("Invalid OID");
            }
            this.oid = info.getProtocol().toString();
            this.curveId = info.getParameterId().intValue();

    }

    /**
     * A last component of 1 selects DESede and 2 to 4 select AES, both CBC without padding, so
     * PaceCrypto.encrypt needs block-aligned input.
     */
    public String getCipherTransformation(){
        switch (oid) {
            case "0.4.0.127.0.7.2.2.4.1.1":
            case "0.4.0.127.0.7.2.2.4.3.1":
            case "0.4.0.127.0.7.2.2.4.2.1":
            case "0.4.0.127.0.7.2.2.4.4.1":
                return "DESede/CBC/NoPadding";
            case "0.4.0.127.0.7.2.2.4.1.2":
            case "0.4.0.127.0.7.2.2.4.1.3":
            case "0.4.0.127.0.7.2.2.4.1.4":
            case "0.4.0.127.0.7.2.2.4.3.2":
            case "0.4.0.127.0.7.2.2.4.3.3":
            case "0.4.0.127.0.7.2.2.4.3.4":
            case "0.4.0.127.0.7.2.2.4.2.2":
            case "0.4.0.127.0.7.2.2.4.2.3":
            case "0.4.0.127.0.7.2.2.4.2.4":
            case "0.4.0.127.0.7.2.2.4.4.2":
            case "0.4.0.127.0.7.2.2.4.4.3":
            case "0.4.0.127.0.7.2.2.4.4.4":
            case "0.4.0.127.0.7.2.2.4.6.2":
            case "0.4.0.127.0.7.2.2.4.6.3":
            case "0.4.0.127.0.7.2.2.4.6.4":
                return "AES/CBC/NoPadding";
            default:
                throw new InvalidParameterException("Unknown OID: \"" + oid + "\"");
        }
    }

    /**
     * A last component of 1 or 2 gives SHA-1 (20-byte hash), and 3 or 4 gives SHA-256 (32 bytes);
     * deriveKey cuts its key from the front of this hash.
     */
    public String getDigestAlgorithm () {
        switch (oid) {
            case "0.4.0.127.0.7.2.2.4.1.1":
            case "0.4.0.127.0.7.2.2.4.3.1":
            case "0.4.0.127.0.7.2.2.4.2.1":
            case "0.4.0.127.0.7.2.2.4.4.1":
            case "0.4.0.127.0.7.2.2.4.1.2":
            case "0.4.0.127.0.7.2.2.4.3.2":
            case "0.4.0.127.0.7.2.2.4.2.2":
            case "0.4.0.127.0.7.2.2.4.4.2":
            case "0.4.0.127.0.7.2.2.4.6.2":
                return "SHA-1";
            case "0.4.0.127.0.7.2.2.4.1.3":
            case "0.4.0.127.0.7.2.2.4.3.3":
            case "0.4.0.127.0.7.2.2.4.2.3":
            case "0.4.0.127.0.7.2.2.4.4.3":
            case "0.4.0.127.0.7.2.2.4.6.3":
            case "0.4.0.127.0.7.2.2.4.1.4":
            case "0.4.0.127.0.7.2.2.4.3.4":
            case "0.4.0.127.0.7.2.2.4.2.4":
            case "0.4.0.127.0.7.2.2.4.4.4":
            case "0.4.0.127.0.7.2.2.4.6.4":
                return "SHA-256";
            default:
                throw new InvalidParameterException("Unknown OID: \"" + oid + "\"");
        }
    }

    /**
     * Groups 1 and 3 use DH, and groups 2, 4 and 6 use ECDH. computeAuthToken compares against
     * these exact strings to choose the public-key tag, so renaming them changes that branch.
     */
    public String getKeyAgreementAlgorithm() {
        switch (oid) {
            case "0.4.0.127.0.7.2.2.4.1.1":
            case "0.4.0.127.0.7.2.2.4.1.2":
            case "0.4.0.127.0.7.2.2.4.1.3":
            case "0.4.0.127.0.7.2.2.4.1.4":
            case "0.4.0.127.0.7.2.2.4.3.1":
            case "0.4.0.127.0.7.2.2.4.3.2":
            case "0.4.0.127.0.7.2.2.4.3.3":
            case "0.4.0.127.0.7.2.2.4.3.4":
                return "DH";
            case "0.4.0.127.0.7.2.2.4.2.1":
            case "0.4.0.127.0.7.2.2.4.2.2":
            case "0.4.0.127.0.7.2.2.4.2.3":
            case "0.4.0.127.0.7.2.2.4.2.4":
            case "0.4.0.127.0.7.2.2.4.4.1":
            case "0.4.0.127.0.7.2.2.4.4.2":
            case "0.4.0.127.0.7.2.2.4.4.3":
            case "0.4.0.127.0.7.2.2.4.4.4":
            case "0.4.0.127.0.7.2.2.4.6.2":
            case "0.4.0.127.0.7.2.2.4.6.3":
            case "0.4.0.127.0.7.2.2.4.6.4":
                return "ECDH";
            default:
                throw new InvalidParameterException("Unknown OID: \"" + oid + "\"");
        }
    }

    /**
     * Value is in bits: deriveKey shifts it right by 3, so 128, 192 and 256 become 16, 24 and 32
     * bytes. Each length is paired with a digest at least that long, for example 256 with SHA-256.
     */
    public int getKeyLength() {
        switch (oid) {
            case "0.4.0.127.0.7.2.2.4.1.1":
            case "0.4.0.127.0.7.2.2.4.3.1":
            case "0.4.0.127.0.7.2.2.4.2.1":
            case "0.4.0.127.0.7.2.2.4.4.1":
            case "0.4.0.127.0.7.2.2.4.1.2":
            case "0.4.0.127.0.7.2.2.4.3.2":
            case "0.4.0.127.0.7.2.2.4.2.2":
            case "0.4.0.127.0.7.2.2.4.4.2":
            case "0.4.0.127.0.7.2.2.4.6.2":
                return 128;
            case "0.4.0.127.0.7.2.2.4.1.3":
            case "0.4.0.127.0.7.2.2.4.2.3":
            case "0.4.0.127.0.7.2.2.4.3.3":
            case "0.4.0.127.0.7.2.2.4.4.3":
            case "0.4.0.127.0.7.2.2.4.6.3":
                return 192;
            case "0.4.0.127.0.7.2.2.4.1.4":
            case "0.4.0.127.0.7.2.2.4.3.4":
            case "0.4.0.127.0.7.2.2.4.2.4":
            case "0.4.0.127.0.7.2.2.4.4.4":
            case "0.4.0.127.0.7.2.2.4.6.4":
                return 256;
            default:
                throw new InvalidParameterException("Unknown OID: \"" + oid + "\"");
        }
    }

    /**
     * Only the DESede suites (last component 1) get ISO9797ALG3MAC. computeAuthToken looks for the
     * substrings "ISO9797" and "AES" in these names to choose padding and 8-byte truncation.
     */
    public String getMacAlgorithm() {
        switch (oid) {
            case "0.4.0.127.0.7.2.2.4.1.1":
            case "0.4.0.127.0.7.2.2.4.3.1":
            case "0.4.0.127.0.7.2.2.4.2.1":
            case "0.4.0.127.0.7.2.2.4.4.1":
                return "ISO9797ALG3MAC";
            case "0.4.0.127.0.7.2.2.4.1.2":
            case "0.4.0.127.0.7.2.2.4.1.3":
            case "0.4.0.127.0.7.2.2.4.1.4":
            case "0.4.0.127.0.7.2.2.4.3.2":
            case "0.4.0.127.0.7.2.2.4.3.3":
            case "0.4.0.127.0.7.2.2.4.3.4":
            case "0.4.0.127.0.7.2.2.4.2.2":
            case "0.4.0.127.0.7.2.2.4.2.3":
            case "0.4.0.127.0.7.2.2.4.2.4":
            case "0.4.0.127.0.7.2.2.4.4.2":
            case "0.4.0.127.0.7.2.2.4.4.3":
            case "0.4.0.127.0.7.2.2.4.4.4":
            case "0.4.0.127.0.7.2.2.4.6.2":
            case "0.4.0.127.0.7.2.2.4.6.3":
            case "0.4.0.127.0.7.2.2.4.6.4":
                return "AESCMAC";
            default:
                throw new InvalidParameterException("Unknown OID: \"" + oid + "\"");
        }
    }

    /**
     * Groups 1 and 2 are GENERIC, 3 and 4 INTEGRATED, and 6 CHIP_AUTHENTICATION, so DH and ECDH
     * each appear under both GENERIC and INTEGRATED. Example: "0.4.0.127.0.7.2.2.4.4.3" gives
     * ECDH, AES-192, SHA-256, AESCMAC and INTEGRATED.
     */
    public KeyAgreementType getKeyAgreementType(){
        switch (oid) {
            case "0.4.0.127.0.7.2.2.4.1.1":
            case "0.4.0.127.0.7.2.2.4.1.2":
            case "0.4.0.127.0.7.2.2.4.1.3":
            case "0.4.0.127.0.7.2.2.4.1.4":
            case "0.4.0.127.0.7.2.2.4.2.1":
            case "0.4.0.127.0.7.2.2.4.2.2":
            case "0.4.0.127.0.7.2.2.4.2.3":
            case "0.4.0.127.0.7.2.2.4.2.4":
                return KeyAgreementType.GENERIC;
            case "0.4.0.127.0.7.2.2.4.3.1":
            case "0.4.0.127.0.7.2.2.4.3.2":
            case "0.4.0.127.0.7.2.2.4.3.3":
            case "0.4.0.127.0.7.2.2.4.3.4":
            case "0.4.0.127.0.7.2.2.4.4.1":
            case "0.4.0.127.0.7.2.2.4.4.2":
            case "0.4.0.127.0.7.2.2.4.4.3":
            case "0.4.0.127.0.7.2.2.4.4.4":
                return KeyAgreementType.INTEGRATED;
            case "0.4.0.127.0.7.2.2.4.6.2":
            case "0.4.0.127.0.7.2.2.4.6.3":
            case "0.4.0.127.0.7.2.2.4.6.4":
                return KeyAgreementType.CHIP_AUTHENTICATION;
            default:
                throw new InvalidParameterException("Unknown OID: \"" + oid + "\"");

        }
    }

    /**
     * Exact, case-sensitive match against the nineteen supported strings; null returns false
     * because equals is called on the literals. Group 6 has no variant ending in .1, so no DESede
     * suite is accepted there.
     */
    public static boolean isValidOid(String oid) {
        return ("0.4.0.127.0.7.2.2.4.1.1".equals(oid) || "0.4.0.127.0.7.2.2.4.1.2".equals(oid)
                || "0.4.0.127.0.7.2.2.4.1.3".equals(oid) || "0.4.0.127.0.7.2.2.4.1.4".equals(oid)
                || "0.4.0.127.0.7.2.2.4.3.1".equals(oid) || "0.4.0.127.0.7.2.2.4.3.2".equals(oid)
                || "0.4.0.127.0.7.2.2.4.3.3".equals(oid) || "0.4.0.127.0.7.2.2.4.3.4".equals(oid)
                || "0.4.0.127.0.7.2.2.4.2.1".equals(oid) || "0.4.0.127.0.7.2.2.4.2.2".equals(oid)
                || "0.4.0.127.0.7.2.2.4.2.3".equals(oid) || "0.4.0.127.0.7.2.2.4.2.4".equals(oid)
                || "0.4.0.127.0.7.2.2.4.4.1".equals(oid) || "0.4.0.127.0.7.2.2.4.4.2".equals(oid)
                || "0.4.0.127.0.7.2.2.4.4.3".equals(oid) || "0.4.0.127.0.7.2.2.4.4.4".equals(oid)
                || "0.4.0.127.0.7.2.2.4.6.2".equals(oid) || "0.4.0.127.0.7.2.2.4.6.3".equals(oid)
                || "0.4.0.127.0.7.2.2.4.6.4".equals(oid));
    }


    /**
     * Example: id 13 returns "brainpoolP256r1". Ids 3 to 7 and 19 to 31 return "RFU", and any
     * other value, including negatives and 32 or more, returns an empty string.
     */
    public String getCurveName() {
        switch (curveId) {
            case 0:
                return "1024_160";
            case 1:
                return "2048_224";
            case 2:
                return "2048_256";
            case 8:
                return "secp192r1";
            case 9:
                return "brainpoolP192r1";
            case 10:
                return "secp224r1";
            case 11:
                return "brainpoolP224r1";
            case 12:
                return "secp256r1";
            case 13:
                return "brainpoolP256r1";
            case 14:
                return "brainpoolP320r1";
            case 15:
                return "secp384r1";
            case 16:
                return "brainpoolP384r1";
            case 17:
                return "brainpoolP512r1";
            case 18:
                return "secp521r1";
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
                return "RFU";
            default:
                return "";
        }
    }
}
