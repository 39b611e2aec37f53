/*
 * Client side of the card-server protocol. Each StackTop call encodes one message and sends it as
 * a UDP datagram to the given host and port. It then blocks for a single reply and decodes it by
 * its tag with the shared protocol factory. Both packets wrap msgBuf, so the reply overwrites the
 * request and calls must not overlap.
 */
package com.dramevik.mw.icc.iso7816.stack.base;

import com.dramevik.mw.icc.asn1.type.DataElement;
import com.dramevik.mw.icc.asn1.type.DataElementFactory;
import com.dramevik.mw.icc.iso7816.apdu.CommandApdu;
import com.dramevik.mw.icc.iso7816.apdu.ResponseApdu;
import com.dramevik.mw.icc.iso7816.stack.StackTop;
import com.dramevik.mw.icc.iso7816.stack.remote.AtrMsg;
import com.dramevik.mw.icc.iso7816.stack.remote.CApduMsg;
import com.dramevik.mw.icc.iso7816.stack.remote.CardServer;
import com.dramevik.mw.icc.iso7816.stack.remote.CmdMsg;
import com.dramevik.mw.icc.iso7816.stack.remote.RApduMsg;
import com.dramevik.mw.icc.iso7816.type.Atr;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class UdpCardServerConnection implements StackTop {
    public DatagramSocket sock;
    public DatagramPacket dgOut;
    public DatagramPacket dgIn;
    public byte[] msgBuf = new byte[300];
    public static DataElementFactory protocolFactory = CardServer.getProtocolFactory();

    public UdpCardServerConnection(String host, int port) {
        try {
            sock = new DatagramSocket();
            dgOut = new DatagramPacket(msgBuf, 0, msgBuf.length,
                    new InetSocketAddress(host, port));
            dgIn = new DatagramPacket(msgBuf, 0, 0);
        } catch (SocketException e) {
            throw new RuntimeException(e);
        }
    }

    private DataElement sendMsg(DataElement msg) {
        msg.getBerElement(msgBuf, 0);
        dgOut.setLength(msg.getBerElementLength());
        try {
            sock.send(dgOut);
            // receive shrinks dgIn's length to the size of the last datagram, so it is reset to
            // the full buffer before each wait.
            dgIn.setLength(msgBuf.length);
            sock.receive(dgIn);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // The decoded class follows the reply's tag, so the callers' casts to AtrMsg or RApduMsg
        // throw ClassCastException if the server answers with another message type.
        return protocolFactory.make(msgBuf, 0, dgIn.getLength());
    }

    @Override
    public Atr activate(boolean erase) {
        final DataElement msg;
        // The server maps ERASE_ONLY to activation with erase and CRST to activation without it,
        // regardless of the server's own erase-on-init flag.
        if (erase) {
            msg = CmdMsg.ERASE_ONLY_MSG;
        } else {
            msg = CmdMsg.CRST_MSG;
        }
        return ((AtrMsg)sendMsg(msg)).getAtr();
    }

    @Override
    public void deactivate() {}

    @Override
    public ResponseApdu process(CommandApdu ca) {
        return ((RApduMsg)sendMsg(new CApduMsg(ca))).getResponseApdu();
    }

    public void remoteExit() {
        DataElement msg = sendMsg(CmdMsg.EXIT_MSG);
        // The server answers EXIT with an ACK and leaves its loop, so it answers no further calls.
        if (!msg.getTag().equals(CardServer.ACK))
            throw new RuntimeException();
    }

    public Atr remoteSetup() {
        // With INIT, the server's own erase-on-init flag decides whether to erase.
        return ((AtrMsg)sendMsg(CmdMsg.INIT_MSG)).getAtr();
    }

    @Override
    public Atr reset() {
        return ((AtrMsg)sendMsg(CmdMsg.WRST_MSG)).getAtr();
    }
}
