/*
 * Parses EF.COM bytes once, in the constructor, pulling four tagged values out through a
 * SubLdsReader into fields that start empty. A missing tag therefore leaves an empty string or
 * array, never null. getTagList turns the stored tag bytes into ElementaryFile values, and
 * toString prints all four fields.
 */
package com.dramevik.mdw.security.p15;

import com.dramevik.mdw.codec.HexUtils;
import com.dramevik.mdw.codec.SubLdsReader;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.file.ElementaryFile;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Parser for EF.COM
 */
public class EfCom {

    private String unicodeVersion = "";
    private byte[] appTemplate = new byte[0];
    private String ldsVersion = "";
    private byte[] tagList = new byte[0];

    /**
     * Decoder for EF.COM
     * @param comerf data from EF.COM
     */
    public EfCom(byte[] comerf) {

        SubLdsReader reader = new SubLdsReader(comerf);

        // AppTemplate
        if (reader.find(new byte[]{0x60})) {
            appTemplate = reader.getValue();
        }

        // Lds Version Number
        if (reader.find(ByteUtils.shortToBytes((short) 0x5F01))) {
            // The value needs at least four bytes, read as two 2-byte UTF-8 texts joined by a dot:
            // a value holding the text "0108" gives "01.08". A shorter value throws
            // IndexOutOfBoundsException.
            ldsVersion = new String(reader.getValue(), 0, 2, StandardCharsets.UTF_8) + "." + new String(reader.getValue(), 2, 2, StandardCharsets.UTF_8);
        }

        // Unicode Version Number
        if (reader.find(ByteUtils.shortToBytes((short) 0x5F36))) {
            // Needs at least six bytes, split 2+2+2, so the text "040000" becomes "04.00.00".
            unicodeVersion = new String(reader.getValue(), 0, 2, StandardCharsets.UTF_8) + "." + new String(reader.getValue(), 2, 2, StandardCharsets.UTF_8) + "."
                    + new String(reader.getValue(), 4, 2, StandardCharsets.UTF_8);
        }

        // Tag List
        if (reader.find(new byte[]{0x5C})) {
            tagList = reader.getValue();
        }
    }

    /** @return it is the list of datagroups present */
    public List<ElementaryFile> getTagList() {
        List<ElementaryFile> elementaryFiles = new ArrayList<>();
        // Yields one ElementaryFile per tag byte, in stored order, so the list is empty when tag
        // 5C was absent.
        for (byte tag : tagList) {
            elementaryFiles.add(ElementaryFile.fromTag(tag));
        }
        return elementaryFiles;
    }

    @Override
    public String toString() {
        return "EF.COM [UnicodeVersion=" + unicodeVersion + ", AppTemplate=" + HexUtils.bytesToSpacedHex(appTemplate, true) + ", LdsVersion=" + ldsVersion + ", TagList="
                + HexUtils.bytesToSpacedHex(tagList, true) + "]";
    }
}
