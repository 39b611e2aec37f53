/*
 * Empty public class with no members, fields or behaviour.
 */
package app.card.aid;

public class AidPlaceholder {}
