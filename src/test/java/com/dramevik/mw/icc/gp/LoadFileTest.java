/*
 * Tests LoadFile, which reads a Java Card package and cuts it into LOAD commands. capFile() writes
 * a ZIP holding a manifest and one entry per component, each built by component() as tag, two-byte
 * size and body, with filler bodies where only the length matters. The tests check the AIDs and
 * name read from the header and applet components, the load block's framing and component order
 * and its cutting into commands, that the same block written raw is read back as an IJC file, and
 * the length and padding inside a secure-wrapped LOAD.
 */
package com.dramevik.mw.icc.gp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.dramevik.mw.icc.gp.apdu.LoadApdu;
import com.dramevik.mw.icc.util.ByteArrays;
import com.dramevik.mw.icc.util.DesCryptoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** A package to load: its CAP file (or IJC file) cut into the LOAD commands. */
public class LoadFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static final String PACKAGE_AID = "a0000000620101";
    static final String APPLET_AID = "a000000062010101";

    /** One component: its tag, a 2-byte size and the body. */
    static byte[] component(int tag, String bodyHex) {
        byte[] body = ByteArrays.fromHexString(bodyHex);
        // Size high byte first: a 300-byte body gives the size bytes 01 2C; bodies over 65535
        // bytes would lose their upper bits.
        return ByteArrays.concatenate(new byte[] {(byte) tag, (byte) (body.length >> 8), (byte) body.length}, body);
    }

    static String filler(int n) {
        StringBuilder sb = new StringBuilder();
        // Writes the bytes 00, 01, 02 and so on, wrapping after ff, so filler(n) is n bytes or 2n
        // hex digits.
        for (int i = 0; i < n; i++) sb.append(String.format("%02x", i & 0xff));
        return sb.toString();
    }

    /**
     * Name, tag and body per component; the Header and Applet bodies embed the AIDs and the
     * package name the tests read back, the others are only sized, and Descriptor takes tag 11.
     */
    static final String[][] COMPONENTS = {
            {"Header", "1", "decaffed 0102 04 0001 07" + PACKAGE_AID + " 03 616263"},
            {"Directory", "2", filler(20)},
            {"Applet", "3", "01 08" + APPLET_AID + "0010"},
            {"Import", "4", filler(10)},
            {"ConstantPool", "5", filler(40)},
            {"Class", "6", filler(30)},
            {"Method", "7", filler(300)},
            {"StaticField", "8", filler(12)},
            {"RefLocation", "9", filler(16)},
            {"Descriptor", "11", filler(50)},
    };

    File capFile() throws IOException {
        File cap = folder.newFile("applet.cap");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(cap))) {
            zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
            zip.write("Manifest-Version: 1.0\n".getBytes());
            // Entries are written in table order, yet the load block must still open with Header,
            // Directory, Import, Applet.
            for (String[] c : COMPONENTS) {
                zip.putNextEntry(new ZipEntry("com/example/javacard/" + c[0] + ".cap"));
                zip.write(component(Integer.parseInt(c[1]), c[2]));
            }
        }
        return cap;
    }

    @Test
    public void cutsACapFileIntoLoadCommands() throws IOException {
        LoadFile load = new LoadFile(capFile());

        assertEquals(PACKAGE_AID, ByteArrays.toHexString(load.getPackageAid().getBytes()));
        assertEquals(APPLET_AID, ByteArrays.toHexString(load.getAppletAid().getBytes()));
        assertEquals("abc", load.getPackageName());

        byte[] block = load.getLoadBlock();
        // Four bytes come before the components: tag C4, 82 saying a two-byte length follows, and
        // that length.
        int length = block.length - 4;
        // C4 with a two-byte length, then the components in load order: Header, Directory, Import, Applet
        assertEquals("c482" + String.format("%04x", length), ByteArrays.toHexString(ByteArrays.trim(block, 0, 4)));
        byte[] first = ByteArrays.concatenate(new byte[][] {component(1, COMPONENTS[0][2]),
                component(2, COMPONENTS[1][2]), component(4, COMPONENTS[3][2]), component(3, COMPONENTS[2][2])});
        assertEquals(ByteArrays.toHexString(first), ByteArrays.toHexString(ByteArrays.trim(block, 4, first.length)));

        List<LoadApdu> commands = load.getLoadList();
        int sent = 0;
        // P2 counts the blocks from 0, P1 is 0x80 only on the last command, the first command
        // carries 34 bytes and each later one up to 235 of what remains; the sizes must add up to
        // the whole block.
        for (int i = 0; i < commands.size(); i++) {
            LoadApdu command = commands.get(i);
            assertEquals(i, command.getP2());
            assertEquals(i == commands.size() - 1 ? 0x80 : 0x00, command.getP1());
            assertEquals(i == 0 ? 34 : Math.min(235, block.length - sent), (int) command.getNc());
            sent += command.getNc();
        }
        assertEquals(block.length, sent);
    }

    @Test
    public void aLoadBlockThatIsNoZipIsReadAsAnIjcFile() throws IOException {
        byte[] block = new LoadFile(capFile()).getLoadBlock();
        File ijc = folder.newFile("applet.ijc");
        // The bare load block with no ZIP around it.
        Files.write(ijc.toPath(), block);

        LoadFile load = new LoadFile(ijc);
        assertEquals(PACKAGE_AID, ByteArrays.toHexString(load.getPackageAid().getBytes()));
        assertArrayEquals(block, load.getLoadBlock());
    }

    @Test
    public void aSecureLoadBlockCarriesItsBerLength() {
        byte[] key = ByteArrays.fromHexString("404142434445464748494a4b4c4d4e4f");
        // One 200-byte LOAD block, number 0 and not the last, wrapped with the test key.
        byte[] data = new LoadSecureManager(key).wrap(new LoadApdu(0, ByteArrays.fromHexString(filler(200)), false))
                .getCommandData();
        // 81 C8, the 200 bytes, zero padding to 208 bytes enciphered, then the 8-byte MAC
        assertEquals(216, data.length);
        // Only the first 208 bytes are deciphered, the last 8 being the MAC: 2 length bytes plus
        // 200 data bytes make 202, padded with six zero bytes to 208, a multiple of 8, and 208
        // plus 8 gives 216.
        byte[] plain = new DesCryptoUtil(DesCryptoUtil.CipherDesAlgo.CBC_NO_PAD, key).decrypt(ByteArrays.trim(data, 0, 208));
        assertEquals("81c8" + filler(200) + "000000000000", ByteArrays.toHexString(plain));
    }
}
