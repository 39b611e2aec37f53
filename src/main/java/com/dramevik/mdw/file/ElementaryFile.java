/*
 * Maps each data group, the common file and the security object file to a two-byte file identifier
 * and a one-byte tag, and resolves an entry back from its tag by linear search.
 */
package com.dramevik.mdw.file;

import com.dramevik.mdw.codec.HexUtils;

public enum ElementaryFile {
    /**
     * Each entry gives a display label, the two efid bytes and the tag; tags must stay unique
     * because fromTag returns the first match.
     */
    EF_COM("Common File", new byte[]{0x01, 0x1e}, (byte) 0x60),
    EF_DG1("DG1", new byte[]{0x01, 0x01}, (byte) 0x61),
    /**
     * Tags mostly follow 0x60 plus the group number (DG1 0x61, DG16 0x70), but DG2 uses 0x75, DG4
     * 0x76, the common file 0x60 and the security object 0x77.
     */
    EF_DG2("DG2", new byte[]{0x01, 0x02}, (byte) 0x75),
    EF_DG3("DG3", new byte[]{0x01, 0x03}, (byte) 0x63),
    EF_DG4("DG4", new byte[]{0x01, 0x04}, (byte) 0x76),
    EF_DG5("DG5", new byte[]{0x01, 0x05}, (byte) 0x65),
    EF_DG6("DG6", new byte[]{0x01, 0x06}, (byte) 0x66),
    EF_DG7("DG7", new byte[]{0x01, 0x07}, (byte) 0x67),
    EF_DG8("DG8", new byte[]{0x01, 0x08}, (byte) 0x68),
    EF_DG9("DG9", new byte[]{0x01, 0x09}, (byte) 0x69),
    EF_DG10("DG10", new byte[]{0x01, 0x0a}, (byte) 0x6a),
    EF_DG11("DG11", new byte[]{0x01, 0x0b}, (byte) 0x6b),
    EF_DG12("DG12", new byte[]{0x01, 0x0c}, (byte) 0x6c),
    EF_DG13("DG13", new byte[]{0x01, 0x0d}, (byte) 0x6d),
    EF_DG14("DG14", new byte[]{0x01, 0x0e}, (byte) 0x6e),
    EF_DG15("DG15", new byte[]{0x01, 0x0f}, (byte) 0x6f),
    EF_DG16("DG16", new byte[]{0x01, 0x10}, (byte) 0x70),
    EF_SOD("Document Security Object", new byte[]{0x01, 0x1d}, (byte) 0x77);

    /**
     * Scans values() in declaration order, e.g. 0x75 returns EF_DG2; an unmatched byte throws
     * IllegalArgumentException with the byte in hex.
     */
    public static ElementaryFile fromTag(byte value) {
        for (ElementaryFile file : ElementaryFile.values()) if (file.tag == value) return file;
        throw new IllegalArgumentException("Not a valid algorithm identifier : 0x" + HexUtils.byteToHex(value));
    }

    /**
     * This public field shadows nothing at the method level, so name() still returns the constant,
     * such as EF_COM, while name holds the label.
     */
    public final String name;
    /**
     * The array is shared by every use of the constant, so callers must not write into it.
     */
    public final byte[] efid;
    public final byte tag;

    ElementaryFile(String name, byte[] efid, byte tag) {
        this.name = name;
        this.efid = efid;
        this.tag = tag;
    }
}
