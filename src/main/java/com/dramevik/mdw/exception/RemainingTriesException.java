/*
 * Status-word exception whose message reports a remaining-tries count taken from the status word.
 */
package com.dramevik.mdw.exception;

public class RemainingTriesException extends GenericSWException {
    public RemainingTriesException(int sw) {
        super(sw);
    }

    @Override
    public String getMessage() {
        return Byte.toString(getRemainingTries()) + " trie(s) left";
    }

    public byte getRemainingTries() {
        // Keeps the low nibble, so the result is 0 to 15; e.g. sw 0x63C2 gives 2 and the message
        // "2 trie(s) left".
        return (byte) (sw & 0x0F);
    }
}
