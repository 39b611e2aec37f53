/*
 * Subclasses PathOrAuth and adds no members, giving it a separate name.
 */
package app.asn1.model;

public class DerivedSubType extends PathOrAuth {
}
