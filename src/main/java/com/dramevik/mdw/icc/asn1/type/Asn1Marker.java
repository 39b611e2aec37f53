/*
 * Declares an empty interface with no members, usable only as a type marker.
 */
package com.dramevik.mdw.icc.asn1.type;

public interface Asn1Marker {}
