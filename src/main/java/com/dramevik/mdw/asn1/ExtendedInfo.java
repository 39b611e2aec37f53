/*
 * Subclasses BitStringType and adds no fields or behaviour of its own.
 */
package com.dramevik.mdw.asn1;

public final class ExtendedInfo extends BitStringType {
}
