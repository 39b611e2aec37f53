package reader.smartsd;

/**
 * Generic class of Smart SD errors.
 */
public enum SmartSdError {
	/**
	 * General error from the Smart SD card reader.
	 */
	SD_SMART_ERR_FAIL   ((char)1),

	///General problems with the Smart SD card reader
    SD_ERR_DLL           ('P'),

	/// Smart SD not initialized
	SD_ERR_SmartSD_NOT_INIT ('p'),

	/// When fail to write a block data to card
	SD_ERR_WRITE ('q'),

	/// When fail to read a block data to card
	SD_ERR_READ ('r'),

	/// When Set PPS index failed
	SD_ERR_SET_PPS_INDEX ('s'),

	/// On time-out problems
	SD_ERR_TIME_OUT ('t'),

	/// p-code not respond
	SD_ERR_Pcode_TIME_OUT ('u'),

	/// warning
	SD_WARNING_RESPONSE_LEN ('v'),

	/// PTS=FF, no answer
	SD_ERR_SPI_No_PPS ('w'),

	/// Set clock failed
	SD_ERR_SET_CLK_INDEX ('x'),

    /// Fixed Data length error
    SD_ERR_Fixed_DATA_Leng ('y');




	/// Error code
    public final char code;

    /**
     * Tells what went wrong from a given error code.
     * @param code
     * @return A description of the type of error, given its hexadecimal code.
     */
    public static String describeError(char code) {
        // Codes 1 to 5 and 'P' to 'o' are grouped as generic failure and DLL errors, which
        // overrides a match found in the loop for a code in those ranges, such as 'P'.
        SmartSdError result = SD_SMART_ERR_FAIL; // Will be overwritten

        boolean validCode = false;
        for (SmartSdError currentError : values()) {
            if (code == currentError.code) {
                result = currentError;
                validCode = true;
            }
        }
        // Manage the other potential errors not specified in the enum
        if ((code > 0) && (code <= 5)) {
            result = SD_SMART_ERR_FAIL;
            validCode = true;
        }
        if (('P' <= code) && (code <= 'o')) {
            result = SD_ERR_DLL;
            validCode = true;
        }

        if (validCode) {
            // Prints the matched group name with the original code in hex, so codes that share a
            // name stay distinct.
            return result.name()+" 0x"+Integer.toHexString(code);
        }
        return "Unknown error 0x"+Integer.toHexString(code);
    }

    /**
     * Constructor
     * @param code
     */
    SmartSdError(final char code) {
        this.code = code;
    }
}
