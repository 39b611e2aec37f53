/*
 * Base record that each layout fills through its fromMrz, using readCode and readName for the
 * shared parts. Public fields a layout has no source for stay null, or zero for the chars. The
 * format is fixed by each subclass constructor.
 */
package com.dramevik.mrz;

import com.dramevik.mrz.types.MrzDate;
import com.dramevik.mrz.types.MrzDocumentCode;
import com.dramevik.mrz.types.MrzFormat;
import com.dramevik.mrz.types.MrzSex;

import java.io.Serializable;

/**
 * The fields common to every MRZ layout; each layout's record reads them from its rows.
 */
public abstract class MrzRecord implements Serializable {
    public MrzDocumentCode code;
    public char code1;
    public char code2;
    public String issuingCountry;
    public String documentNumber;
    public String surname;
    public String givenNames;
    public MrzDate dateOfBirth;
    public MrzSex sex;
    public MrzDate expirationDate;
    public String nationality;
    /**
     * Final and set once, so a record always reports the layout it was built for.
     */
    public final MrzFormat format;

    protected MrzRecord(MrzFormat format) {
        this.format = format;
    }

    /** Reads the fields from the rows (each of this layout's length); checks the check digits. */
    public abstract void fromMrz(String[] rows);

    public String getDocumentNumber() {
        return documentNumber;
    }

    public MrzDate getDateOfBirth() {
        return dateOfBirth;
    }

    public MrzDate getExpirationDate() {
        return expirationDate;
    }

    /** Reads the two-letter document code (the first two characters of the first row). */
    protected void readCode(String row) {
        code1 = row.charAt(0);
        code2 = row.charAt(1);
        code = MrzDocumentCode.parse(code1, code2);
    }

    /** Splits a "SURNAME<<GIVEN<NAMES" field into surname and given names. */
    protected void readName(String field) {
        // splitName returns exactly two entries, surname first, with each inner filler turned into
        // a space.
        String[] names = MrzParser.splitName(field);
        surname = names[0];
        givenNames = names[1];
    }

    @Override
    public String toString() {
        // Fields a layout never sets print as null, such as the expiration date of a FrenchIdCard.
        return getClass().getSimpleName() + "{" + code + ", " + issuingCountry + ", " + documentNumber + ", "
                + surname + ", " + givenNames + ", " + dateOfBirth + ", " + sex + ", " + expirationDate + ", "
                + nationality + "}";
    }
}
