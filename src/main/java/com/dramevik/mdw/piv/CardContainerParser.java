package com.dramevik.mdw.piv;

import com.dramevik.mdw.data.nist.PivDataObject;
import com.dramevik.mdw.exception.DataException;
import com.dramevik.mdw.file.crt.ByteUtils;
import com.dramevik.mdw.icc.asn1.type.Tag;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is card container parser.
 */
public class CardContainerParser {

  /**
   * Logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(CardContainerParser.class);

  /**
   * Private constructor.
   */
  private CardContainerParser() {
    // Nothing
  }

  /**
   * Parse card container.
   *
   * @param ccc the card container.
   * @return a map a PivContainer indexed by data object name.
   * @throws DataException if the input data {@code ccc} is wrong.
   */
  public static Map<String, PivContainer> parseContainers(final byte[] ccc)
      throws DataException {
    // Containers are keyed by the name of their certificate or data object, so a later block with
    // the same name replaces an earlier one.
    final Map<String, PivContainer> containerMap = new HashMap<>();
    final List<PivContainer> containerList = new ArrayList<>();

    // Split into blocks
    final List<ByteBuffer> blocks;
    try {
      // The input is cut into consecutive blocks of CONTAINER_LENGTH bytes; a splitting failure is
      // rethrown as a DataException.
      blocks = ByteUtils.splitIntoBlocks(ccc, PivConstants.CONTAINER_LENGTH);
    } catch (IOException exception) {
      throw new DataException("An exception occurred", exception);
    }

    // Process each block
    for (ByteBuffer blk : blocks) {
      // Does block length is valid?
      if (blk.capacity() == PivConstants.CONTAINER_LENGTH) {
        // Get block data
        final byte[] data = blk.array();

        PivContainer subContainer;
        String containerName;
        // First tag is a KeyReference?
        if (KeyReference.hasTag(new Tag(new byte[] {data[0], data[1], data[2]}, 0, 3))) {
          // Decode CertificateContainer
          subContainer = new CertificateContainer(data);
          containerName = ((CertificateContainer) subContainer).getNistCertificate().getName();
        } else if (PivDataObject.isKnownTag(new Tag(new byte[] {data[0], data[1], data[2]}, 0, 3))) {
          // Decode PivContainer
          subContainer = new PivContainer(data);
          containerName = subContainer.getDataObject().getName();
        } else {
          // Ignore container
          logger.warn("Invalid Input: Unknown container tag: "
              + new Tag(new byte[] {data[0], data[1], data[2]}, 0, 3).toString());
          // A block with an unknown tag is logged and skipped, so it never stops the rest of the
          // parse.
          continue;
        }

        // Add container in map
        containerMap.put(containerName, subContainer);
      }
    }

    // Return the map
    return containerMap;
  }
}
