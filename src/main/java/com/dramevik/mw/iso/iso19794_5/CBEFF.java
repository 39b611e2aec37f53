/*
 * Parses a CBEFF biometric header from tagged bytes into optional fields and renders them as
 * indented text. The constructor looks for each known tag in a fixed order through TagParser. When
 * getTag reports a tag, its value is read with grabCurrentTagData, and jumpCurrentTagData is
 * called before the next tag is sought. A field whose tag is not reported stays null; the
 * accessors return that null and digest skips the field.
 */
package com.dramevik.mw.iso.iso19794_5;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

// CBEFF biometric header parsed from tagged data
public class CBEFF extends AbstractIndentableDigest {

    private static final byte[] VERSION_TAG = {(byte) 0x80};
    private static final byte[] BIOMETRIC_TYPE_TAG = {(byte) 0x81};
    private static final byte[] BIOMETRIC_SUBTYPE_TAG = {(byte) 0x82};
    private static final byte[] CREATION_DATE_TAG = {(byte) 0x83};
    private static final byte[] VALIDITY_PERIOD_TAG = {(byte) 0x85};
    private static final byte[] PID_TAG = {(byte) 0x86};
    private static final byte[] FORMAT_OWNER_TAG = {(byte) 0x87};
    private static final byte[] FORMAT_TYPE_TAG = {(byte) 0x88};

    private String version;
    private BiometricType biometricType;
    private BiometricSubtype biometricSubtype;
    private String creationDate;
    private String validityPeriod;
    private String pid;
    private byte[] formatOwner;
    private byte[] formatType;

    public CBEFF(byte[] data) {
        TagParser parser = new TagParser(data);

        if (parser.getTag(VERSION_TAG)) {
            // Only the first value byte is used, so the value must hold at least one byte. The
            // 0xFF mask stops sign extension: 0xA1 gives 10 and 1, so version is "10.1", whereas
            // shifting the raw negative byte would give 268435450.
            byte oneByte = parser.grabCurrentTagData()[0];
            int bitOffset = 4;
            // high nibble is the major version, low nibble the minor version
            version = ((oneByte & 0xFF) >>> bitOffset) +
                    "." + (oneByte & 0x0F);
            parser.jumpCurrentTagData();
        }

        if (parser.getTag(BIOMETRIC_TYPE_TAG)) {
            // fromByteArray never returns null, so an unknown or malformed code still sets
            // biometricType, to NO_INFORMATION_GIVEN.
            biometricType = BiometricType.fromByteArray(parser.grabCurrentTagData());
            parser.jumpCurrentTagData();
        }

        if (parser.getTag(BIOMETRIC_SUBTYPE_TAG)) {
            // Only the first value byte reaches BiometricSubtype, and any further bytes are
            // ignored.
            biometricSubtype = new BiometricSubtype(parser.grabCurrentTagData()[0]);
            parser.jumpCurrentTagData();
        }

        if (parser.getTag(CREATION_DATE_TAG)) {
            // Dates and PID are decoded as US-ASCII; a byte above 0x7F becomes the replacement
            // character instead of causing a failure.
            creationDate = new String(parser.grabCurrentTagData(), StandardCharsets.US_ASCII);
            parser.jumpCurrentTagData();
        }

        if (parser.getTag(VALIDITY_PERIOD_TAG)) {
            validityPeriod = new String(parser.grabCurrentTagData(), StandardCharsets.US_ASCII);
            parser.jumpCurrentTagData();
        }

        if (parser.getTag(PID_TAG)) {
            pid = new String(parser.grabCurrentTagData(), StandardCharsets.US_ASCII);
            parser.jumpCurrentTagData();
        }

        if (parser.getTag(FORMAT_OWNER_TAG)) {
            // Owner and type bytes are stored as the parser returned them and handed out by their
            // accessors without copying.
            formatOwner = parser.grabCurrentTagData();
            parser.jumpCurrentTagData();
        }

        if (parser.getTag(FORMAT_TYPE_TAG)) {
            formatType = parser.grabCurrentTagData();
            parser.jumpCurrentTagData();
        }
    }

    public String cbeffVersion() {
        return version;
    }

    public BiometricType biometricType() {
        return biometricType;
    }

    public BiometricSubtype biometricSubType() {
        return biometricSubtype;
    }

    public String creationDate() {
        return creationDate;
    }

    public String validityPeriod() {
        return validityPeriod;
    }

    public String pid() {
        return pid;
    }

    public byte[] formatOwner() {
        return formatOwner;
    }

    public byte[] formatType() {
        return formatType;
    }

    /**
     * Prints only non-null fields, each on a new line indented by nbTabs spaces, and closes with "
     * ]". With nbTabs 4 and just a version, the result is "CBEFF [\n    Version : 1.2 ]".
     */
    public String digest(int nbTabs) {
        StringBuilder sb = new StringBuilder();

        String returnCarriage = AbstractIndentableDigest.generateReturn(nbTabs);
        sb.append("CBEFF [");
        if (this.version != null) {
            sb.append(returnCarriage);
            sb.append("Version : ");
            sb.append(this.version);
        }
        if (this.biometricType != null) {
            sb.append(returnCarriage);
            sb.append("Biometric Type : ");
            sb.append(this.biometricType);
        }
        if (this.biometricSubtype != null) {
            sb.append(returnCarriage);
            sb.append("Biometric Subtype : ");
            sb.append(this.biometricSubtype);
        }
        if (this.creationDate != null) {
            sb.append(returnCarriage);
            sb.append("Creation Date : ");
            sb.append(this.creationDate);
        }
        if (this.validityPeriod != null) {
            sb.append(returnCarriage);
            sb.append("Validity Period : ");
            sb.append(this.validityPeriod);
        }
        if (this.pid != null) {
            sb.append(returnCarriage);
            sb.append("PID : ");
            sb.append(this.pid);
        }
        if (this.formatOwner != null) {
            sb.append(returnCarriage);
            sb.append("Format Owner : ");
            sb.append(FormatOwner.toString(this.formatOwner));
        }
        if (this.formatType != null) {
            sb.append(returnCarriage);
            sb.append("Format Type : ");
            // Arrays.toString prints signed decimals, so type bytes 0x00 0x81 appear as [0, -127].
            sb.append(Arrays.toString(this.formatType));
        }

        sb.append(" ]");
        return sb.toString();
    }

    public String toString() {
        return digest(4);
    }

}
