/*
 * Builds CardApi objects for the cards found in smartcard terminals. listCards gets the terminals
 * from a factory, and listTerminalCards passes them to buildCardList, which connects to each
 * terminal that holds a card and looks for a known application. Ordinary readers are probed by
 * selecting each entry of KnownAids.knownAids through a temporary NullCard, while OMAPI terminals
 * open one channel per AID by reflection. Each accepted channel and AID pair goes to
 * CrtTemplate.createAppletCommands. Card access errors are logged rather than thrown, so callers
 * may get a partial or empty list.
 */
package com.dramevik.mdw.card;

import com.dramevik.mdw.algorithm.CrtTemplate;
import com.dramevik.mdw.exception.GenericSWException;
import com.dramevik.mdw.exception.TransmitException;
import com.dramevik.mdw.smartcardio.CardException;
import com.dramevik.mdw.smartcardio.ICard;
import com.dramevik.mdw.smartcardio.ICardChannel;
import com.dramevik.mdw.smartcardio.ICardTerminal;
import com.dramevik.mdw.smartcardio.ICardTerminals;
import com.dramevik.mdw.smartcardio.ITerminalFactory;
import com.dramevik.mdw.smartcardio.TerminalType;
import com.dramevik.mdw.smartcardio.stack.SecureCardStack;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Smartcard finder class.
 */
public class CardScanner {

    /**
     * Logger for the class.
     */
    private static final Logger log = LoggerFactory.getLogger(CardScanner.class);

    /**
     * Hidden constructor to avoid this class to be instantiated.
     */
    private CardScanner() {
    }

    /**
     * A CardException from listing the terminals is logged and the empty list is returned;
     * buildCardList is called with onlyOne false, so every terminal is scanned.
     */
    private static List<CardApi> listTerminalCards(ICardTerminals terminals, boolean onlyOne) throws NoSuchAlgorithmException {
        List<CardApi> internalCardList = new ArrayList<>();
        Objects.requireNonNull(terminals, "Null Input Data");
        try {
            List<ICardTerminal> terminalList = terminals.list();
            internalCardList = buildCardList(terminalList, false);
        } catch (CardException ex) {
            log.error("Fail to access to terminals list - " + ex.toString());
        }
        return internalCardList;
    }

    /**
     * Both the factory and the terminals it returns must be non-null, otherwise a
     * NullPointerException is thrown before any terminal is touched.
     */
    public static List<CardApi> listCards(ITerminalFactory terminalsFactory) throws NoSuchAlgorithmException {
        Objects.requireNonNull(terminalsFactory, "Null Input Data");
        ICardTerminals smartcardTerminals = terminalsFactory.terminals();
        Objects.requireNonNull(smartcardTerminals, "Null Input Data");
        // Get all the smart cards that are present in the opened smart card
        // terminals
        return listTerminalCards(smartcardTerminals, false);
    }

    /**
     * Returns one CardApi per recognised application, in terminal order; with onlyOne set, the
     * scan stops after the first terminal that adds an entry. A CardException from connecting or
     * disconnecting ends the scan, but entries gathered so far are still returned.
     */
    public static List<CardApi> buildCardList(List<ICardTerminal> sctList, boolean onlyOne)
            throws NoSuchAlgorithmException {

        List<CardApi> cardList = new ArrayList<>();
        try {
            log.info("Building Smartcard List ...");
            Objects.requireNonNull(sctList, "Null Input Data");
            log.debug("Number of terminals: " + Integer.toString(sctList.size()));
            log.debug("Stop on 1rst found : " + ((onlyOne) ? "Yes" : "No"));
            loop:
            for (ICardTerminal sct : sctList) {
                log.info("Card in terminal (" + sct.getName() + ") is " + ((sct.isCardPresent()) ? "detected" : "not available"));
                if (sct.isCardPresent()) {
                    ICard card = sct.connect("*");
                    // Terminal types outside these four drop the first connection, with a card
                    // reset, before the reconnection below.
                    if (!sct.getType().equals(TerminalType.COPPERNIC)
                            && !sct.getType().equals(TerminalType.MICROSD)
                            && !sct.getType().equals(TerminalType.NFC)
                            && !sct.getType().equals(TerminalType.VCARD)) {
                        card.disconnect(true);

                        // Force to open card as T=1
                        card = sct.connect("T=1");
                    }
                    if (!sct.getType().equals(TerminalType.OMAPI)) {
                        // The NullCard is only used to send SELECT by AID through its inherited
                        // selectAid; its own operations do nothing.
                        NullCard tmpCard = new NullCard(new SecureCardStack(card.getBasicChannel()));
                        Aid foundAid = null;
                        // The order of KnownAids.knownAids sets the priority when a card answers
                        // several of them.
                        for (Aid uu : KnownAids.knownAids) {

                            try {
                                // try to select the application by this aid
                                tmpCard.selectAid(uu);
                                foundAid = uu;
                                break;
                            } catch (GenericSWException | TransmitException e) {
                                // let's keep going
                            }
                        }
                        // register the card with the first selectable aid
                        if (foundAid != null) {
                            // The CardApi is built on the raw channel under the temporary
                            // SecureCardStack, not on the stack itself; a card that accepts no AID
                            // adds nothing.
                            cardList.add(CrtTemplate.createAppletCommands(tmpCard.getChannel().getChannel(), foundAid));
                        }
                    } else {
                        try {
                            // The adapter class is looked up by name at run time, so a missing
                            // class or BasicChannel(byte[]) method is logged and this terminal
                            // adds nothing.
                            Class<?> clazz = Class.forName("com.dramevik.mw.smartcardio.androidadapter.AdapterOmapiCard");
                            Object omapiCard = clazz.cast(card);
                            Method channelMethod = omapiCard.getClass().getMethod("BasicChannel", byte[].class);
                            // Unlike the reader path, this loop does not stop at the first match:
                            // each AID for which a channel opens adds its own CardApi.
                            for (Aid uu : KnownAids.knownAids) {
                                ICardChannel omapiCardChannel = (ICardChannel) channelMethod.invoke(omapiCard, uu.getBytes());
                                if (omapiCardChannel != null) {
                                    // When a channel opens, the card is disconnected without reset
                                    // and the channel is requested again for the same AID; only
                                    // that second result decides registration.
                                    card.disconnect(false);
                                    omapiCardChannel = (ICardChannel) channelMethod.invoke(omapiCard, uu.getBytes());
                                }
                                if (omapiCardChannel != null) {
                                    cardList.add(CrtTemplate.createAppletCommands(omapiCardChannel, uu));
                                }
                            }
                        } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | SecurityException | ClassNotFoundException ex) {
                            log.error("An exception occurred", ex);
                        }
                    }
                }
                // Checked after each terminal, so an OMAPI terminal may already have added several
                // entries when the scan stops.
                if (onlyOne && !cardList.isEmpty()) {
                    break loop;
                }
            }
        } catch (CardException ex) {
            log.error("Fail to build smartcard list", ex);
        }
        log.info("Building Smartcard List ... End");
        return cardList;
    }
}
