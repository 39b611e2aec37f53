/*
 * Key record with no purposes: it passes a new empty set and TriState.UNDEF as origin. Its
 * parameters put algorithm before keyRef, the reverse of KeyRecord.
 */
package app.crypto.keys;

import app.card.aid.CardSession;
import app.crypto.util.TriState;

import java.util.HashSet;

/**
 * Key record irrespective of purpose
 */
public abstract class UndefinedPurposeKeyRecord extends KeyRecord {
    public UndefinedPurposeKeyRecord(
            String alias,
            KeyParameters algorithm,
            byte keyRef,
            KeyComponents exportables,
            CardSession smartcard
    ) {
        super(alias, keyRef, algorithm, new HashSet<>(), TriState.UNDEF, smartcard);
    }
}
