package com.dramevik.mdw.ias;

import com.dramevik.mdw.smartcardio.CommandAPDU;
import com.dramevik.mdw.smartcardio.stack.CommandChaining;

public final class ExtendedLengthCheck extends CommandChaining {
    // Commands carrying more than 255 data bytes do not fit a short APDU.
    @Override
    public final boolean needsChaining(CommandAPDU apdu) {
        // The limit is exclusive, so exactly 255 data bytes still goes out as a single command.
        return (255 < apdu.getNc());
    }
}
