package com.dramevik.mdw.security.keycontainer;

import com.dramevik.mdw.card.CardApi;
import com.dramevik.mdw.codec.HexUtils;
import com.dramevik.mdw.exception.DataException;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.piv.KeyReference;
import com.dramevik.mdw.piv.PivConstants;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Key Container Parser.
 * <p>
 * Attempts to parse a sequence of identical-size records as key containers.
 */
public class KeyContainerParser {

    private static final Logger log = LoggerFactory.getLogger(KeyContainerParser.class);

    private KeyContainerParser() {
    }

    /**
     * Parse the raw records.
     * <p>
     * Records of unexpected size are skipped; records with an already seen key id
     * or with a key id that is not an application key are logged and skipped.
     *
     * @param cardApi the card
     * @param data    the key container records
     * @return the parsed key containers
     * @throws DataException if the data cannot be split into records
     */
    public static List<KeyContainer> parse(final CardApi cardApi, final byte[] data) throws DataException {
        List<KeyContainer> containerList = new ArrayList<>();

        // Only the key id list is used to detect duplicates; previousKeys is never filled.
        List<KeyContainer> previousKeys = new ArrayList<>();
        List<Byte> previousKeyIds = new ArrayList<>();

        // Null input gives an empty list rather than an exception.
        if ((data == null) || (cardApi == null)) {
            log.error("Null input");
            return new ArrayList<>();
        }

        List<ByteBuffer> buffers;

        try {
            buffers = ByteUtils.splitIntoBlocks(data, PivConstants.KEY_CONTAINER_RECORD_SIZE);
        } catch (IOException e) {
            throw new DataException("An exception occurred", e);
        }

        for (ByteBuffer record : buffers) {
            // A trailing block shorter than a full record is skipped.
            if (record.capacity() != PivConstants.KEY_CONTAINER_RECORD_SIZE) {
                continue;
            }

            // The first record with a given key id wins; later ones with the same id are dropped.
            if (previousKeyIds.contains(record.array()[PivConstants.KEY_ID_OFFSET])) {
                log.warn("Key container with Id 0x" + HexUtils.byteToHex(record.array()[PivConstants.KEY_ID_OFFSET]) + " is already present");
                continue;
            }

            if (!KeyReference.hasKeyId(record.array()[PivConstants.KEY_ID_OFFSET])) {
                log.warn("Key container with Id 0x" + HexUtils.byteToHex(record.array()[PivConstants.KEY_ID_OFFSET]) + " is not an application key");
                continue;
            }

            // An id is recorded only after its container is built, so a record that throws here
            // stops the whole parse.
            containerList.add(new KeyContainer(cardApi, record.array()));
            previousKeyIds.add(record.array()[PivConstants.KEY_ID_OFFSET]);

        }
        return containerList;
    }
}
