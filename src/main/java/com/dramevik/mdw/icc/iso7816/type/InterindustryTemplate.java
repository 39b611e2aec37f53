/*
 * Builds a template under any caller-supplied tag from a prepared element list. Its allowed-tag
 * set is fixed to null and made final, so subclasses cannot supply one.
 */
package com.dramevik.mdw.icc.iso7816.type;

import com.dramevik.mdw.icc.asn1.type.DataElement;
import com.dramevik.mdw.icc.asn1.type.Tag;

import java.util.List;
import java.util.Set;

public class InterindustryTemplate extends Template {
    public InterindustryTemplate(Tag tag, List<DataElement> elements) {
        super(tag, elements);
    }

    @Override
    protected final Set<Tag> getAllowedTags() {
        return null;
    }
}
