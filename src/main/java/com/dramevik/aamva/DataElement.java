/*
 * One decoded barcode element: its id, value, error text and offset, plus the field definition it
 * matches.
 */
package com.dramevik.aamva;

public class DataElement {
    String elementId;
    String value;
    String error;
    int offset;
    /**
     * Made in the constructor and never replaced; setInfo updates it in place, so callers holding
     * it see later changes.
     */
    BarcodeField aamvafieldDefinition;

    public DataElement() {
        this.elementId = "N/A";
        this.value = "N/A";
        this.error = "N/A";
        this.offset = 0;
        aamvafieldDefinition = new BarcodeField();
    }

    /**
     * The last five parameters go to the embedded field definition rather than to this object's
     * own fields.
     */
    public void setInfo(String _elementId, String _value, String _error, int _offest, String _fieldId, String _detail,
                        String _fieldLengthType, String _fieldCardType, boolean _fieldMandatory) {
        this.elementId = _elementId;
        this.value = _value;
        this.error = _error;
        this.offset = _offest;
        aamvafieldDefinition.setInfo(_fieldId, _detail, _fieldLengthType, _fieldCardType, _fieldMandatory);
    }

    public String getElementId() {
        return elementId;
    }

    public String getValue() {
        return value;
    }

    public String getError() {
        return error;
    }

    public int getOffset() {
        return offset;
    }

    public BarcodeField getAamvafieldDefinition() {
        return aamvafieldDefinition;
    }
}
