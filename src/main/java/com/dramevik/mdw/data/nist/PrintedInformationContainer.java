/*
 * Decodes the Printed Information data object into text fields. parse hands the raw bytes to
 * parsePrintedInformation, which unwraps them, builds a PrintedInformationTemplate stored in the
 * inherited template field, then walks its data elements and copies each recognised tag's value as
 * US-ASCII text into one field. toString reports those fields, so parse must run first for it to
 * show anything but empty strings.
 */
package com.dramevik.mdw.data.nist;

import com.dramevik.mdw.data.nist.template.PrintedInformationTemplate;
import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.iso7816.type.Template;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class PrintedInformationContainer  extends Container {
    /**
     * Every field starts as an empty string, so a tag absent from the data shows as "" rather than
     * null in toString; a repeated parse only overwrites fields whose tags appear again.
     */
    private String                  name = "";
    private String                  employeeAffiliation1 = "";
    private String                  expirationDate = "";
    private String                  agencyCardSerialNumber = "";
    private String                  issuerIdentification = "";
    private String                  organizationAffiliation1 = "";
    private String                  organizationAffiliation2 = "";

    // ========================================================================
    // Constructor
    // ========================================================================
    public PrintedInformationContainer() {
        super(PivDataObject.PRINTED_INFORMATION);
    }

    private PrintedInformationTemplate parsePrintedInformation(byte[] dataObject) throws IOException {
        try {
            // unwrap runs first so the template is built over the inner content only, and offset 0
            // with the full length then covers the whole unwrapped array.
            dataObject    = unwrap(dataObject);
            this.template = new PrintedInformationTemplate(dataObject, 0, dataObject.length);

            for (final DataElement de : this.template.getDataElements()) {
                // Tags are matched by numeric value; 0x03 and any other unlisted tag fall to
                // default and are ignored, and a tag that appears twice keeps its last value.
                switch (de.getTag().value()) {
                case 0x01:  // Name
                    // Only the first getBerValueLength bytes are decoded, so any trailing bytes in
                    // the returned array are not part of the text.
                    this.name = new String(de.getBerValue(), 0, de.getBerValueLength(), StandardCharsets.US_ASCII);
                    break;
                case 0x02:  // Employee Affiliation
                    this.employeeAffiliation1 = new String(de.getBerValue(), 0, de.getBerValueLength(), StandardCharsets.US_ASCII);
                    break;
                case 0x04:  // Expiration Date
                    final String encodedDate  = new String(de.getBerValue(), 0, de.getBerValueLength(), StandardCharsets.US_ASCII);
                    // The value is sliced at fixed positions, characters 0-3 as year, 4-6 as month
                    // and 7-8 as day, so "2030JAN15" becomes "15/JAN/2030"; shorter values are
                    // skipped and leave the field unchanged, and characters past the ninth are
                    // dropped.
                    if (encodedDate.length() >= 9) {
                        final String day  = encodedDate.substring(7, 9);
                        final String mm   = encodedDate.substring(4, 7);
                        final String year = encodedDate.substring(0, 4);
                        this.expirationDate = day + "/" + mm + "/" + year;
                    }
                    break;
                case 0x05:  // Agency Card Serial Number
                    this.agencyCardSerialNumber = new String(de.getBerValue(), 0, de.getBerValueLength(), StandardCharsets.US_ASCII);
                    break;
                case 0x06:  // Issuer Identification
                    this.issuerIdentification = new String(de.getBerValue(), 0, de.getBerValueLength(), StandardCharsets.US_ASCII);
                    break;
                case 0x07:  // Organization Affiliation 1
                    this.organizationAffiliation1 = new String(de.getBerValue(), 0, de.getBerValueLength(), StandardCharsets.US_ASCII);
                    break;
                case 0x08:  // Organization Affiliation 2
                    this.organizationAffiliation2 = new String(de.getBerValue(), 0, de.getBerValueLength(), StandardCharsets.US_ASCII);
                    break;
                default:
                    break;
                } // end of switch
            }
        }
        catch (final Exception e) {
            // Any failure, such as a malformed template, surfaces as one IOException with the
            // cause attached; fields set before the failure keep their new values.
            throw new IOException("An exception occurred while parsing container \"Printed Information\"", e);
        }
        // The cast holds because the template field was just assigned a PrintedInformationTemplate
        // above.
        return (PrintedInformationTemplate) this.template;
    } // end of parsePrintedInformation()

    // ========================================================================
    // Public methods
    // ========================================================================
    @Override
    public final Template parse(byte[] dataObject) throws IOException {
        return this.parsePrintedInformation(dataObject);
    }

    @Override
    public final String toString() {
        return "PrintedInformation [name=" + this.name
                + ", employeeAffiliation1=" + this.employeeAffiliation1 + ", expirationDate=" + this.expirationDate
                + ", agencyCardSerialNumber=" + this.agencyCardSerialNumber + ", issuerIdentification=" + this.issuerIdentification
                + ", organizationAffiliation1=" + this.organizationAffiliation1 + ", organizationAffiliation2=" + this.organizationAffiliation2 + "]";
    }
}
