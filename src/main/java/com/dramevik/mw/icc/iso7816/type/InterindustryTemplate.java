/*
 * Template whose tag is chosen by the caller and whose children come from a list; getComponentSet
 * is overridden to return null.
 */
package com.dramevik.mw.icc.iso7816.type;

import com.dramevik.mw.icc.asn1.type.BerTag;
import com.dramevik.mw.icc.asn1.type.DataElement;

import java.util.List;
import java.util.Set;

public class InterindustryTemplate extends Template {

    public InterindustryTemplate(BerTag berTag, List<DataElement> dataElement) {
        super(berTag, dataElement);
    }

    @Override
    public Set<BerTag> getComponentSet() {
        return null;
    }
}
