/*
 * Reuses DirectOrIndirectChoice's decoding, encoding and printing unchanged under a separate final
 * type.
 */
package com.dramevik.mdw.asn1;

public final class DirectOrIndirectChoiceSubtype extends DirectOrIndirectChoice {

}
