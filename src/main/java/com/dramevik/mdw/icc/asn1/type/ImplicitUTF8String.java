/*
 * Text element that keeps both the UTF-8 bytes and the decoded string.
 */
package com.dramevik.mdw.icc.asn1.type;

import com.dramevik.mdw.algorithm.CrtTemplate;

import java.nio.charset.Charset;

public class ImplicitUTF8String extends DataElement {
    private byte[] encoded;
    private String text;

    public ImplicitUTF8String(Tag tag, String text) {
        super(tag);
        this.encoded = text.getBytes(Charset.forName("UTF8"));
        this.text = text;
    }

    public ImplicitUTF8String(Tag tag, byte[] data, int offset, int length) {
        super(tag);
        this.encoded = new byte[length];
        CrtTemplate.copyBytes(data, offset, this.encoded, 0, length);
        // Malformed byte sequences decode to replacement characters in text. The encoded copy
        // keeps the original bytes, so re-encoding reproduces the input exactly.
        this.text = new String(data, offset, length, Charset.forName("UTF8"));
    }

    public int getBerValue(byte[] buffer, int offset) {
        return CrtTemplate.copyBytes(this.encoded, 0, buffer, offset, this.encoded.length);
    }

    public int getBerValueLength() {
        return this.encoded.length;
    }

    public String getValue() {
        return this.text;
    }

    public String toString() {
        return this.text;
    }
}
