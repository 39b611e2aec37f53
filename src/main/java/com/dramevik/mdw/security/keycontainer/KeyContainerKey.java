/*
 * Builds a private-key record from one key container record: the key id byte gives the alias and
 * id, the key type byte gives the algorithm, every key usage is granted and the tri-state starts
 * as UNDEF. Each key keeps a link to its owning container, whose access conditions decide
 * isPrivateKey. Equality adds the container and key reference to the superclass check, while the
 * hash leaves the container out.
 */
package com.dramevik.mdw.security.keycontainer;

import com.dramevik.mdw.card.CardApi;
import com.dramevik.mdw.codec.TriState;
import com.dramevik.mdw.exception.DataException;
import com.dramevik.mdw.piv.AccessCondition;
import com.dramevik.mdw.piv.KeyReference;
import com.dramevik.mdw.piv.PivConstants;
import com.dramevik.mdw.security.KeyAlgorithm;
import com.dramevik.mdw.security.KeyUsage;
import com.dramevik.mdw.security.PrivateKeyRecord;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;

/**
 * A key container key.
 */
public final class KeyContainerKey extends PrivateKeyRecord {

    /** The key reference of this container key. */
    private KeyReference keyRef2;
    /**
     * Owning container; isPrivateKey reads its access conditions and equals compares it, but
     * hashCode does not use it.
     */
    private KeyContainer container;

    /**
     * @param cardApi   the card
     * @param container the key container
     * @param data      key reference data
     * @throws          DataException if data length is invalid
     */
    public KeyContainerKey(final CardApi cardApi, final KeyContainer container, final byte[] data) throws DataException {
        super(
                KeyReference.fromKeyId(data[PivConstants.KEY_ID_OFFSET]).keyAlias,
                data[PivConstants.KEY_ID_OFFSET],
                com.dramevik.mdw.piv.PivAlgorithm.fromId(data[PivConstants.KEY_TYPE_OFFSET]).algorithm,
                new HashSet<>(Arrays.asList(KeyUsage.values())),
                TriState.UNDEF,
                cardApi);
        // The size check comes after the super call because Java requires that call to be the
        // first statement.
        if (data.length != PivConstants.KEY_CONTAINER_RECORD_SIZE) {
            throw new DataException("Invalid key container description size : " + data.length);
        }
        this.keyRef2 = KeyReference.fromKeyId(data[PivConstants.KEY_ID_OFFSET]);
        this.container = container;
    }

    /**
     * Sets the key algorithm.
     */
    public final void setContainerFilter(KeyAlgorithm algorithm) {
        // Replaces the algorithm that the constructor took from the record's key type byte.
        this.algorithm = algorithm;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        KeyContainerKey othr = (KeyContainerKey) obj;
        return (Objects.equals(container, othr.container) && keyRef2 == othr.keyRef2);
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public final boolean isPrivateKey() {
        // When the card reports an application, the contactless general-auth rule is checked;
        // otherwise the plain general-auth rule is. Either way, the key counts as private only
        // when that rule is PIN_ALWAYS or PIN_OR_BIO_ALWAYS.
        if (this.smartcard.hasApplication()) {
            return (container.getAttributes().getGeneralAuthContactless().equals(AccessCondition.PIN_ALWAYS) ||
                    container.getAttributes().getGeneralAuthContactless().equals(AccessCondition.PIN_OR_BIO_ALWAYS));
        } else {
            return (container.getAttributes().getGeneralAuth().equals(AccessCondition.PIN_ALWAYS) ||
                    container.getAttributes().getGeneralAuth().equals(AccessCondition.PIN_OR_BIO_ALWAYS));
        }
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // The container is not hashed here, because its own hash includes this key.
        result = prime * result + Objects.hash(keyRef2);
        return result;
    }

    public final KeyReference getKeyRef2() {
        return keyRef2;
    }
}
