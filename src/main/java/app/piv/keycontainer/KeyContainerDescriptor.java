/*
 * Builds a card key record from one 12-byte key container block. Byte 0 is the key id, used both
 * for the record's description and for the container id. Byte 1 is the algorithm id, and every key
 * purpose is granted with an UNDEF tri-state.
 */
package app.piv.keycontainer;

import app.card.aid.CardSession;
import app.card.exception.CardOperationException;
import app.crypto.keys.CardKeyRecord;
import app.crypto.keys.KeyPurpose;
import app.crypto.util.TriState;
import app.piv.AlgorithmId;
import app.piv.PivKeyId;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;

public class KeyContainerDescriptor extends CardKeyRecord {

    public PivKeyId containerId;
    public KeyContainerInfo keyInfo;

    public KeyContainerDescriptor(CardSession exchange, KeyContainerInfo keyInfo, byte[] buf) throws CardOperationException {
        super(PivKeyId.findByKeyId(buf[0]).description,buf[0],AlgorithmId.fromId(buf[1]).algorithm, new HashSet<>(Arrays.asList(KeyPurpose.values())), TriState.UNDEF,exchange);
        // The parser only hands over blocks whose buffer capacity is 12.
        if(buf.length != 12) {
            throw new CardOperationException("Invalid key container description size : " + buf.length);
        }
        containerId =  PivKeyId.findByKeyId(buf[0]);
        this.keyInfo = keyInfo;
    }

    // keyInfo is left out of equals and hashCode: it refers back to this descriptor
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if(!super.equals(obj))
            return false;
        Class<?> objClass = obj.getClass();
        // An exact class match is required, so no subclass instance is ever equal to a descriptor.
        if(KeyContainerDescriptor.class != objClass) {
            return false;
        }
        KeyContainerDescriptor other = (KeyContainerDescriptor) obj;

        // PivKeyId is an enum, so identity comparison is enough here.
        return containerId == other.containerId;
    }

    @Override
    public int hashCode(){
        int result = super.hashCode();
        // Folds the container id into the parent hash, so descriptors that are equal under equals
        // hash alike.
        result = 31 * result + Objects.hash(containerId);
        return result;
    }
}
