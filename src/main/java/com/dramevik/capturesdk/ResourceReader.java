/*
 * Loads bytes for a name, letting read failures surface as IOException.
 */
package com.dramevik.capturesdk;

import java.io.IOException;

public interface ResourceReader {
    byte[] loadBytes(String sound) throws IOException;
}
