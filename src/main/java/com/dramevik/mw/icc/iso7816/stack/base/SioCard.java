/*
 * Drives a card in a local PC/SC reader through javax.smartcardio as a StackTop. Each constructor
 * only chooses a CardTerminal and checks that a card is present. The Card and its basic channel
 * are created only by reset, which activate calls first. process turns a CommandApdu into a
 * library CommandAPDU, sends it on that channel and wraps the reply. deactivate drops the
 * connection until the next reset.
 */
package com.dramevik.mw.icc.iso7816.stack.base;

import com.dramevik.mw.icc.iso7816.apdu.CommandApdu;
import com.dramevik.mw.icc.iso7816.apdu.RdataResponseApdu;
import com.dramevik.mw.icc.iso7816.apdu.ResponseApdu;
import com.dramevik.mw.icc.iso7816.stack.StackTop;
import com.dramevik.mw.icc.iso7816.type.Atr;

import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactory;

public class SioCard implements StackTop {
    public Card card;
    public CardChannel channel;
    public CardTerminal terminal;
    /**
     * Optional command that activate sends when asked to erase; when it is null, erasing does
     * nothing.
     */
    public CommandApdu eraseCommand;


    /**
     * Uses the only terminal that holds a card. It fails when there is none or more than one, so
     * with two loaded readers a name or a terminal must be given instead.
     */
    public SioCard(CommandApdu eraseCommand) {
        final CardTerminals cts = TerminalFactory.getDefault().terminals();
        List<CardTerminal> cardList;
        try {
            cardList = cts.list(CardTerminals.State.CARD_PRESENT);
        } catch (CardException e) {
            throw new RuntimeException(e);
        }
        if (cardList.size() == 0) {
            throw new RuntimeException("no card");
        }
        if (cardList.size() > 1) {
            throw new RuntimeException("too many cards");
        }
        terminal = cardList.get(0);
        this.eraseCommand = eraseCommand;
    }

    public SioCard(String name, CommandApdu eraseCommand) {
        final CardTerminals cts = TerminalFactory.getDefault().terminals();
        List<CardTerminal> terminalList;
        try {
            terminalList = cts.list();
        } catch (CardException e) {
            throw new RuntimeException(e);
        }
        // Takes the first terminal whose name matches exactly. terminal stays null when nothing
        // matches, and the next check turns that into an exception.
        for (CardTerminal ct: terminalList) {
            if (ct.getName().equals(name)) {
                terminal = ct;
                break;
            }
        }
        if (terminal == null) {
            throw new RuntimeException("not found");
        }
        try {
            if (!terminal.isCardPresent()) throw new RuntimeException("no card");
        } catch (CardException e) {
            throw new RuntimeException(e);
        }
        this.eraseCommand = eraseCommand;
    }

    public SioCard(CardTerminal ct, CommandApdu eraseCommand) {
        try {
            if (!ct.isCardPresent()) throw new RuntimeException("no card");
        } catch (CardException e) {
            throw new RuntimeException(e);
        }
        this.terminal = ct;
        this.eraseCommand = eraseCommand;
    }

    private void sendEraseCommand() {
        // The card's reply to the erase command is discarded, so a failing status word does not
        // stop activation.
        if (eraseCommand != null) this.process(eraseCommand);
    }


    @Override
    public Atr activate(boolean doErase) {
        // Reset must come first because it opens the channel that process needs to send the erase
        // command.
        Atr atr = reset();
        if (doErase) sendEraseCommand();
        return atr;
    }

    @Override
    public void deactivate() {
        try {
            if (card != null) {
                // Passing false means the card is not reset on disconnect. channel keeps its old
                // value, so process needs another reset before it can be used.
                card.disconnect(false);
                card = null;
            }
        } catch (CardException e) {
            throw new RuntimeException(e);
        }
    }

    public CardChannel getBasicChannel() {
        return channel;
    }

    public Card getCard() {
        return card;
    }

    public CardTerminal getTerminal() {
        return terminal;
    }


    @Override
    public ResponseApdu process(CommandApdu ca) {
        Integer nc = ca.getNc();
        Integer ne = ca.getNe();
        CommandAPDU caOut = null;
        if (nc == null) {
            if (ne == null) {
                caOut = new CommandAPDU(ca.getCls().getValue(),
                        ca.getIns(), ca.getP1(), ca.getP2());
            } else {
                caOut = new CommandAPDU(ca.getCls().getValue(),
                        ca.getIns(), ca.getP1(), ca.getP2(),
                        ne == 0 ? 256 : ne);
            }
        } else {
            if (ne == null) {
                caOut = new CommandAPDU(ca.getCls().getValue(),
                        ca.getIns(), ca.getP1(), ca.getP2(),
                        ca.getCommandData());
            } else {
                int neFix = (ne == 0) ? 256 : ne;
                caOut = new CommandAPDU(ca.getCls().getValue(),
                        ca.getIns(), ca.getP1(), ca.getP2(),
                        ca.getCommandData(), neFix);
            }
        }
        final ResponseAPDU ra;
        try {
            ra = channel.transmit(caOut);
        } catch (CardException e) {
            throw new RuntimeException(e);
        }
        return new RdataResponseApdu(ra.getData(), ra.getSW());
    }

    @Override
    public Atr reset() {
        // Connect if needed, then disconnect with reset and connect again
        try {
            if (card == null) {
                // On the first call there is no connection yet, so one is opened only so that the
                // following disconnect can reset the card.
                card = terminal.connect("*");
            }
            // Disconnecting with true resets the card, and the new connection then gives the ATR
            // read after that reset.
            card.disconnect(true);
            card = terminal.connect("*");
        } catch (CardException e) {
            throw new RuntimeException(e);
        }
        Atr atr = new Atr(card.getATR().getBytes());
        channel = card.getBasicChannel();
        return atr;
    }
}
