/*
 * Lists the file command types an access rule can govern, and maps both card file operations and
 * access-mode bytes onto them. fromAcrBytes reads only the first byte, testing three bits.
 */
package com.dramevik.mdw.acr;

import com.dramevik.mdw.card.CardOperation;

import java.util.ArrayList;
import java.util.List;

/**
 * Define command type related to 'file' type object.
 *
 */
public enum FileCommandType {

    DELETE_FILE, TERMINATE_FILE, ACTIVATE_FILE, DEACTIVATE_FILE, UPDATE_BINARY_AND_RESIZE, READ_BINARY;

    /**
     * Only FILE_DELETE, FILE_READ and FILE_UPDATE map; any other operation throws
     * IllegalArgumentException.
     */
    public static FileCommandType fromFileOperation(final CardOperation fileOperation) {

        if (fileOperation.equals(CardOperation.FILE_DELETE)) {
            return DELETE_FILE;
        }
        if (fileOperation.equals(CardOperation.FILE_READ)) {
            return READ_BINARY;
        }
        if (fileOperation.equals(CardOperation.FILE_UPDATE)) {
            return UPDATE_BINARY_AND_RESIZE;
        } else {
            throw new IllegalArgumentException("Not a valid file operation: " + fileOperation.name());
        }

    }

    public static List<FileCommandType> fromAcrBytes(final byte[] acrBytes) {


        List<FileCommandType> commandList = new ArrayList<>();

        // Null input or a length other than 1 or 2 gives an empty list; a second byte is accepted
        // but never read.
        if (acrBytes == null || (acrBytes.length != 1 && acrBytes.length != 2)) {
            return new ArrayList<>();
        }

        // Example: {0xC0} gives [READ_BINARY, UPDATE_BINARY_AND_RESIZE], and {0x10} gives
        // [DELETE_FILE].
        if ((acrBytes[0] & 0x80) == 0x80) {
            commandList.add(READ_BINARY);
        }

        if ((acrBytes[0] & 0x40) == 0x40) {
            commandList.add(UPDATE_BINARY_AND_RESIZE);
        }

        if ((acrBytes[0] & 0x10) == 0x10) {
            commandList.add(DELETE_FILE);
        }

        return commandList;
    }
    
}
