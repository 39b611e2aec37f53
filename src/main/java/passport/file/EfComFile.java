/*
 * Parses an EF.COM byte image into four fields by searching it with SubLds for tags 0x60, 0x5F01,
 * 0x5F36 and 0x5C. Each field stays empty when its tag is not found.
 */
package passport.file;

import app.card.file.CardUtils;
import app.crypto.util.HexUtil;
import app.crypto.util.SubLds;

import java.nio.charset.StandardCharsets;

/**
 * LDS EF.COM Data Elements
 * 
 * EF.COM is an LDS elementary file that defines which data groups are present
 * and the version information for the LDS structure.
 *
 */
public class EfComFile {

    public String unicodeVersion = "";
    public byte[] appTemplate = new byte[0];
    public String ldsVersion = "";
    public byte[] tagList = new byte[0];

    public EfComFile(byte[] efCom) {
        SubLds subLds = new SubLds(efCom);

        if (subLds.findTag(new byte[] { (byte) 0x60 })) {
            appTemplate = subLds.getContent();
        }
        if (subLds.findTag(CardUtils.toBytes((short) 0x5F01))) {
            // The content is read as two two-byte text parts joined by a dot, so content "0108"
            // gives "01.08". Content shorter than four bytes makes the String constructor throw.
            ldsVersion = new String(subLds.getContent(), 0, 2, StandardCharsets.UTF_8) + "."
                    + new String(subLds.getContent(), 2, 2, StandardCharsets.UTF_8);
        }
        if (subLds.findTag(CardUtils.toBytes((short) 0x5F36))) {
            // Uses the same scheme with three two-byte parts, so the content must hold at least
            // six bytes; "040000" gives "04.00.00".
            unicodeVersion = new String(subLds.getContent(), 0, 2, StandardCharsets.UTF_8) + "."
                    + new String(subLds.getContent(), 2, 2, StandardCharsets.UTF_8) + "."
                    + new String(subLds.getContent(), 4, 2, StandardCharsets.UTF_8);
        }
        if (subLds.findTag(new byte[] { (byte) 0x5C })) {
            tagList = subLds.getContent();
        }
    }

    @Override
    public String toString() {
        return "EF.COM [UnicodeVersion=" + unicodeVersion + ", AppTemplate=" + HexUtil.bytesToSpacedHex(appTemplate, true)
                + ", LdsVersion=" + ldsVersion + ", TagList=" + HexUtil.bytesToSpacedHex(tagList, true) + "]";
    }

}
