/*
 * Subtype of IndirectChoice that adds no fields or behavior.
 */
package app.asn1.model;

public class CertificateRecord extends IndirectChoice {

}
