/*
 * A one-byte command message under the CMD tag. Prebuilt shared instances for each command code
 * are what the client sends.
 */
package com.dramevik.mw.icc.iso7816.stack.remote;

import com.dramevik.mw.icc.asn1.type.ImplicitByte;

public class CmdMsg extends ImplicitByte {
    public static final int CMD_INIT = 0;

    public static final int CMD_CRST = 1;

    public static final int CMD_WRST = 2;

    public static final int CMD_EXIT = 3;

    public static final int CMD_ERASE_ONLY = 5;

    public static final CmdMsg INIT_MSG;
    public static final CmdMsg CRST_MSG;
    public static final CmdMsg WRST_MSG;
    public static final CmdMsg EXIT_MSG;
    public static final CmdMsg ERASE_ONLY_MSG;

    static {
        INIT_MSG = new CmdMsg(CMD_INIT);
        CRST_MSG = new CmdMsg(CMD_CRST);
        WRST_MSG = new CmdMsg(CMD_WRST);
        EXIT_MSG = new CmdMsg(CMD_EXIT);
        ERASE_ONLY_MSG = new CmdMsg(CMD_ERASE_ONLY);
    }

    public CmdMsg(int value) {
        super(CardServer.CMD, value);
        // Both constructors reject codes outside 0 through 5, so decoding a received value of 7
        // throws instead of yielding a command.
        if (value < CMD_INIT || value > CMD_ERASE_ONLY)
            throw new RuntimeException("command code");
    }

    public CmdMsg(byte[] buf, int off, int len) {
        super(CardServer.CMD, buf, off, len);
        int val = this.getValue();
        if (val < CMD_INIT || val > CMD_ERASE_ONLY)
            throw new RuntimeException("command code");
    }
}
