package app.asn1.model;

/**
 * Adds nothing to CertificateChoice3; it only gives the same encoding a second type name.
 */
public class CertificateChoiceValue extends CertificateChoice3 {
    
}
