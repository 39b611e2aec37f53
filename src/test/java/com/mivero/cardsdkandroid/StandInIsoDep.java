/*
 * Shadows IsoDep under Robolectric, so every transceive and historical-bytes read is answered by
 * one StandInCard instead of a tag.
 */
package com.mivero.cardsdkandroid;

import android.nfc.tech.IsoDep;
import com.mivero.cardsdkandroid.standin.StandInCard;
import java.io.IOException;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;

/** Puts the stand-in card behind IsoDep: its historical bytes and its answers. */
@Implements(IsoDep.class)
public class StandInIsoDep extends ShadowIsoDep {
    /**
     * Static, so every shadowed IsoDep shares one card. Set it before any call, since both methods
     * dereference it.
     */
    static StandInCard card;

    @Implementation
    @Override
    protected byte[] transceive(byte[] data) throws IOException {
        return card.transmit(data);
    }

    @Implementation
    protected byte[] getHistoricalBytes() {
        return card.historicalBytes();
    }
}
