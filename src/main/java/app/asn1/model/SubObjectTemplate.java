package app.asn1.model;

/**
 * Adds nothing to PrivateKeyPathOrObjects.
 */
public class SubObjectTemplate extends PrivateKeyPathOrObjects
{

}
