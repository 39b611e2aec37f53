/*
 * Reads an IJC load file into a map from component tag to the component's bytes, each stored with
 * its tag and two-byte length in front. The content may be wrapped in a C4 load block with a BER
 * length, which must match the bytes left in the stream. Components must appear in the order of
 * the inherited loadOrder. The applet, export and descriptor components may be absent; any other
 * gap throws.
 */
package com.dramevik.mw.icc.gp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class IjcFile extends LoadFile {
    public IjcFile(File ijcFile) {
        super(parse(ijcFile));
    }

    public IjcFile(FileInputStream ijcIs) {
        super(parse(ijcIs));
    }

    public IjcFile(Map<Byte, byte[]> componentMap) {
        super(componentMap);
    }

    /**
     * A failure to open the file, including a missing file, comes back as a RuntimeException
     * wrapping the IOException.
     */
    public static Map<Byte, byte[]> parse(File ijcFile) {
        try {
            return parse(new FileInputStream(ijcFile));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static Map<Byte, byte[]> parse(FileInputStream ijcIs) {
        Map<Byte, byte[]> cm = new HashMap<>();

        try {
            int v = ijcIs.read();
            int length;
            // Optional load block tag (0xC4) followed by a BER length
            if (v == 196) {
                v = ijcIs.read();
                // Only the short form (below 0x80) and the long forms 81, 82 and 83 are accepted;
                // for example, C4 82 01 2C gives a length of 300.
                if (v == 128 || v > 131) {
                    throw new RuntimeException("IJC length");
                }

                if (v < 128) {
                    length = v;
                } else {
                    length = ijcIs.read();
                    if (v >= 130) {
                        length = length << 8 | ijcIs.read();
                        if (v == 131) {
                            length = length << 8 | ijcIs.read();
                        }
                    }
                }

                // available() must equal the declared length, so any bytes after the load block
                // are rejected.
                if (ijcIs.available() != length) {
                    throw new RuntimeException("IJC content");
                }
            } else {
                length = 0;
            }

            for (Byte pos : loadOrder) {
                // A tag already read for a skipped optional component is reused
                if (length > 0) {
                    v = ijcIs.read();
                }

                byte tag = (byte)v;
                // On a mismatch, an optional component is skipped: v is left in place and length
                // is set to zero, so the next position is compared with the same tag without
                // reading a new one.
                if (!pos.equals(tag)) {
                    if (!pos.equals((byte)3) && !pos.equals((byte)10) && !pos.equals((byte)11)) {
                        throw new RuntimeException("Section tag: " + v + " (expected " + pos + ")");
                    }

                    length = 0;
                    continue;
                }

                // The component length is two bytes, big-endian. The stored array rebuilds the
                // three-byte header, so a component of length 20 is kept as 23 bytes.
                length = ijcIs.read() << 8 | ijcIs.read();
                byte[] componentBytes = new byte[length + 3];
                componentBytes[0] = tag;
                componentBytes[1] = (byte)(length >> 8);
                componentBytes[2] = (byte)length;
                ijcIs.read(componentBytes, 3, length);
                cm.put(tag, componentBytes);
            }

            return cm;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
