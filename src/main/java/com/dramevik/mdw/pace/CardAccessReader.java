/*
 * Reads the EF.CardAccess file from a card, decodes its BER-encoded set of security infos, and
 * sorts each entry into a typed list by the protocol OID it carries. The static readCardAccess
 * method does all the work. It reads the bytes through CardApi and decodes them into
 * SecurityInfos. For each entry it then tests the OID against fixed groups in a set order,
 * re-encodes the entry, and decodes it again as the type that group uses. Each entry lands in at
 * most one list; entries that match no group are only logged. Read and parse failures are logged
 * rather than thrown, so the caller always gets a reader, possibly with empty lists.
 */
package com.dramevik.mdw.pace;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.asn1.ChipAuthInfo;
import com.dramevik.mdw.asn1.SecurityInfos;
import com.dramevik.mdw.asn1.ObjectIdentifiers;
import com.dramevik.mdw.asn1.ProtocolData;
import com.dramevik.mdw.asn1.ProtocolParameters;
import com.dramevik.mdw.asn1.ProtocolInfo;
import com.dramevik.mdw.asn1.ProtocolParameters;
import com.dramevik.mdw.asn1.ProtocolInfo;
import com.dramevik.mdw.card.CardApi;
import com.dramevik.mdw.exception.DataException;
import com.dramevik.mdw.exception.FCPException;
import com.dramevik.mdw.exception.GenericSWException;
import com.dramevik.mdw.exception.TransmitException;
import com.dramevik.mdw.file.crt.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.openmuc.mdw.jasn1.ber.ReverseByteArrayOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class parses the EF.CardAccess file.
 *
 */
public class CardAccessReader {

  private static final Logger log = LoggerFactory.getLogger(CardAccessReader.class);

  /**
   * Each list collects the entries of one OID group in the order they appear in the file; the
   * first group an entry's OID matches in readCardAccess decides which list it joins.
   */
  private List<ProtocolInfo> paceInfos = new ArrayList<>();
  private List<ProtocolParameters> chipAuthInfos = new ArrayList<>();
  private List<ProtocolData> passwordInfos = new ArrayList<>();
  private List<ProtocolInfo> dataInfos = new ArrayList<>();
  private List<ProtocolParameters> caInfos = new ArrayList<>();
  private List<ChipAuthInfo> taInfos = new ArrayList<>();

