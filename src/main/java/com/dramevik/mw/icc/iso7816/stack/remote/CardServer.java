/*
 * Serves a StackTop to a remote client. loop receives one encoded message, runs either a command
 * APDU or a control command on target, and sends back the response APDU or the resulting ATR.
 * Subclasses supply the transport through cnxReceive and cnxSend. The fields capdu, cmd, rapdu and
 * atr carry one request's state from receiveCommand through loop to sendResponse.
 */
package com.dramevik.mw.icc.iso7816.stack.remote;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.asn1.type.ImplicitNull;
import com.dramevik.mw.icc.asn1.type.MapDataElementFactory;
import com.dramevik.mw.icc.iso7816.apdu.CommandApdu;
import com.dramevik.mw.icc.iso7816.apdu.ResponseApdu;
import com.dramevik.mw.icc.iso7816.stack.StackTop;
import com.dramevik.mw.icc.iso7816.type.Atr;

import java.util.HashMap;

public abstract class CardServer {
    public static final BerTag CMD = new BerTag(64, false, 1);

    public static final BerTag CAPDU = new BerTag(64, true, 2);

    public static final BerTag ATR = new BerTag(64, false, 3);

    public static final BerTag RAPDU = new BerTag(64, true, 4);

    public static final BerTag ACK = new BerTag(64, false, 5);

    public static final DataElement ACK_MSG = new ImplicitNull(ACK);

    /**
     * Maps each top-level tag to its message class, so decoding picks the message type from the
     * tag.
     */
    public static final DataElementFactory protocolFactory;

    static {
        HashMap classMap = new HashMap<>();
        classMap.put(CMD, CmdMsg.class);
        classMap.put(CAPDU, CApduMsg.class);
        classMap.put(ATR, AtrMsg.class);
        classMap.put(RAPDU, RApduMsg.class);
        classMap.put(ACK, ImplicitNull.class);
        protocolFactory = new MapDataElementFactory(classMap);
    }

    public static DataElementFactory getProtocolFactory() {
        return protocolFactory;
    }

    public StackTop target;
    public CommandApdu capdu;
    public int cmd;
    public ResponseApdu rapdu;
    public Atr atr;
    /**
     * Decides whether an INIT command activates with erase; it starts as true.
     */
    public boolean erasable;

    public CardServer(StackTop t) {
        target = t;
        erasable = true;
    }

    private void receiveCommand() {
        byte[] cmdBuf = cnxReceive();
        DataElement inMsg = protocolFactory.make(cmdBuf, 0, cmdBuf.length);
        try {
            // A message that is not an APDU must be a CmdMsg. Any other type, such as an ATR or
            // ACK, makes the second cast throw out of loop.
            CApduMsg capduMsg = (CApduMsg) inMsg;
            capdu = capduMsg.getApdu();
        } catch (ClassCastException exc) {
            // A null capdu is how loop tells a command apart from an APDU.
            capdu = null;
            CmdMsg cmdMsg = (CmdMsg) inMsg;
            cmd = cmdMsg.getValue();
        }
    }

    private void sendAck() {
        cnxSend(ACK_MSG.getBerElement());
    }

    private void sendResponse() {
        // loop clears rapdu for every command. A command therefore gets an ATR reply, and an APDU
        // gets a response APDU.
        DataElement outMsg = (rapdu != null) ? new RApduMsg(rapdu) : new AtrMsg(
                atr);
        cnxSend(outMsg.getBerElement());
    }

    public abstract byte[] cnxReceive();

    public abstract void cnxSend(byte[] msg);

    // Blocking; handles one command at a time until an exit command arrives.
    public void loop() {
        while (true) {
            receiveCommand();
            if (capdu != null) {
                rapdu = target.process(capdu);
            } else {
                // commands answer with an ATR, not with an earlier response APDU
                rapdu = null;
                // INIT uses the configured erase flag and CRST never erases. WRST resets without
                // activating, EXIT acknowledges and stops, and ERASE_ONLY always erases.
                switch (cmd) {
                case 0:
                    atr = target.activate(erasable);
                    break;
                case 1:
                    atr = target.activate(false);
                    break;
                case 2:
                    atr = target.reset();
                    break;
                case 3:
                    sendAck();
                    return;
                case 5:
                    atr = target.activate(true);
                    break;
                }
            }
            sendResponse();
        }
    }

    public void setEraseOnInit(boolean b) {
        erasable = b;
    }
}
