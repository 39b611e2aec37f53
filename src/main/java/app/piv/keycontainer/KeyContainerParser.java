/*
 * Splits card data into 12-byte key container blocks and turns each accepted block into a
 * KeyContainerInfo, keeping the order of the data. A block is skipped when its size is not 12,
 * when its first byte repeats an id already accepted, or when that byte matches no PivKeyId. Null
 * data or a null session yields an empty list. An IOException from splitting is rethrown as a
 * CardOperationException.
 */
package app.piv.keycontainer;

import app.card.aid.CardSession;
import app.card.exception.CardOperationException;
import app.card.file.CardUtils;
import app.crypto.util.HexUtil;
import app.piv.PivKeyId;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyContainerParser {
    public static final Logger logger = LoggerFactory.getLogger(KeyContainerParser.class);

    public static List<KeyContainerInfo> parse(CardSession exchange, byte[] data) throws CardOperationException {
        List<KeyContainerInfo> retKeyContainers = new ArrayList<>();
        List<ByteBuffer> blocks = new ArrayList<>();
        List<Byte> containersIds = new ArrayList<>();

        if(data == null || exchange == null) {
           logger.error("Null input");
           return new ArrayList<>();
        }

        try {
            blocks = CardUtils.splitBlocks(data, 12);
        } catch (IOException ioe) {
            throw new CardOperationException("An exception occurred",ioe);
        }
        for(ByteBuffer bb : blocks) {
            // Any block whose capacity is not 12 is ignored without logging, so the constructors
            // never see a partial block.
            if (bb.capacity() == 12 ) {
                byte[] containerInfo = bb.array();
                // The first block with a given id wins; later blocks with the same id are logged
                // and skipped.
                if(containersIds.contains(containerInfo[0])){
                    logger.warn("Key container with Id 0x" + HexUtil.byteToHex(containerInfo[0]) + " is already present");
                    continue;
                }
                // only ids of known application keys are accepted
                boolean applicationKey = false;
                for (PivKeyId pivKeyId : PivKeyId.values()) {
                    if (pivKeyId.keyId == containerInfo[0]) {
                        applicationKey = true;
                        break;
                    }
                }
                if(!applicationKey) {
                    logger.warn("Key container with Id 0x" + HexUtil.byteToHex(containerInfo[0]) + " is not an application key");
                } else
                {
                    retKeyContainers.add(new KeyContainerInfo(exchange,containerInfo));
                    // Only accepted ids are recorded, so a rejected unknown id is not counted as
                    // seen.
                    containersIds.add(containerInfo[0]);
                }
            }
        }
        return retKeyContainers;
    }
}
