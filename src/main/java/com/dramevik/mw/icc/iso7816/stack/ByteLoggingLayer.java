/*
 * A stack layer that prints each command and response as hex to a PrintStream. It passes the
 * command unchanged to the layer below and returns that layer's response unchanged. Output happens
 * only while printing is on and a stream is set. logOn, logOff and setStream change this at any
 * time, and setStream(null) silences it.
 */
package com.dramevik.mw.icc.iso7816.stack;

import com.dramevik.mw.icc.iso7816.apdu.CommandApdu;
import com.dramevik.mw.icc.iso7816.apdu.ResponseApdu;

import java.io.PrintStream;

public class ByteLoggingLayer extends StackLayer
{
    public String prefix;
    public PrintStream stream;

    public boolean printing;

    public ByteLoggingLayer ()
    {
        this.prefix = "";
        this.stream = System.out;
        this.printing = true;
    }

    public ByteLoggingLayer (String prefix)
    {
        this.prefix = prefix;
        this.stream = System.out;
        this.printing = true;
    }

    public ByteLoggingLayer (String prefix, boolean isPrinting)
    {
        this.prefix = prefix;
        this.stream = System.out;
        this.printing = isPrinting;
    }

    private void printCommand (CommandApdu command)
    {
        // %02x renders bytes unsigned, so byte -1 prints as ff. A command with Nc 3 prints
        // CDATA(03) followed by its three data bytes.
        stream.print (String.format ("%s> CMD %02x %02x %02x %02x ", prefix, command.getCls().getValue(),
                                    command.getIns(), command.getP1(), command.getP2()));
        Integer nc = command.getNc();
        if (nc != null) {
            stream.print (String.format ("CDATA(%02x) ", nc));

            byte[] bytes = command.getCommandData();
            for (byte b : bytes) {
                stream.print (String.format ("%02x ", b));
            }
        }

        Integer ne = command.getNe();
        if (ne != null) {
            stream.print (String.format ("NE(%02x) ", ne));
        }

        stream.println ("");
    }

    private void printResponse (ResponseApdu response)
    {
        stream.print (String.format ("%s< ", prefix));

        Integer nr = response.getNr();
        // A null or zero Nr skips the data section, so with an empty prefix a bare status 0x9000
        // prints as "< SW 9000".
        if ( (nr != null) && (nr > 0) ) {
            stream.print (String.format ("RDATA(%02x) ", nr));

            byte[] bytes = response.getResponseData();
            for (byte b: bytes) {
                stream.print (String.format ("%02x ", b));
            }
        }

        stream.println (String.format ("SW %04x", response.getSw()));
    }

    public void logOff ()
    {
        this.printing = false;
    }

    public void logOn ()
    {
        this.printing = true;
    }

    @Override
    public ResponseApdu process (CommandApdu command)
    {
        // The command is printed before delegating, so if the lower layer throws, the command
        // appears without a response line.
        if ( (this.stream != null) && (this.printing == true) ) {
            printCommand (command);
        }

        ResponseApdu response = bottom.process (command);

        if ( (this.stream != null) && (this.printing == true) ) {
            printResponse (response);
        }

        return response;
    }

    public void setStream (PrintStream s)
    {
        this.stream = s;
    }
}
