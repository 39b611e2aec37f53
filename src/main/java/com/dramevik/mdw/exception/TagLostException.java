/*
 * Card-layer exception for a lost tag, extending CardException; its constructors forward text
 * and/or cause.
 */
package com.dramevik.mdw.exception;

import com.dramevik.mdw.smartcardio.CardException;

public class TagLostException extends CardException {
    public TagLostException(String text) {
        super(text);
    }

    public TagLostException(String text, Throwable t) {
        super(text, t);
    }

    public TagLostException(Throwable t) {
        super(t);
    }
}
