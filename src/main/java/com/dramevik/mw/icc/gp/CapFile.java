/*
 * Reads a CAP archive into a map from component tag to the full bytes of that component, which the
 * constructor passes on to LoadFile. parse opens the ZIP and walks every entry. It skips
 * directories and names that do not end in ".cap", reads each remaining entry whole into memory
 * and keys it by its first byte. An I/O failure, a component shorter than three bytes, or an
 * archive without a header component all end in a RuntimeException.
 */
package com.dramevik.mw.icc.gp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A Java Card CAP file: a ZIP archive whose ".cap" entries are the components, each stored with its
 * tag and 2-byte length in front, keyed by that tag.
 */
public class CapFile extends LoadFile {
    public CapFile(Map<Byte, byte[]> componentMap) {
        super(componentMap);
    }

    public static Map<Byte, byte[]> parse(File capFile) {
        Map<Byte, byte[]> cm = new HashMap<>();
        // try-with-resources closes the archive even when one of the throws below leaves the loop
        // early.
        try (ZipFile zip = new ZipFile(capFile)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory() || !entry.getName().endsWith(".cap")) {
                    continue;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = zip.getInputStream(entry)) {
                    byte[] buf = new byte[4096];
                    // Copies the entry in 4 KB chunks until read reports no more bytes.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                }
                byte[] component = out.toByteArray();
                // Three bytes are the tag plus the 2-byte length, so anything shorter cannot hold
                // a component.
                if (component.length < 3) {
                    throw new RuntimeException("CAP component " + entry.getName());
                }
                // If two entries have the same first byte, put keeps only the one read last.
                cm.put(component[0], component);
            }
        } catch (IOException e) {
            // I/O errors are rethrown unchecked, so callers see every failure of parse as a
            // RuntimeException.
            throw new RuntimeException(e);
        }
        // This check runs only after every entry has been read, so the header may sit anywhere in
        // the archive.
        if (!cm.containsKey(COMPONENT_Header)) {
            throw new RuntimeException("CAP header");
        }
        return cm;
    }
}
