package com.dramevik.mdw.security.p15;

import com.dramevik.mdw.acr.EfDirectory;
import com.dramevik.mdw.asn1.KeyListContainer;
import com.dramevik.mdw.asn1.KeyReference;
import com.dramevik.mdw.asn1.OctetStringValue;

import org.openmuc.mdw.jasn1.ber.types.BerInteger;

/**
 * Wrapper around a key list record, its data and the id of its last key entry
 */
public final class PinRecord {

    private KeyListContainer record;
    private OctetStringValue value;
    private byte[] data;

    public PinRecord(KeyListContainer record, byte[] data, EfDirectory efdir) {
        int id = record.getIndex().intValue();

        this.record = record;
        this.value = new OctetStringValue();
        this.data = data;

        // keep the id of the last key entry
        for (KeyReference item : record.getKeys().getEntries()) {
            this.value = item.getKeyId();

            int pubId = item.getKeySpec().intValue();
        }
    }

    /**
     * Sets the record flags to 3; the argument is not used
     *
     * @param pin_flags ignored
     */
    public final void setStatus(int pin_flags) {
        record.setDwFlags(new BerInteger(3L));
    }

    /** @return true if the record flags equal 3 */
    public final boolean isDeactivated() {
        return record.getDwFlags().intValue() == 3;
    }

    /** @return data given at construction */
    public final byte[] getData() {
        return data;
    }

    /** @return id of the last key entry */
    public final OctetStringValue getValue() {
        return value;
    }

    /** @return wrapped record */
    public final KeyListContainer getRecord() {
        return record;
    }
}
