/*
 * Base record describing one card key: alias, one-byte reference, parameters, allowed purposes,
 * supported mechanisms and whether the card generated it. All fields are public and mutable, and
 * equals and hashCode use the same seven fields, so a record changed after insertion into a
 * hash-based collection can no longer be found there.
 */
package app.crypto.keys;

import app.card.aid.CardSession;
import app.crypto.keys.mechanism.Mechanism;
import app.crypto.util.TriState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public abstract class KeyRecord implements Serializable {
    public String alias;
    public byte keyRef;
    public CardSession smartcard;
    public KeyParameters algorithm;
    public Set<KeyPurpose> purposes;
    /**
     * Starts empty and no constructor fills it; callers add supported mechanisms afterwards.
     */
    public List<Mechanism> algorithmList = new ArrayList<Mechanism>();
    public TriState origin;

    /**
     * Constructor for key record based on card and generation/import status.
     *
     * @param aliasIn    key alias
     * @param keyind     key reference Id
     * @param algo       associated algorithm
     * @param purposIn   key purposes
     * @param fromCardIn is card generated, true, false or unknown
     * @param card       card session
     */
    public KeyRecord(String aliasIn, byte keyind, KeyParameters algo, Set<KeyPurpose> purposIn, TriState fromCardIn, CardSession card) {
        alias = aliasIn;
        keyRef = keyind;
        smartcard = card;
        algorithm = algo;
        // Keeps the caller's set itself, so later changes to that set show through purposes.
        purposes = purposIn;
        origin = fromCardIn;
    }

    /**
     * Gets the key ref.
     *
     * @return the key ref
     */
    public final byte getKeyRef() {
        return keyRef;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match: records of two different subclasses are never equal, whatever their
        // fields.
        if (getClass() != obj.getClass()) {
            return false;
        }
        KeyRecord other = (KeyRecord) obj;
        // algorithm and origin are compared by reference, the other fields by Objects.equals.
        return Objects.equals(this.alias, other.alias)
                && this.keyRef == other.keyRef
                && this.algorithm == other.algorithm
                && Objects.equals(this.algorithmList, other.algorithmList)
                && this.origin == other.origin
                && Objects.equals(this.purposes, other.purposes)
                && Objects.equals(this.smartcard, other.smartcard);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.alias, this.keyRef, this.algorithm, this.algorithmList, this.origin, this.purposes, this.smartcard);
    }

    @Override
    public String toString() {
        // keyRef is widened as a signed byte, so a reference of 0x81 prints as -127.
        return "KeyRecordInfo [keyRef=" + (int) this.keyRef + ", alias=" + this.alias + ", smartcard=" + this.smartcard + ", " +
                "mAlgorithm=" + this.algorithm + ", mPurposes=" + this.purposes + ", mIsCardGenerated=" + this.origin
                + ", " +
                "mAlgorithmList=" + this.algorithmList + "]";
    }
}
