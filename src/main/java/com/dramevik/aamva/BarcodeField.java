/*
 * Holds the definition of one barcode field as filled through setInfo; each DataElement keeps one
 * of these.
 */
package com.dramevik.aamva;

public class BarcodeField {
    String elementId;
    String detail;
    String lengthType;
    String cardType;
    boolean mandatory;

    /**
     * Strings start as N/A and mandatory as false until setInfo runs.
     */
    public BarcodeField() {
        elementId = "N/A";
        detail = "N/A";
        lengthType = "N/A";
        cardType = "N/A";
        mandatory = false;
    }

    /**
     * Overwrites all five fields at once; there are no single-field setters.
     */
    public void setInfo(String _elementId, String _detail, String _lengthType, String _cardType, boolean _mandatory) {
        this.elementId = _elementId;
        this.detail = _detail;
        this.lengthType = _lengthType;
        this.cardType = _cardType;
        this.mandatory = _mandatory;
    }

    public String getElementId() {
        return elementId;
    }

    public String getDetail() {
        return detail;
    }

    public String getLengthType() {
        return lengthType;
    }

    public String getCardType() {
        return cardType;
    }

    public boolean getMandatory() {
        return mandatory;
    }
}
