/*
 * Pads byte arrays for card operations. padWithFill builds the layout 00 01, a run of FF bytes,
 * 00, then the data, at a fixed total length. padIso7816 appends 0x80 and zeros up to the next
 * multiple of a MAC block size.
 */
package app.crypto.util;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.card.exception.CardOperationException;
import app.card.file.CardUtils;

public abstract class PaddingUtil {
    public static final Logger LOG = LoggerFactory.getLogger(PaddingUtil.class);

    public static byte[] padWithFill(byte[] data, int dataPaddedLength) throws CardOperationException{
        byte[] paddingPrefix = new byte[]{(byte) 0x00};
        byte[] paddingSuffix = new byte[]{(byte) 0x01};
        byte[] padding;
        byte[] dataToBePadded;

        try {

            LOG.debug("data length: " + data.length + " | dataPaddedLength: " + dataPaddedLength);
            // Three bytes are the fixed markers: for a 128-byte output and 20 data bytes the fill
            // is 105. Fewer than 8 FF bytes throws CardOperationException.
            int fillSize = dataPaddedLength - data.length - 3;
            if (fillSize < 8) {
                throw new CardOperationException("Data incorrect. Padding not possible");
            } else {
                padding = new byte[fillSize];
                Arrays.fill(padding, (byte) 0xFF);
                dataToBePadded = CardUtils.concatArrays(paddingPrefix, paddingSuffix, padding, paddingPrefix, data);
            }
        }
        catch (NegativeArraySizeException e)
        {
            throw new CardOperationException("Data incorrect (too long data).");
        }
        return dataToBePadded;
    }

    public static byte[] padIso7816(byte[] data, int macBlockSize) {

        // Block-aligned input still gains a full block: 16 bytes with block size 16 become 32,
        // that is 0x80 then fifteen zero bytes.
        int padBytes = macBlockSize - (data.length % macBlockSize);
        byte[] paddedData = new byte[data.length + padBytes];
        System.arraycopy(data, 0, paddedData, 0, data.length);
        paddedData[data.length] = (byte) 0x80;
        return paddedData;
    }

}
