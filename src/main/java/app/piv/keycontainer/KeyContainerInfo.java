/*
 * Decodes one 12-byte key container block into its type, role, silent flag and access conditions,
 * then builds the matching descriptor, which points back to this info. Byte 1 gives the type, byte
 * 2 the role, bit 0 of byte 7 the silent flag, and bytes 8 to 11 the access conditions. Unknown
 * type or role codes fall back to UNKNOWN and NO_ROLE, and they are logged only when the block is
 * not silent.
 */
package app.piv.keycontainer;

import app.card.aid.CardSession;
import app.card.exception.CardOperationException;
import app.piv.PivAccessConditions;
import app.crypto.util.HexUtil;

import java.io.Serializable;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyContainerInfo implements Serializable {
    public final static Logger logger = LoggerFactory.getLogger(KeyContainerInfo.class);

    public PivAccessConditions keyReference;
    public KeyType keyType;
    public KeyRole keyRole;
    public boolean silent; // set when bit 0 of byte 7 is 0
    public KeyContainerDescriptor descriptor;

    public KeyContainerInfo(CardSession exchange, byte[] buf) throws CardOperationException {
        keyReference = new PivAccessConditions(buf[8],buf[9],buf[10],buf[11]);
        keyType = KeyType.UNKNOWN;
        keyRole =KeyRole.NO_ROLE;
        // Example: byte 7 of 0x02 masks to 0, so silent is true and invalid codes are not logged.
        silent = (buf[7]&0x01) != 0x01;

        if (KeyRole.isValidCode(buf[2])) {
            keyRole = KeyRole.fromCode(buf[2]);
        } else if (!silent) logger.debug("Invalid key role: 0x" + HexUtil.byteToHex(buf[2]));

        if (KeyType.isValidCode(buf[1])) {
            keyType = KeyType.fromCode(buf[1]);
        } else if (!silent) logger.warn("Invalid key type: 0x" + HexUtil.byteToHex(buf[1]));

        // Built last, once every field is set, because the descriptor keeps a reference back to
        // this object.
        descriptor = new KeyContainerDescriptor(exchange, this, buf);
   }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null)
            return false;
        Class<?> objClass = obj.getClass();
        if(KeyContainerInfo.class != objClass) {
            return false;
        }
        KeyContainerInfo other = (KeyContainerInfo) obj;

        // Comparing the descriptor does not recurse back into this object, since the descriptor's
        // own equality ignores its info.
        return Objects.equals(keyReference, other.keyReference) && silent == other.silent && Objects.equals(descriptor, other.descriptor) && keyRole == other.keyRole && keyType == other.keyType;
    }

    @Override
    public int hashCode(){
        return Objects.hash(keyReference, silent, descriptor, keyRole, keyType);
    }
}
