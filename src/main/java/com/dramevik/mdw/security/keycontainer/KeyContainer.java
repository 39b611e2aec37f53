package com.dramevik.mdw.security.keycontainer;

import com.dramevik.mdw.card.CardApi;
import com.dramevik.mdw.codec.HexUtils;
import com.dramevik.mdw.exception.DataException;
import com.dramevik.mdw.piv.PivAccessConditions;
import com.dramevik.mdw.piv.PivConstants;

import java.io.Serializable;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Application key container.
 */
public class KeyContainer implements Serializable {

    private static final Logger log = LoggerFactory.getLogger(KeyContainer.class);

    /** Key container attributes. */
    private PivAccessConditions attributes;

    /** Key container type (asymmetric/symmetric). */
    private KeyType keyType;

    /** Key container role. */
    private KeyRole keyRole;

    /** If true, this key should not be used. */
    private boolean flagDisabled;

    /** The private key record description found in this key container. */
    private KeyContainerKey key;

    /**
     * @param card      the card
     * @param record    the key container record bytes
     * @throws          DataException if the record has an unexpected size
     */
    public KeyContainer(final CardApi card, final byte[] record) throws DataException {
        // The record is read by fixed offsets, so a record shorter than any offset fails here with
        // an index exception before the size check in KeyContainerKey runs.
        attributes = new PivAccessConditions(
                record[PivConstants.FIRST_ACCESS_RULE_OFFSET],
                record[PivConstants.SECOND_ACCESS_RULE_OFFSET],
                record[PivConstants.THIRD_ACCESS_RULE_OFFSET],
                record[PivConstants.FOURTH_ACCESS_RULE_OFFSET]
        );

        // Defaults stay in place when the role or type byte is not recognised, so the container is
        // still built.
        keyType = KeyType.UNKNOWN;
        keyRole = KeyRole.NO_ROLE;
        // disabled unless all enable bits of the flags byte are set
        flagDisabled = ((record[PivConstants.KEY_FLAGS_OFFSET] & PivConstants.KEY_ENABLED_MASK) != PivConstants.KEY_ENABLED_MASK);
        // Unknown role or type bytes are only logged when the key is enabled; for disabled keys
        // they pass silently.
        if (KeyRole.isValidId(record[PivConstants.KEY_ROLE_OFFSET])) {
            keyRole = KeyRole.fromId(record[PivConstants.KEY_ROLE_OFFSET]);
        } else if (!flagDisabled) {
            log.debug("Invalid key role: 0x" + HexUtils.byteToHex(record[PivConstants.KEY_ROLE_OFFSET]));
        }
        if (KeyType.isValidId(record[PivConstants.KEY_TYPE_OFFSET])) {
            keyType = KeyType.fromId(record[PivConstants.KEY_TYPE_OFFSET]);
        } else if (!flagDisabled) {
            log.warn("Invalid key type: 0x" + HexUtils.byteToHex(record[PivConstants.KEY_TYPE_OFFSET]));
        }
        // The key is built last and receives this partly constructed container, which by then has
        // its attributes, type, role and flag set.
        key = new KeyContainerKey(card, this, record);
    }

    /**
     * Gets the key container attributes.
     *
     * @return The key container attributes.
     * @see PivAccessConditions
     */
    public final PivAccessConditions getAttributes() {
        return attributes;
    }

    /**
     * Clears the disabled flag.
     *
     * @param value ignored, the flag is always cleared
     */
    public final void clearFlag(final boolean value) {
        // The argument has no effect; calling this always re-enables the key.
        flagDisabled = false;
    }

    /**
     * Gets the corresponding crypto key alias.
     *
     * @return the private key alias
     */
    public final String getKeyAlias() {
        return key.getAlias();
    }


    /**
     * Gets the key.
     *
     * @return the private key
     */
    public final KeyContainerKey getKey() {
        return key;
    }

    /**
     * Gets the disabled flag.
     * <p>
     * The flag is set when the enable bits of the record's flags byte are not all set.
     *
     * @return true if the key should not be used
     */
    public final boolean isFlagDisabled() {
        return flagDisabled;
    }

    public final KeyType getKeyType() {
        return keyType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        KeyContainer other = (KeyContainer) obj;
        // Equality includes the key, and the key's equality includes this container, so comparing
        // two distinct containers that hold distinct keys recurses between them.
        return
                Objects.equals(attributes, other.attributes) &&
                flagDisabled == other.flagDisabled &&
                Objects.equals(key, other.key) &&
                keyRole == other.keyRole &&
                keyType == other.keyType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(attributes, flagDisabled, key, keyRole, keyType);
    }
}