  /**
   * Builds a fresh reader on every call, so nothing carries over between reads. If the card read
   * throws one of the four caught exception types, a warning is logged and the reader is returned
   * as it stands.
   */
  public final static CardAccessReader readCardAccess(CardApi mdw) {
    CardAccessReader result = new CardAccessReader();
    log.info("Reading EF.CardAccess ...");
    try {
      // EF.CardAccess file identifier (0x011C)
      byte[] data = mdw
          .readFile(ByteUtils.shortToBytes((short) 284));
      log.debug("parse");

      SecurityInfos entryList = new SecurityInfos();

      // A missing or empty file yields an empty reader instead of an exception, and the decoder is
      // never called.
      if (data == null || data.length == 0) {
        log.error("Null Input Data");
        return result;
      }

      // A decode failure is logged but not rethrown, and the loop below still runs over the
      // decoder's entry list.
      try {
        entryList.decode(new ByteArrayInputStream(data));
      } catch (IOException e) {
        log.error("Error while parsing EF.CardAccess", e);
      }

      for (ProtocolData pd : entryList.getEntries()) {
        // A new reverse output stream is opened for each entry and closed by try-with-resources,
        // so no bytes from an earlier entry end up in the next re-encoding. An IOException while
        // handling one entry is logged, and the loop moves on to the next entry.
        try (ReverseByteArrayOutputStream os = new ReverseByteArrayOutputStream(1000, true);) {
          // Groups are tested in this order: chipAuth, basicAuth, basicKeyAgreement,
          // paceOidSupported, protocolDomainSupported, and finally pinOidsSupported. The continue
          // after each match keeps an entry out of all later groups. Matching compares the dotted
          // string forms of the OIDs, not the OID objects.
          boolean chipAuth = ObjectIdentifiers.id_0_4_0_127_0_7_2_2_1_1.toString().equals(pd.getProtocol()
              .toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_1_2.toString().equals(pd.getProtocol().toString());

          if (chipAuth) {
            // The generic entry is written back to BER and read again as the specific type, so
            // that type's extra fields are parsed from the same bytes; every group below repeats
            // this step.
            pd.encode(os);
            ChipAuthInfo info = new ChipAuthInfo();
            info.decode(new ByteArrayInputStream(os.getArray()));
            result.taInfos.add(info);
            continue;
          }

          boolean basicAuth = ObjectIdentifiers.id_0_4_0_127_0_7_2_2_3_1_1.toString().equals(pd.getProtocol()
              .toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_3_1_2.toString().equals(pd.getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_3_1_3.toString().equals(pd.getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_3_1_4.toString().equals(pd.getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_3_2_1.toString().equals(pd.getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_3_2_2.toString().equals(pd.getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_3_2_3.toString().equals(pd.getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_3_2_4.toString().equals(pd.getProtocol().toString());

          if (basicAuth) {
            pd.encode(os);
            ProtocolInfo info = new ProtocolInfo();
            info.decode(new ByteArrayInputStream(os.getArray()));
            result.dataInfos.add(info);
            continue;
          }

          boolean basicKeyAgreement = ObjectIdentifiers.id_0_4_0_127_0_7_2_2_3_1.toString().equals(pd
              .getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_3_2.toString().equals(pd.getProtocol().toString());

          if (basicKeyAgreement) {
            pd.encode(os);
            ProtocolParameters info = new ProtocolParameters();
            info.decode(new ByteArrayInputStream(os.getArray()));
            result.caInfos.add(info);
            continue;
          }

          // Nineteen OIDs, named by the constants with suffixes 4.1.x, 4.2.x, 4.3.x and 4.4.x for
          // x from 1 to 4, and 4.6.x for x from 2 to 4.
          boolean paceOidSupported = ObjectIdentifiers.id_0_4_0_127_0_7_2_2_4_1_1.toString().equals(pd.getProtocol()
              .toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_4_1_2.toString().equals(pd.getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_4_1_3.toString().equals(pd.getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_4_1_4.toString().equals(pd.getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_4_3_1.toString().equals(pd.getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_4_3_2.toString().equals(pd.getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_4_3_3.toString().equals(pd.getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_4_3_4.toString().equals(pd.getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_4_6_2.toString().equals(pd.getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_4_6_3.toString().equals(pd.getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_4_6_4.toString().equals(pd.getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_4_2_1.toString().equals(pd.getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_4_2_2.toString().equals(pd.getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_4_2_3.toString().equals(pd.getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_4_2_4.toString().equals(pd.getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_4_4_1.toString().equals(pd.getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_4_4_2.toString().equals(pd.getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_4_4_3.toString().equals(pd.getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_4_4_4.toString().equals(pd.getProtocol().toString());

          if (paceOidSupported) {
            pd.encode(os);
            ProtocolInfo info = new ProtocolInfo();
            info.decode(new ByteArrayInputStream(os.getArray()));

            // The readable name is used only in the debug log below. An OID that matches no case
            // keeps its dotted form, and the stored info is the same either way.
            String name = info.getProtocol().toString();
            switch (info.getProtocol().toString()) {
              case "0.4.0.127.0.7.2.2.4.1.1":
                name = "id-PACE-DH-GM-3DES-CBC-CBC";
                break;
              case "0.4.0.127.0.7.2.2.4.6.2":
                name = "id-PACE-ECDH-CAM-AES-CBC-CMAC-128";
                break;
              case "0.4.0.127.0.7.2.2.4.6.3":
                name = "id-PACE-ECDH-CAM-AES-CBC-CMAC-192";
                break;
              case "0.4.0.127.0.7.2.2.4.6.4":
                name = "id-PACE-ECDH-CAM-AES-CBC-CMAC-256";
                break;
              case "0.4.0.127.0.7.2.2.4.2.1":
                name = "id-PACE-ECDH-GM-3DES-CBC-CBC";
                break;
              case "0.4.0.127.0.7.2.2.4.3.1":
                name = "id-PACE-DH-IM-3DES-CBC-CBC";
                break;
              case "0.4.0.127.0.7.2.2.4.4.1":
                name = "id-PACE-ECDH-IM-3DES-CBC-CBC";
                break;
              case "0.4.0.127.0.7.2.2.4.1.2":
                name = "id-PACE-DH-GM-AES-CBC-CMAC-128";
                break;
              case "0.4.0.127.0.7.2.2.4.1.3":
                name = "id-PACE-DH-GM-AES-CBC-CMAC-192";
                break;
              case "0.4.0.127.0.7.2.2.4.1.4":
                name = "id-PACE-DH-GM-AES-CBC-CMAC-256";
                break;
              case "0.4.0.127.0.7.2.2.4.2.2":
                name = "id-PACE-ECDH-GM-AES-CBC-CMAC-128";
                break;
              case "0.4.0.127.0.7.2.2.4.2.3":
                name = "id-PACE-ECDH-GM-AES-CBC-CMAC-192";
                break;
              case "0.4.0.127.0.7.2.2.4.2.4":
                name = "id-PACE-ECDH-GM-AES-CBC-CMAC-256";
                break;
              case "0.4.0.127.0.7.2.2.4.3.2":
                name = "id-PACE-DH-IM-AES-CBC-CMAC-128";
                break;
              case "0.4.0.127.0.7.2.2.4.3.3":
                name = "id-PACE-DH-IM-AES-CBC-CMAC-192";
                break;
              case "0.4.0.127.0.7.2.2.4.3.4":
                name = "id-PACE-DH-IM-AES-CBC-CMAC-256";
                break;
              case "0.4.0.127.0.7.2.2.4.4.2":
                name = "id-PACE-ECDH-IM-AES-CBC-CMAC-128";
                break;
              case "0.4.0.127.0.7.2.2.4.4.3":
                name = "id-PACE-ECDH-IM-AES-CBC-CMAC-192";
                break;
              case "0.4.0.127.0.7.2.2.4.4.4":
                name = "id-PACE-ECDH-IM-AES-CBC-CMAC-256";
                break;
              default:
                break;
            }

            log.debug("Supported PACE Protocol found: " + name);
            // Nothing checks for duplicates, so an OID that appears twice in the file is stored
            // twice, in file order.
            result.paceInfos.add(info);
            continue;
          }

          boolean protocolDomainSupported = ObjectIdentifiers.id_0_4_0_127_0_7_2_2_4_1.toString().equals(pd
              .getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_4_2.toString().equals(pd.getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_4_3.toString().equals(pd.getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_4_4.toString().equals(pd.getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_4_6.toString().equals(pd.getProtocol().toString());

          if (protocolDomainSupported) {
            pd.encode(os);
            ProtocolParameters info = new ProtocolParameters();
            info.decode(new ByteArrayInputStream(os.getArray()));
            result.chipAuthInfos.add(info);
            continue;
          }

          boolean pinOidsSupported = ObjectIdentifiers.id_0_4_0_127_0_7_2_2_12_1.toString().equals(pd.getProtocol()
              .toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_12_2.toString().equals(pd.getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_12_3.toString().equals(pd.getProtocol().toString())
              || ObjectIdentifiers.id_0_4_0_127_0_7_2_2_12_4.toString().equals(pd.getProtocol().toString());

          // An entry that matched no group is logged as a warning and dropped; the parse carries
          // on with the next entry.
          if (!pinOidsSupported) {
            log.warn("SecurityInfo not supported - OID = " + pd.getProtocol().toString());
            continue;
          }

          // Reached only for the four pinOidsSupported OIDs; these entries are kept as plain
          // ProtocolData after the same re-encode step.
          pd.encode(os);
          ProtocolData info = new ProtocolData();
          info.decode(new ByteArrayInputStream(os.getArray()));
          log.debug("Supported Password for PACE found: " + info.getProtocol());
          result.passwordInfos.add(info);
        } catch (IOException e) {
          log.error("Error while parsing EF.CardAccess", e);
        }
      }
    } catch (DataException | FCPException | GenericSWException | TransmitException e) {
      log.warn("Failed to read EF.CardAccess", e);
    }

    // The lists hold every entry collected before any failure; an empty file or a failed read
    // leaves them empty.
    return result;
  }

  /**
   * Returns the internal list itself, not a copy, so a caller's changes show up in this reader.
   */
  public final List<ProtocolInfo> getPaceInfos() {
    return paceInfos;
  }

  /**
   * Also the internal list, not a copy.
   */
  public final List<ProtocolData> getPasswordInfos() {
    return passwordInfos;
  }
}
