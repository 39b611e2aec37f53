package com.dramevik.mdw.smartcardio.androidadapter.microsd;

public enum SdErrorCode {
    SD_SMART_ERR_FAIL('\u0001'),
    SD_ERR_DLL('P'),
    SD_ERR_SmartSD_NOT_INIT('p'),
    SD_ERR_WRITE('q'),
    SD_ERR_READ('r'),
    SD_ERR_SET_PPS_INDEX('s'),
    SD_ERR_TIME_OUT('t'),
    SD_ERR_Pcode_TIME_OUT('u'),
    SD_WARNING_RESPONSE_LEN('v'),
    SD_ERR_SPI_No_PPS('w'),
    SD_ERR_SET_CLK_INDEX('x'),
    SD_ERR_Fixed_DATA_Leng('y');

    public final char code;

    SdErrorCode(char code) {
        this.code = code;
    }


    public static String describe(char errorCode) {
        boolean valid = false;
        for (SdErrorCode err : values()) {
            if (errorCode == err.code || isFailCode(errorCode) || isDllCode(errorCode)) {
                valid = true;
                break;
            }
        }
        if (valid) {
            SdErrorCode target;
            if (isFailCode(errorCode)) {
                target = SD_SMART_ERR_FAIL;
            } else if (isDllCode(errorCode)) {
                target = SD_ERR_DLL;
            } else {
                target = null;

                for (SdErrorCode err : values()) {
                    if (errorCode == err.code) {
                        target = err;
                        break;
                    }
                }

                if (target == null) throw new IllegalArgumentException("Not a valid error code: " + Character.toString(errorCode));
            }
            return target.name() + " 0x" + Integer.toHexString(errorCode);
        }
        return "Unknown error 0x" + Integer.toHexString(errorCode);
    }

    private static boolean isFailCode(char code) {
        return code > '\u0000' && code <= '\u0005';
    }

    private static boolean isDllCode(char errorCode) {
        return 'P' <= errorCode && errorCode <= 'o';
    }
}
