/*
 * Status-word exception for a missing file or directory, distinct from
 * java.io.FileNotFoundException.
 */
package com.dramevik.mdw.exception;

public class FileNotFoundException extends GenericSWException {
    public FileNotFoundException(int sw) {
        // The one-argument form supplies a default text ahead of the hex suffix.
        super(sw, "File or directory not found ");
    }

    public FileNotFoundException(int sw, String message) {
        super(sw, message);
    }
}
