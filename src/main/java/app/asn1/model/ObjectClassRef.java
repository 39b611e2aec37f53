/*
 * Declares ObjectClassRef as an IndirectChoice with no members of its own.
 */
package app.asn1.model;

public class ObjectClassRef extends IndirectChoice
{
}
