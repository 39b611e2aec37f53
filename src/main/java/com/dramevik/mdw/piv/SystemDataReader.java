package com.dramevik.mdw.piv;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.credential.Credential;
import com.dramevik.mdw.chv.ChvContainerParser21;
import com.dramevik.mdw.chv.ChvContainerParser23;
import com.dramevik.mdw.chv.ChvContainerParser26;
import com.dramevik.mdw.data.nist.BiometricGroupContainer;
import com.dramevik.mdw.data.nist.Container;
import com.dramevik.mdw.data.nist.DiscoveryObjectContainer;
import com.dramevik.mdw.data.nist.KeyHistoryObjectContainer;
import com.dramevik.mdw.exception.DataException;
import com.dramevik.mdw.exception.GenericSWException;
import com.dramevik.mdw.exception.GenericServiceException;
import com.dramevik.mdw.exception.TransmitException;
import com.dramevik.mdw.security.keycontainer.KeyContainer;
import com.dramevik.mdw.security.keycontainer.KeyContainerParser;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is module dedicated to the business layer of the NIST system data objects.
 */
public class SystemDataReader {

  /**
   * Logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(SystemDataReader.class);

  /**
   * Private constructor.
   */
  private SystemDataReader() {
    // Nothing
  }

  /**
   * Load data object.
   *
   * @param context the protocol context.
   * @param object  the NIST data object.
   * @return the data object.
   * @throws GenericServiceException if the data object doesn't exist or cannot be read.
   */
  private static Container loadDataObject(final ProtocolContext context, final Container object)
      throws GenericServiceException {
    // Is Data Object exists?
    if (!context.getContainers().containsKey(object.getName())) {
      // An object the context does not know about is an error; it is never read from the card on
      // demand.
      throw new GenericServiceException("PIV Data Object '" + object + "' doesn't exist");
    }

    // Is Data Object empty?
    if (context.getContainers().get(object.getName()).isEmpty()) {
      // An empty object returns the caller's fresh instance, not the instance held in the context,
      // and nothing is read from the card.
      logger.warn(object.getName() + " Data Object is empty");
      return object;
    }

    // Is Data Object was not already parsed?
    if (context.getContainers().get(object.getName()).getTemplate() == null) {
      logger.debug("Read data object: " + object.getName());

      try {
        // Read it on card
        final byte[] dataObjectBuffer = context.readTaggedValue(context.getContainers().get(object.getName())
            .getDataObject().getTag());

        // Then load from Buffer
        context.getContainers().get(object.getName()).load(dataObjectBuffer);
      } catch (IOException exception) {
        // Only IOException is wrapped here. Card status and transmit failures from readTaggedValue
        // pass through unchanged.
        throw new GenericServiceException("An exception occurred while reading data object", exception);
      }
    }

    // Return the parsed Data Object
    return context.getContainers().get(object.getName()).getDataObject();
  }

  /**
   * Read CHV containers from card.
   *
   * @param context the protocol context.
   * @return the CHV container.
   * @throws GenericSWException if card returns unexpected status code.
   */
  public static Map<String, Credential> readChvContainers(final ProtocolContext context)
      throws GenericServiceException {
    // Read CHV container
    final byte[] container = CrtTemplate.toBerBytes(SystemDataReader.readSystemObject(context,
        SystemDataObject.CHV_MANAGEMENT));

    // If container is null or container length=0 => problem!
    if ((container == null) || (container.length == 0)) {
      // A null or empty buffer raises NullPointerException, not DataException, so callers that
      // catch only service exceptions will not see it.
      throw new NullPointerException("Null CHV container buffer");
    }

    // The buffer length alone selects the CHV layout: 21, 23 or 26 bytes. Any other length is
    // rejected with a DataException.
    if (21 == container.length) {
      return ChvContainerParser21.parseChvs(container);
    } else if (23 == container.length) {
      return ChvContainerParser23.parseChvs(container);
    } else if (26 == container.length) {
      return ChvContainerParser26.parseChvs(container);
    }

    throw new DataException("Invalid input size: " + container.length);
  }

  /**
   * Read system data object.
   *
   * @param context the protocol context.
   * @param object  the system data object.
   * @return the system data object bytes.
   * @throws GenericSWException if card returns unexpected status code.
   */
  private static byte[] readSystemObject(final ProtocolContext context, final SystemDataObject object)
      throws GenericSWException, TransmitException {
    logger.debug("Read system data object: " + object.name);
    // The system object is read by its tag alone, with no caching, so every call goes to the card.
    return context.readTaggedValue(object.tag);
  }

  /**
   * Read Container Discovery object.
   *
   * @param context the protocol context.
   * @return the Container Discovery object.
   * @throws GenericSWException if card returns unexpected status code.
   */
  public static Map<String, PivContainer> readContainerDiscovery(final ProtocolContext context)
      throws GenericServiceException {
    // Read Card Container Discovery
    final byte[] containerDiscovery = CrtTemplate.toBerBytes(SystemDataReader.readSystemObject(context,
        SystemDataObject.CONTAINER_DISCOVERY));

    // Parse it with a dedicated parser
    return CardContainerParser.parseContainers(containerDiscovery);
  }

  /**
   * Read Key Containers.
   *
   * @param context the protocol context.
   * @return a list of key containers.
   * @throws DataException      if input data are invalid.
   * @throws GenericSWException if card returns unexpected status code.
   */
  public static List<KeyContainer> readKeyContainers(final ProtocolContext context)
      throws DataException, GenericSWException, TransmitException {
    // The key container parser receives the context as well, so parsing may need further card
    // access.
    return KeyContainerParser.parse(context, CrtTemplate.toBerBytes(readSystemObject(context,
        SystemDataObject.KEY_CONTAINER_DISCOVERY)));
  }

  /**
   * Read Biometric Information Template Group.
   *
   * @param context the protocol context.
   * @return the group.
   * @throws GenericSWException if card returns unexpected status code.
   */
  public static BiometricGroupContainer readBiometricGroup(final ProtocolContext context)
      throws GenericServiceException {
    final BiometricGroupContainer bitGroup = new BiometricGroupContainer();

    try {
      // Unlike the other reads, the raw card bytes go straight to parseGroup without toBerBytes.
      // An IOException from parsing becomes a service exception.
      bitGroup.parseBiometricGroup(SystemDataReader.readSystemObject(context, SystemDataObject.BITG_TEMPLATE));
    } catch (IOException exception) {
      throw new GenericServiceException("An exception occurred while reading Biometric Information Template Group",
          exception);
    }

    return bitGroup;
  }

  /**
   * Read Discovery Object container.
   *
   * @param context the protocol context.
   * @return the Discovery Object container.
   * @throws GenericSWException if card returns unexpected status code.
   */
  public static DiscoveryObjectContainer readDiscoveryObject(final ProtocolContext context)
      throws GenericServiceException {
    // The cast holds only if the context maps this object's name to a DiscoveryObjectContainer.
    return (DiscoveryObjectContainer) loadDataObject(context, new DiscoveryObjectContainer());
  }

  /**
   * Read Key History container.
   *
   * @param context the protocol context.
   * @return the Key History container.
   * @throws GenericSWException if card returns unexpected status code.
   */
  public static KeyHistoryObjectContainer readKeyHistoryObject(final ProtocolContext context)
      throws GenericServiceException {
    return (KeyHistoryObjectContainer) loadDataObject(context, new KeyHistoryObjectContainer());
  }
}
