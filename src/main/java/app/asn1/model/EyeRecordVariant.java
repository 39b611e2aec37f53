/*
 * Subclass of PathOrDco that adds no fields or methods.
 */
package app.asn1.model;

public class EyeRecordVariant extends PathOrDco
{

}
