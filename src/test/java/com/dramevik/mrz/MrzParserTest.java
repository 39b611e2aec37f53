/*
 * Runs the two ICAO Doc 9303 specimens, a two-line passport and a three-line ID card, through
 * MrzParser.parse. It checks which record class is picked and the fields that get filled. Altered
 * check digits, a cut line or a too-short input must throw MrzParseException.
 */
package com.dramevik.mrz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dramevik.mrz.records.MRP;
import com.dramevik.mrz.records.MrtdTd1;
import com.dramevik.mrz.types.MrzFormat;
import com.dramevik.mrz.types.MrzSex;

import org.junit.Test;

/** The specimens of ICAO Doc 9303. */
public class MrzParserTest {
    /**
     * Lines are joined with a newline; both passport lines are 44 characters, and each ID card
     * line is 30.
     */
    private static final String PASSPORT = "P<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<<<<<<<<<\n"
            + "L898902C36UTO7408122F1204159ZE184226B<<<<<10";
    private static final String ID_CARD = "I<UTOD231458907<<<<<<<<<<<<<<<\n"
            + "7408122F1204159UTO<<<<<<<<<<<6\n"
            + "ERIKSSON<<ANNA<MARIA<<<<<<<<<<";

    @Test
    public void passportAndIdCardAreRead() {
        MrzRecord passport = MrzParser.parse(PASSPORT);
        assertTrue(passport instanceof MRP);
        assertEquals(MrzFormat.PASSPORT, passport.format);
        assertEquals("ERIKSSON", passport.surname);
        // The filler between the given names becomes a single space.
        assertEquals("ANNA MARIA", passport.givenNames);
        assertEquals("L898902C3", passport.documentNumber);
        assertEquals(MrzSex.Female, passport.sex);
        assertEquals("740812", passport.dateOfBirth.toMrz());
        // The expiry field 120415 gives day 15.
        assertEquals(15, passport.expirationDate.day);
        assertEquals("ZE184226B", ((MRP) passport).personalNumber);

        MrzRecord card = MrzParser.parse(ID_CARD);
        assertTrue(card instanceof MrtdTd1);
        assertEquals("D23145890", card.documentNumber);
        assertEquals("UTO", card.nationality);
        assertEquals("ANNA MARIA", card.givenNames);
    }

    @Test
    public void wrongCheckDigitsAndLayoutsAreRefused() {
        // Changing the document number's check digit from 6 to 7 no longer matches the number
        // L898902C3.
        MrzParseException e = assertThrows(MrzParseException.class, () -> MrzParser.parse(PASSPORT.replace("L898902C36", "L898902C37")));
        assertTrue(e.getMessage(), e.getMessage().contains("Wrong mrz checksum"));
        // The birth date becomes 740813 but keeps its check digit 2, which no longer matches it.
        e = assertThrows(MrzParseException.class, () -> MrzParser.parse(PASSPORT.replace("7408122F", "7408132F")));
        assertTrue(e.getMessage(), e.getMessage().contains("Wrong mrz checksum"));
        // Dropping the last eight characters shortens the second line from 44 to 36 characters.
        assertThrows(MrzParseException.class, () -> MrzParser.parse(PASSPORT.replace("B<<<<<10", "")));
        assertThrows(MrzParseException.class, () -> MrzParser.parse("P<UTO\nSHORT"));
    }
}
