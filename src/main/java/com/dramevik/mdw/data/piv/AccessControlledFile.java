/*
 * Represents a PIV data object guarded by access conditions. getData reads the object's tagged
 * value from the card lazily and caches it, finding the tag through the PivDataObject whose name
 * matches this object's name. isConditional checks whether the general-authentication condition
 * for the current interface is anything other than NEVER or ALWAYS.
 */
package com.dramevik.mdw.data.piv;

import com.dramevik.mdw.card.CardApi;
import com.dramevik.mdw.data.DataObject;
import com.dramevik.mdw.data.nist.PivDataObject;
import com.dramevik.mdw.exception.GenericServiceException;
import com.dramevik.mdw.piv.AccessCondition;
import com.dramevik.mdw.piv.PivContainer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccessControlledFile extends DataObject {

    private static final Logger log = LoggerFactory.getLogger(AccessControlledFile.class);

    private PivContainer descriptor;
    private byte[] data = new byte[0];

    public AccessControlledFile(PivContainer container, CardApi source) {
        // The name is taken from the container's data object type, so findByName in getData can
        // map it back to a tag.
        super(container.getDataObject().getType().name, source);
        this.descriptor = container;
    }

    @Override
    public final byte[] getData() {

        log.debug("getData");

        // An empty array marks not-yet-read. On a GenericServiceException the error is logged and
        // empty bytes are returned, so the next call tries the read again.
        if (data.length == 0) {
            try {
                data = source.readTaggedValue(PivDataObject.findByName(this.name).tag);
            } catch (GenericServiceException ex) {
                log.error("An exception occurred", ex);
            }
        }

        return data;
    }

    public final boolean isConditional() {

        AccessCondition cond = null;

        // When the source reports hasApplication, the contactless general-auth condition is used;
        // otherwise the plain general-auth condition is used.
        if (source.hasApplication()) {
            cond = descriptor.getAccessConditions().getGeneralAuthContactless();
        } else {
            cond = descriptor.getAccessConditions().getGeneralAuth();
        }

        // For example, a condition of ALWAYS or NEVER gives false, and any other condition gives
        // true.
        return !cond.equals(AccessCondition.NEVER) && !cond.equals(AccessCondition.ALWAYS);

    }

}
