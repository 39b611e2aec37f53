package com.dramevik.mdw.codec;

import com.dramevik.mdw.exception.MrzParseException;
import com.dramevik.mrz.MrzParser;
import com.dramevik.mrz.MrzRecord;
import com.dramevik.mrz.records.MrtdTd1;
import com.dramevik.mrz.records.MrtdTd2;
import com.dramevik.mrz.types.MrzFormat;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MrzNormalizer {
	private static final Logger logger = LoggerFactory.getLogger(MrzNormalizer.class);
	private MrzNormalizer() {
		// disable instantiation
	}
	
	/**
	 * Parses an MRZ string, inserting the line breaks if they are missing, and builds the
	 * document number, date of birth and expiration date, each followed by its check digit.
	 *
	 * @param mrz The MRZ string to be parsed
	 * @return The document number, date of birth and expiration date with their check digits
	 * @throws MrzParseException If it fails to parse the MRZ string
	 */
	public static String toMrzString(String mrz) throws MrzParseException {
		try {
			List<Integer> indexNewRow = new ArrayList<Integer>();
			// Input that already contains a newline is passed to the parser unchanged; only
			// single-line input must match one of the three total lengths.
			if(!mrz.contains("\n")) {
				if(mrz.length() == MrzFormat.MRTD_TD1.getRows() * MrzFormat.MRTD_TD1.getColumns()) {
					// Breaks are inserted from the highest index down, so the earlier insertion
					// does not shift the later position; reversing the order would misplace the
					// second break.
					indexNewRow.add(MrzFormat.MRTD_TD1.getColumns() * 2);
					indexNewRow.add(MrzFormat.MRTD_TD1.getColumns());
				} else if(mrz.length() == MrzFormat.MRTD_TD2.getRows() * MrzFormat.MRTD_TD2.getColumns()) {
					indexNewRow.add(MrzFormat.MRTD_TD2.getColumns());
				} else if(mrz.length() == MrzFormat.PASSPORT.getRows() * MrzFormat.PASSPORT.getColumns()) {
					indexNewRow.add(MrzFormat.PASSPORT.getColumns());
				} else throw new MrzParseException("MRZ format is not supported. It does not match MRZ/MRTD td1, td2 or td3 formats.");
				for(Integer i : indexNewRow) {
					mrz = mrz.substring(0, i) + "\n" + mrz.substring(i);
				}
			}

			MrzRecord record = MrzParser.parse(mrz);
			if ((record instanceof MrtdTd1 && (((MrtdTd1) record).optional.isEmpty() == false))
					||
					(record instanceof MrtdTd2 && (((MrtdTd2) record).optional.isEmpty() == false))
			) {
				logger.warn("Parsing MRZ: Optional attribute is not empty.");
				logger.warn("MRZ Record : " + record.toString());
			}

			// Document number is padded or cut to 9 characters before its check digit is computed,
			// so the result is always number, digit, birth date, digit, expiry date, digit.
			return MrzParser.toMrz(record.getDocumentNumber(), 9)
					+ MrzParser.computeCheckDigitChar(MrzParser.toMrz(record.getDocumentNumber(), 9))
					+ record.getDateOfBirth().toMrz() + MrzParser.computeCheckDigitChar(record.getDateOfBirth().toMrz())
					+ record.getExpirationDate().toMrz() + MrzParser.computeCheckDigitChar(record.getExpirationDate().toMrz());
		} catch (Exception e) {
			throw new MrzParseException("Parsing MRZ failed", e);
		}
	}

}
