/*
 * Abstract key record whose constructor forwards each argument unchanged to KeyRecord; the
 * TriState card argument becomes the record's origin, whether the card generated the key.
 */
package app.crypto.keys;

import app.card.aid.CardSession;
import app.crypto.util.TriState;

import java.util.Set;

/**
 * Card specific key record.
 */
public abstract class CardKeyRecord extends KeyRecord {
    public CardKeyRecord(
            String alias,
            byte keyRef,
            KeyParameters parameters,
            Set<KeyPurpose> purposes,
            TriState card,
            CardSession smartcard) {
        super(alias, keyRef, parameters, purposes, card, smartcard);

    }
}
