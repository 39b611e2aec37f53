/*
 * Parses the Security Object data object: parse unwraps the bytes, builds a SecurityObjectTemplate
 * over the whole result, stores it in the inherited template field and returns it, turning any
 * failure into an IOException with the cause attached.
 */
package com.dramevik.mdw.data.nist;

import com.dramevik.mdw.data.nist.template.SecurityObjectTemplate;
import com.dramevik.mdw.icc.iso7816.type.Template;

import java.io.IOException;

public final class SecurityObjectContainer extends Container {
    // ========================================================================
    // Constructor
    // ========================================================================
    public SecurityObjectContainer() {
        super(PivDataObject.SECURITY_OBJECT);
    }

    // ========================================================================
    // Private methods
    // ========================================================================
    private SecurityObjectTemplate parseSecurityObject(byte[] dataObject) throws IOException {
        try {
            dataObject    = unwrap(dataObject);
            // The template spans the entire unwrapped array, offset 0 to its length, and is stored
            // in the inherited field, which the cast on return relies on.
            this.template = new SecurityObjectTemplate(dataObject, 0, dataObject.length);
        }
        catch (final Exception e) {
            throw new IOException("An exception occurred while parsing container \"Security Object\"", e);
        }
        return (SecurityObjectTemplate) this.template;
    } // end of parseSecurityObject()

    // ========================================================================
    // Public methods
    // ========================================================================
    @Override
    public final Template parse(byte[] dataObject) throws IOException {
        return this.parseSecurityObject(dataObject);
    }
}
