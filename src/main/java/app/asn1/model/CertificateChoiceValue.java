package app.asn1.model;

/**
 * Adds nothing to CertificatePathOrObjects; it only gives the same encoding a second type name.
 */
public class CertificateChoiceValue extends CertificatePathOrObjects {
    
}
