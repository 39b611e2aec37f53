/*
 * Groups four fixed two-byte file identifiers, each a two-element byte array in a public static
 * field.
 */
package com.dramevik.mdw.file;

public final class FileIds {

    public static final byte[] masterFileId = new byte[] { 0x3f, 0x00 };
    public static final byte[] dirFileId = new byte[] { 0x2f, 0x00 };
    public static final byte[] pseFileId = new byte[] { 0x50, 0x31 };
    public static final byte[] ppseFileId = new byte[] { 0x50, 0x32 };
}
