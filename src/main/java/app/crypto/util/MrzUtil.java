/*
 * Turns MRZ text into a string of document number, birth date and expiry date, each followed by
 * its check digit. parseMrz first splits a one-line MRZ into rows by its length using
 * insertLineBreaks, then hands it to MrzParser, then builds the result in toMrzWithCheckDigits.
 * Any failure along the way is rethrown as SecureCardException.
 */
package app.crypto.util;

import com.dramevik.mrz.MrzParser;
import com.dramevik.mrz.MrzRecord;
import com.dramevik.mrz.records.MrtdTd1;
import com.dramevik.mrz.records.MrtdTd2;
import com.dramevik.mrz.types.MrzFormat;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.card.exception.SecureCardException;

public class MrzUtil {
    public static final Logger LOG = LoggerFactory.getLogger(MrzUtil.class);

    public static String parseMrz(String mrz) throws SecureCardException {
        try {
            return toMrzWithCheckDigits(MrzParser.parse(insertLineBreaks(mrz)));
        } catch (Exception e) {
            throw new SecureCardException("Parsing MRZ failed", e);
        }
    }

    public static String insertLineBreaks(String mrz) throws SecureCardException {
        String crIndex;
        ArrayList<Integer> indexes = new ArrayList<>();
        // Text that already contains a newline is returned unchanged, whatever its length.
        if (mrz.contains("\n")) {
            crIndex = mrz;
        } else {
            int currentIndex;
            // TD1 needs two breaks. The later index (twice the column count) is inserted first so
            // the earlier index does not shift; for 3 rows of 30 characters, breaks go at 60 and
            // then at 30.
            if (mrz.length() == MrzFormat.MRTD_TD1.getRows() * MrzFormat.MRTD_TD1.getColumns()) {
                indexes.add(MrzFormat.MRTD_TD1.getColumns() * 2);
                currentIndex = MrzFormat.MRTD_TD1.getColumns();
            } else if (mrz.length() == MrzFormat.MRTD_TD2.getRows() * MrzFormat.MRTD_TD2.getColumns()) {
                currentIndex = MrzFormat.MRTD_TD2.getColumns();
            } else {
                // Only the three exact lengths are accepted; any other one-line length throws
                // SecureCardException.
                if (mrz.length() != MrzFormat.PASSPORT.getRows() * MrzFormat.PASSPORT.getColumns())
                    throw new SecureCardException("MRZ format is not supported. It does not match MRZ/MRTD td1, td2 or td3 formats.");
                currentIndex = MrzFormat.PASSPORT.getColumns();
            }

            indexes.add(currentIndex);
            crIndex = mrz;
            for (Integer currentIndex1 : indexes) {
                crIndex = crIndex.substring(0, currentIndex1) + "\n" + crIndex.substring(currentIndex1);
            }
        }
        return crIndex;
    }

    public static String toMrzWithCheckDigits(MrzRecord mrz) {

        // A non-empty optional field on a TD1 or TD2 record only logs a warning; that field never
        // appears in the returned string.
        if(mrz instanceof MrtdTd1 && !((MrtdTd1) mrz).optional.isEmpty() ||
                mrz instanceof MrtdTd2 && !((MrtdTd2) mrz).optional.isEmpty()
        ) {
            LOG.warn("Parsing MRZ: Optional attribute is not empty.");
            LOG.warn("MRZ Record : " + mrz.getClass().getSimpleName());
        }

        // The document number is formatted as a 9-character MRZ field. Each check digit is
        // computed over the same field text that comes just before it.
        return MrzParser.toMrz(mrz.getDocumentNumber(), 9) +
                MrzParser.computeCheckDigitChar(MrzParser.toMrz(mrz.getDocumentNumber(), 9)) +
                mrz.getDateOfBirth().toMrz() +
                MrzParser.computeCheckDigitChar(mrz.getDateOfBirth().toMrz()) +
                mrz.getExpirationDate().toMrz() +
                MrzParser.computeCheckDigitChar(mrz.getExpirationDate().toMrz());
    }

}
