/*
 * Fetches a file from the given URL, finds a constructed sequence in it, and turns each element of
 * that sequence into a key reference paired with its certificate. Any exception while fetching or
 * parsing is logged, and the map built so far is returned, so callers can get a partial or empty
 * map instead of an error.
 */
package com.dramevik.mdw.piv;

import com.dramevik.mdw.codec.SubLdsReader;
import com.dramevik.mdw.codec.UrlFetcher;
import com.dramevik.mdw.data.nist.KeyHistoryFileContainer;
import com.dramevik.mdw.icc.asn1.type.ConstructedSequence;
import com.dramevik.mdw.icc.asn1.type.DataElement;

import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.EnumMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Key history reader.
 */
public class KeyHistoryReader {

  /**
   * Logger.
   */
  private static final Logger logger = LoggerFactory.getLogger(KeyHistoryReader.class);

  /**
   * Private constructor.
   */
  private KeyHistoryReader() {
    // Nothing
  }

  /**
   * Read all off-card certificates from key history reference file.
   *
   * @param keyHistoryReferenceFile URL of the key history reference file.
   * @return all off-card certificates.
   */
  public static Map<KeyReference, X509Certificate> readKeyHistory(final URL keyHistoryReferenceFile) {
    // EnumMap iterates in KeyReference declaration order, and a later element with the same key id
    // replaces the earlier certificate.
    final Map<KeyReference, X509Certificate> certificates = new EnumMap<>(KeyReference.class);
    try {
      final UrlFetcher urlFetcher = new UrlFetcher();
      urlFetcher.setUrl(keyHistoryReferenceFile);
      final byte[] fileData = urlFetcher.fetchBytes();

      final SubLdsReader subLdsReader1 = new SubLdsReader(fileData);
      subLdsReader1.find(ConstructedSequence.TAG.getBytes());
      final byte[] value = subLdsReader1.getValue();

      final ConstructedSequence sequence = new ConstructedSequence(value, 0, value.length);
      for (DataElement element : sequence.getDataElements()) {
        final KeyHistoryFileContainer keyHistoryFileContainer = new KeyHistoryFileContainer();
        keyHistoryFileContainer.parseKeyHistoryFile(element.getBerValue());
        // fromKeyId throws for an id not in the enum, such as 0x05; the catch then stops the loop,
        // so later elements are lost.
        certificates.put(KeyReference.fromKeyId(keyHistoryFileContainer.getKeyReference()),
            keyHistoryFileContainer.getCertificate());
      }
    } catch (Exception e) {
      logger.error("Error with key history data", e);
    }
    return certificates;
  }
}
