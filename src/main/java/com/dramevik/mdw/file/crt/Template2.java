package com.dramevik.mdw.file.crt;

public class Template2 {
    protected byte[] bytes;

    protected Template2(byte[] bytes) {
        this.bytes = bytes;
    }

    public final byte[] getBytes() {
        return bytes;
    }
}
