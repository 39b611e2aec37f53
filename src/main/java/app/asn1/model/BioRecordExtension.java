package app.asn1.model;

/**
 * {@code
 * BioRecordExtension ::= PathOrObjectKey
 * }
 */
public  class BioRecordExtension extends PathOrObjectKey {

}
