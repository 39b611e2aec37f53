/*
 * Reads the card's security-information file, decodes it as a SecurityInfos sequence and sorts
 * each entry into one of six public lists according to its protocol OID. read fetches the file
 * through the CardSession and passes the bytes to parse. Card errors are logged, and the returned
 * object then keeps empty lists. parse re-encodes each entry and decodes it again as the model
 * class of its branch, so the lists hold typed objects rather than raw ProtocolData. The static
 * OID predicates drive the branch choice. parse only appends, so calling it twice adds to the
 * earlier results.
 */
package app.pace;

import app.asn1.model.ChipAuthPublicKeyInfo;
import app.asn1.model.ChipAuthenticationInfo;
import app.asn1.model.DomainParameters;
import app.asn1.model.SecurityInfos;
import app.asn1.model.ObjectIdentifiers;
import app.asn1.model.ProtocolData;
import app.asn1.model.ProtocolInfo;
import app.asn1.model.VersionedProtocol;
import app.card.aid.CardSession;
import app.card.exception.CardCauseException;
import app.card.exception.CardOperationException;
import app.card.exception.SimpleCardException;
import app.card.exception.StatusWordException;
import app.card.file.CardUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.openmuc.jasn1.ber.ReverseByteArrayOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardAccess {

    public static final Logger logger = LoggerFactory.getLogger(CardAccess.class);

    /**
     * Only parse fills these lists, and the element type shows which branch feeds each one:
     * ChipAuthenticationInfo entries come from the isPaceOid branch, DomainParameters from
     * isChipAuthOid, and ProtocolData from the four password OIDs.
     */
    public List<ChipAuthenticationInfo> paceInfos = new ArrayList<>();
    public List<DomainParameters> chipAuthInfos = new ArrayList<>();
    public List<ProtocolData> passwordInfos = new ArrayList<>();

    /**
     * VersionedProtocol entries come from the isPublicKeyOid branch, ProtocolInfo entries from the
     * oidArc2231/oidArc2232 branch and ChipAuthPublicKeyInfo entries from the
     * oidArc2211/oidArc2212 branch.
     */
    public List<VersionedProtocol> publicKeyInfos = new ArrayList<>();
    public List<ProtocolInfo> domainParamInfos = new ArrayList<>();
    public List<ChipAuthPublicKeyInfo> chipAuthDomainInfos = new ArrayList<>();

    static {
        // Lists allocated at class load and never used
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
        new ArrayList<>();
    }

    /**
     * The four card exception types never reach the caller. They are logged as a warning, and the
     * caller gets an object whose lists are empty, just as for an empty file.
     */
    public static final CardAccess read(CardSession card) {
        CardAccess pcai = new CardAccess();

        logger.info("Reading EF.CardAccess ...");

        try {
            // The file identifier 0x011C is converted to its byte form by CardUtils.toBytes before
            // being handed to readFile.
            pcai.parse(card.readFile(CardUtils.toBytes((short)0x011C)));
        } catch (CardOperationException | SimpleCardException | StatusWordException | CardCauseException ex) {
            logger.warn("Failed to read EF.CardAccess", ex);
        }

        return pcai;
    }

    /**
     * Null or empty input only logs and returns, leaving the lists untouched. If decode throws an
     * IOException, the error is logged and parsing continues with whatever elements were decoded.
     */
    public final void parse(byte[] data) {
        logger.debug("parse");
        SecurityInfos infos = new SecurityInfos();

        if (data == null || data.length == 0) {
            logger.error("Null Input Data");
            return;
        }

        try {
            infos.decode(new ByteArrayInputStream(data));
        } catch (IOException ex) {
            logger.error("Error while parsing EF.CardAccess", ex);
        }
        // A sequence that failed to decode can leave elements null. Replacing it with an empty
        // list makes the loop below do nothing instead of throwing.
        if (infos.elements == null) {
            infos.elements = new ArrayList<>();
        }

        for (ProtocolData protInfo : infos.elements) {
            // A new stream for each entry keeps one entry's bytes out of the next decode, and
            // try-with-resources closes it even when decoding fails.
            try (ReverseByteArrayOutputStream berInfo = new ReverseByteArrayOutputStream(1000, true)) {
                // The OID is tested against the branches in this order and the first match wins,
                // so an OID accepted by two checks would only ever reach the earlier list.
                String oid = protInfo.protocol.toString();
                // Parse data of each supported OID, warn about the rest
                if (ObjectIdentifiers.oidArc2211.toString().equals(oid)
                        || ObjectIdentifiers.oidArc2212.toString().equals(oid)) {
                    // Every branch follows the same pattern: encode this entry's fields as BER,
                    // then decode those bytes as the branch's model class before adding the result
                    // to its list.
                    protInfo.encodeFields(berInfo, true);
                    ChipAuthPublicKeyInfo chipAuthDomInfo = new ChipAuthPublicKeyInfo();
                    chipAuthDomInfo.decode(new ByteArrayInputStream(berInfo.getArray()));
                    chipAuthDomainInfos.add(chipAuthDomInfo);
                } else if (isPublicKeyOid(protInfo.protocol.toString())) {
                    protInfo.encodeFields(berInfo, true);
                    VersionedProtocol pubKeyInfo = new VersionedProtocol();
                    pubKeyInfo.decode(new ByteArrayInputStream(berInfo.getArray()));
                    publicKeyInfos.add(pubKeyInfo);
                } else if (ObjectIdentifiers.oidArc2231.toString().equals(protInfo.protocol.toString())
                        || ObjectIdentifiers.oidArc2232.toString().equals(protInfo.protocol.toString())) {
                    protInfo.encodeFields(berInfo, true);
                    ProtocolInfo paramInfo = new ProtocolInfo();
                    paramInfo.decode(new ByteArrayInputStream(berInfo.getArray()));
                    domainParamInfos.add(paramInfo);
                } else if (isPaceOid(protInfo.protocol.toString())) {
                    protInfo.encodeFields(berInfo, true);
                    ChipAuthenticationInfo paceInfo = new ChipAuthenticationInfo();
                    paceInfo.decode(new ByteArrayInputStream(berInfo.getArray()));
                    // paceOidToName is used only to make the debug line readable and does not
                    // affect what is stored.
                    logger.debug("Supported PACE Protocol found: " + CardUtils.paceOidToName(paceInfo.protocol));
                    paceInfos.add(paceInfo);
                } else if (isChipAuthOid(protInfo.protocol.toString())) {
                    protInfo.encodeFields(berInfo, true);
                    DomainParameters dhInfo = new DomainParameters();
                    dhInfo.decode(new ByteArrayInputStream(berInfo.getArray()));
                    chipAuthInfos.add(dhInfo);
                } else {
                    // An OID that matched no earlier check is kept only if it is one of the four
                    // password OIDs. Any other OID is logged and skipped without stopping the
                    // loop.
                    String passwordOid = protInfo.protocol.toString();
                    boolean isSecurityInfo = ObjectIdentifiers.oidArc22121.toString().equals(passwordOid)
                            || ObjectIdentifiers.oidArc22122.toString().equals(passwordOid)
                            || ObjectIdentifiers.oidArc22123.toString().equals(passwordOid)
                            || ObjectIdentifiers.oidArc22124.toString().equals(passwordOid);
                    if (!isSecurityInfo) {
                        logger.warn("SecurityInfo not supported - OID = " + protInfo.protocol.toString());
                    } else {
                        protInfo.encodeFields(berInfo, true);
                        ProtocolData npaInfo = new ProtocolData();
                        npaInfo.decode(new ByteArrayInputStream(berInfo.getArray()));
                        logger.debug("Supported Password for PACE found: " + CardUtils.oidToPasswordName(npaInfo.protocol));
                        passwordInfos.add(npaInfo);
                    }
                }
            } catch (IOException ex) {
                // An IOException affects only the current entry: it is logged, the loop moves on,
                // and entries added earlier stay in their lists.
                logger.error("Error while parsing EF.CardAccess", ex);
            }
        }
    }

    /**
     * Compares the string forms of eight OIDs, so callers can pass protocol.toString() directly.
     * Because equals is called on the constant, a null argument simply returns false.
     */
    public static boolean isPublicKeyOid(String oid) {
        return ObjectIdentifiers.oidArc22311.toString().equals(oid)
                || ObjectIdentifiers.oidArc22312.toString().equals(oid)
                || ObjectIdentifiers.oidArc22313.toString().equals(oid)
                || ObjectIdentifiers.oidArc22314.toString().equals(oid)
                || ObjectIdentifiers.oidArc22321.toString().equals(oid)
                || ObjectIdentifiers.oidArc22322.toString().equals(oid)
                || ObjectIdentifiers.oidArc22323.toString().equals(oid)
                || ObjectIdentifiers.oidArc22324.toString().equals(oid);
    }

    /**
     * Uses the same string comparison as isPublicKeyOid over five OIDs, and also returns false for
     * null.
     */
    public static boolean isChipAuthOid(String oid) {
        return ObjectIdentifiers.oidArc2241.toString().equals(oid) ||
                ObjectIdentifiers.oidArc2242.toString().equals(oid) ||
                ObjectIdentifiers.oidArc2243.toString().equals(oid) ||
                ObjectIdentifiers.oidArc2244.toString().equals(oid) ||
                ObjectIdentifiers.oidArc2246.toString().equals(oid);
    }

    /**
     * Accepts nineteen OIDs in five groups of four, four, three, four and four. The blank lines
     * only separate the groups.
     */
    public static boolean isPaceOid(String oid) {
        return ObjectIdentifiers.oidArc22411.toString().equals(oid) ||
                ObjectIdentifiers.oidArc22412.toString().equals(oid) ||
                ObjectIdentifiers.oidArc22413.toString().equals(oid) ||
                ObjectIdentifiers.oidArc22414.toString().equals(oid) ||

                ObjectIdentifiers.oidArc22431.toString().equals(oid) ||
                ObjectIdentifiers.oidArc22432.toString().equals(oid) ||
                ObjectIdentifiers.oidArc22433.toString().equals(oid) ||
                ObjectIdentifiers.oidArc22434.toString().equals(oid) ||

                ObjectIdentifiers.oidArc22462.toString().equals(oid) ||
                ObjectIdentifiers.oidArc22463.toString().equals(oid) ||
                ObjectIdentifiers.oidArc22464.toString().equals(oid) ||

                ObjectIdentifiers.oidArc22421.toString().equals(oid) ||
                ObjectIdentifiers.oidArc22422.toString().equals(oid) ||
                ObjectIdentifiers.oidArc22423.toString().equals(oid) ||
                ObjectIdentifiers.oidArc22424.toString().equals(oid) ||

                ObjectIdentifiers.oidArc22441.toString().equals(oid) ||
                ObjectIdentifiers.oidArc22442.toString().equals(oid) ||
                ObjectIdentifiers.oidArc22443.toString().equals(oid) ||
                ObjectIdentifiers.oidArc22444.toString().equals(oid);

    }


}
