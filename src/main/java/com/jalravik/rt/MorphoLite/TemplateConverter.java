/*
 * Compresses face templates with Deflate at best compression behind a leading 'Z' byte, and expand
 * reverses this for any buffer that starts with that byte. compress refuses to run once delete has
 * been called, while expand is static and works regardless of that flag.
 */
package com.jalravik.rt.MorphoLite;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * Makes the compact form of face templates (deflated), which the matcher reads as well.
 */
public class TemplateConverter {
    private boolean deleted;

    public FaceTemplate compress(FaceTemplate template) throws MorphoLiteException {
        if (deleted) {
            throw new MorphoLiteException("Converter deleted");
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(template.getTemplateBuffer());
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('Z');
        byte[] chunk = new byte[512];
        // Output is drained 512 bytes at a time until the deflater reports the stream finished, so
        // a 1200-byte deflated stream takes three passes of 512, 512 and 176.
        while (!deflater.finished()) {
            out.write(chunk, 0, deflater.deflate(chunk));
        }
        deflater.end();
        return new FaceTemplate(out.toByteArray());
    }

    /** The template as the matcher compares it: inflated if it was compressed. */
    static byte[] expand(byte[] template) throws MorphoLiteException {
        // A null, empty or unmarked buffer comes back as the same reference, not a copy.
        if (template == null || template.length == 0 || template[0] != 'Z') {
            return template;
        }
        java.util.zip.Inflater inflater = new java.util.zip.Inflater();
        inflater.setInput(template, 1, template.length - 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[512];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(chunk);
                // An inflate that yields nothing while asking for more input means the stream
                // ended before the deflate end marker.
                if (n == 0 && inflater.needsInput()) {
                    throw new MorphoLiteException("Truncated compressed template");
                }
                out.write(chunk, 0, n);
            }
        } catch (java.util.zip.DataFormatException e) {
            throw new MorphoLiteException("Corrupted compressed template");
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    public void delete() {
        deleted = true;
    }
}
