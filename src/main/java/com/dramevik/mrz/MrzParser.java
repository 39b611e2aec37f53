/*
 * Turns MRZ text into a record. parse splits the rows, lets MrzFormat pick the layout, checks the
 * length of every row, and hands the rows to that layout's record, which reads its fields through
 * the static helpers here. The helpers extract filler-trimmed fields, YYMMDD dates and names, and
 * verify ICAO check digits, throwing MrzParseException on any mismatch.
 */
package com.dramevik.mrz;

import com.dramevik.mrz.records.FrenchIdCard;
import com.dramevik.mrz.records.MRP;
import com.dramevik.mrz.records.MrtdTd1;
import com.dramevik.mrz.records.MrtdTd2;
import com.dramevik.mrz.records.MrvA;
import com.dramevik.mrz.records.MrvB;
import com.dramevik.mrz.records.SlovakId2_34;
import com.dramevik.mrz.types.MrzDate;
import com.dramevik.mrz.types.MrzFormat;

/**
 * Parses the machine readable zone of a travel or identity document (ICAO 9303 layouts TD1, TD2,
 * TD3 and the visas, with the French and Slovak identity cards): rows separated by new lines.
 */
public final class MrzParser {
    /**
     * Applied in turn by position: characters 0, 1, 2 and 3 get 7, 3, 1 and 7.
     */
    private static final int[] WEIGHTS = {7, 3, 1};

    private MrzParser() {
    }

    public static MrzRecord parse(String mrz) {
        if (mrz == null) {
            throw new MrzParseException("No MRZ");
        }
        // Trimming first drops surrounding blank lines and spaces, and both \n and \r\n end a row.
        String[] rows = mrz.trim().split("\\r?\\n");
        MrzFormat format = MrzFormat.get(rows);
        if (format == null) {
            throw new MrzParseException("Unknown MRZ layout: " + rows.length + " rows");
        }
        for (String row : rows) {
            // Each layout's record reads fixed positions, so this length check keeps all its
            // substring calls in range.
            if (row.length() != format.getColumns()) {
                throw new MrzParseException("Rows of " + format + " have " + format.getColumns() + " characters");
            }
        }
        MrzRecord record = create(format);
        record.fromMrz(rows);
        return record;
    }

    private static MrzRecord create(MrzFormat format) {
        switch (format) {
            case MRTD_TD1: return new MrtdTd1();
            case MRTD_TD2: return new MrtdTd2();
            case PASSPORT: return new MRP();
            case MRV_VISA_A: return new MrvA();
            case MRV_VISA_B: return new MrvB();
            case SLOVAK_ID_234: return new SlovakId2_34();
            // Any format not listed above, FRENCH_ID included, gets a FrenchIdCard.
            default: return new FrenchIdCard();
        }
    }

    /** The characters from..to (excluded) of a row, without their trailing fillers. */
    public static String field(String row, int from, int to) {
        // Only trailing fillers are removed, so <<AB< comes back as <<AB.
        return trimFiller(row.substring(from, to));
    }

    /** A YYMMDD field followed by its check digit at 'to'. */
    public static MrzDate date(String row, int from, int to, String name) {
        checkDigit(row, from, to, name);
        String s = row.substring(from, to);
        try {
            // The check digit has already passed, so only MRZ characters remain; 520727 gives 52,
            // 7 and 27, and any letter ends in the catch below.
            return new MrzDate(Integer.parseInt(s.substring(0, 2)), Integer.parseInt(s.substring(2, 4)),
                    Integer.parseInt(s.substring(4, 6)));
        } catch (NumberFormatException e) {
            throw new MrzParseException("Invalid " + name + " date: " + s);
        }
    }

    /** Checks that the digit at 'to' is the check digit of the characters from..to. */
    public static void checkDigit(String row, int from, int to, String name) {
        checkDigit(row.substring(from, to), row.charAt(to), name);
    }

    public static void checkDigit(String value, char digit, String name) {
        // For 520727 the expected digit is 3, so any other digit fails.
        char expected = computeCheckDigitChar(value);
        // a filler in place of the digit is allowed for an empty optional field
        if (digit != expected && !(digit == '<' && trimFiller(value).isEmpty())) {
            throw new MrzParseException("Wrong mrz checksum of " + name + ": expected " + expected + ", found " + digit);
        }
    }

    /** The ICAO check digit: weights 7, 3, 1; digits as themselves, A-Z as 10-35, '<' as 0. */
    public static int computeCheckDigit(String value) {
        int sum = 0;
        for (int i = 0; i < value.length(); i++) {
            // For 520727 the sum is 5*7 + 2*3 + 0*1 + 7*7 + 2*3 + 7*1 = 103, and 103 mod 10 gives
            // 3.
            sum += charValue(value.charAt(i)) * WEIGHTS[i % 3];
        }
        return sum % 10;
    }

    public static char computeCheckDigitChar(String value) {
        return (char) ('0' + computeCheckDigit(value));
    }

    private static int charValue(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        }
        if (c >= 'A' && c <= 'Z') {
            return c - 'A' + 10;
        }
        if (c == '<') {
            return 0;
        }
        // Lower case letters, spaces and any other character fail the whole parse here.
        throw new MrzParseException("Invalid MRZ character '" + c + "'");
    }

    /** A value written in MRZ characters: upper case, fillers for spaces, padded to length. */
    public static String toMrz(String value, int length) {
        // A null value becomes all fillers; ab cd with length 6 becomes AB<CD<, and a longer value
        // is cut to length.
        StringBuilder sb = new StringBuilder(value == null ? "" : value.toUpperCase().replace(' ', '<'));
        while (sb.length() < length) {
            sb.append('<');
        }
        return sb.substring(0, length);
    }

    static String[] splitName(String field) {
        String name = trimFiller(field);
        int split = name.indexOf("<<");
        // The first double filler splits the surname from the given names, and without one the
        // whole field is the surname: AB<<CD<EF<<< gives AB and CD EF.
        String surname = split < 0 ? name : name.substring(0, split);
        String given = split < 0 ? "" : trimFiller(name.substring(split + 2));
        return new String[] {surname.replace('<', ' ').trim(), given.replace('<', ' ').trim()};
    }

    private static String trimFiller(String s) {
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) == '<') {
            end--;
        }
        return s.substring(0, end);
    }
}
