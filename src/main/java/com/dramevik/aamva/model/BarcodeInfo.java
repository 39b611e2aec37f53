package com.dramevik.aamva.model;

/**
 * This class represents the barcode data encoded on the AAMVA document.
 */
public final class BarcodeInfo {
    /**
     * Fields are assigned only in the constructor and no setters exist, so the values never change
     * after construction; none are checked for null.
     */
    private String barcodeData;
    private String encodedCountry;
    private String issuer;
    private String version;
    private String cardType;

    /**
     * Arguments are stored as given, with no parsing or validation, so an empty or null field
     * passes through unchanged to the getters.
     */
    public BarcodeInfo(String barcodeData, String encodedCountry, String issuer, String version, String cardType) {
        this.barcodeData = barcodeData;
        this.encodedCountry = encodedCountry;
        this.issuer = issuer;
        this.version = version;
        this.cardType = cardType;
    }

    /**
     * This method returns the complete barcode data (as a String) read from the PDF417 barcode
     * of the AAMVA document.
     * @return The complete barcode data (as a String) read from the PDF417 barcode.
     */
    public String getBarcodeData() {
        return barcodeData;
    }

    /**
     * This method returns the encoded country field as a string in the PDF417 barcode data
     * of the AAMVA document.
     * @return The encoded country field as a string in the PDF417 barcode data.
     */
    public String getEncodedCountry() {
        return encodedCountry;
    }

    /**
     * This method returns the IIN (Issuer Identification Number) field identifying
     * the document issuing authority.
     * @return The IIN field identifying the document issuing authority.
     */
    public String getIssuer() {
        return issuer;
    }

    /**
     * This method returns the version number field from the PDF417 barcode
     * of the AAMVA document.
     * @return The version number as a string.
     */
    public String getVersion() {
        return version;
    }

    /**
     * This method returns the barcode’s cardtype field from the PDF417 barcode
     * of the AAMVA document.
     * @return The barcode’s cardtype field as a string.
     */
    public String getCardType() {
        return cardType;
    }
}
