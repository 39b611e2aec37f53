/*
 * Holds the header fields of a decoded AAMVA barcode: the separator characters, compliance
 * indicator, file type, issuer number, AAMVA and jurisdiction version numbers, entry count and
 * header length. AAMVADecoder creates one instance and passes it to native code on every decode,
 * and callers read it through the getters. setInfo replaces all values at once.
 */
package com.dramevik.aamva;

public class HeaderInfo {
    String complianceIndicator;
    String recordSeparator;
    String segmentTerminator;
    String elementSeparator;
    String fileType;
    String issuerNo;
    String aamvaVersionNum;
    String jurisdictionVersionNum;
    int numEntries;
    int headerLength;

    /**
     * Until setInfo runs, every string getter returns N/A and both counts return 0.
     */
    public HeaderInfo() {
        this.complianceIndicator = "N/A";
        this.recordSeparator = "N/A";
        this.segmentTerminator = "N/A";
        this.elementSeparator = "N/A";
        this.fileType = "N/A";
        this.issuerNo = "N/A";
        this.aamvaVersionNum = "N/A";
        this.jurisdictionVersionNum = "N/A";
        this.numEntries = 0;
        this.headerLength = 0;
    }

    /**
     * Sets all ten fields in one call; there are no setters for single fields.
     */
    public void setInfo(String _complianceIndicator, String _recordSeparator, String _segmentTerminator,
                        String _elementSeparator, String _fileType, String _issuerNo, String _aamvaVersionNum,
                        String _jurisdictionVersionNum, int _numEntries, int _headerLength) {
        this.complianceIndicator = _complianceIndicator;
        this.recordSeparator = _recordSeparator;
        this.segmentTerminator = _segmentTerminator;
        this.elementSeparator = _elementSeparator;
        this.fileType = _fileType;
        this.issuerNo = _issuerNo;
        this.aamvaVersionNum = _aamvaVersionNum;
        this.jurisdictionVersionNum = _jurisdictionVersionNum;
        this.numEntries = _numEntries;
        this.headerLength = _headerLength;
    }

    /**
     * The getters return the stored values as they are, with no copying or parsing.
     */
    public String getComplianceIndicator() {
        return complianceIndicator;
    }

    public String getRecordSeparator() {
        return recordSeparator;
    }

    public String getSegmentTerminator() {
        return segmentTerminator;
    }

    public String getElementSeparator() {
        return elementSeparator;
    }

    public String getFileType() {
        return fileType;
    }

    public String getIssuerNo() {
        return issuerNo;
    }

    public String getAamvaVersionNum() {
        return aamvaVersionNum;
    }

    public String getJurisdictionVersionNum() {
        return jurisdictionVersionNum;
    }

    public int getNumEntries() {
        return numEntries;
    }

    public int getHeaderLength() {
        return headerLength;
    }
}
