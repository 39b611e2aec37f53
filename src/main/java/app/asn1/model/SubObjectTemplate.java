package app.asn1.model;

/**
 * Adds nothing to PrivateKeyChoice2.
 */
public class SubObjectTemplate extends PrivateKeyChoice2
{

}
