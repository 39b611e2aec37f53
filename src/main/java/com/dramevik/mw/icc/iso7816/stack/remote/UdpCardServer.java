/*
 * UDP transport for CardServer. One socket bound to the given port and one packet over a 265-byte
 * buffer handle both receiving commands and sending replies.
 */
package com.dramevik.mw.icc.iso7816.stack.remote;

import com.dramevik.mw.icc.iso7816.stack.StackTop;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;

public class UdpCardServer extends CardServer {
    public DatagramSocket socket;
    public DatagramPacket datagram;
    public byte[] msgBuf = new byte[265];

    public UdpCardServer(StackTop t, int port) {
        super(t);
        try {
            socket = new DatagramSocket(new InetSocketAddress(port));
            datagram = new DatagramPacket(msgBuf, 0, msgBuf.length);
        } catch (SocketException e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    public byte[] cnxReceive() {
        // receive shrinks the packet to the last datagram's length, so it is reset to the whole
        // buffer; any longer datagram is cut to 265 bytes.
        datagram.setLength(msgBuf.length);
        try {
            socket.receive(datagram);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return Arrays.copyOfRange(msgBuf, 0, datagram.getLength());
    }

    @Override
    public void cnxSend(byte[] msg) {
        int l = msg.length;
        // The packet still holds the sender address from the last receive, so the reply goes to
        // the client that sent the last command. A reply longer than 265 bytes makes arraycopy
        // throw.
        System.arraycopy(msg, 0, msgBuf, 0, l);
        datagram.setLength(l);
        try {
            socket.send(datagram);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
