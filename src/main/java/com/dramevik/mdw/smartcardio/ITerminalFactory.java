/*
 * Describes a factory of one named type, tied to a security Provider, that hands out its
 * ICardTerminals.
 */
package com.dramevik.mdw.smartcardio;

import java.security.Provider;

/**
 * A source of card terminals of one type.
 */
public interface ITerminalFactory {

    Provider getProvider();

    String getType();

    ICardTerminals terminals();
}
