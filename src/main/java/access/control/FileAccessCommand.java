/*
 * File-level commands that AccessControlMapper maps to the credentials that unlock them.
 */
package access.control;

public enum FileAccessCommand {
    DELETE_FILE,
    TERMINATE_FILE,
    ACTIVATE_FILE,
    DEACTIVATE_FILE,
    UPDATE_BINARY_AND_RESIZE,
    READ_BINARY;
}
