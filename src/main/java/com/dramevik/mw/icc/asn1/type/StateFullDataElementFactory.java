/*
 * Data-element factory that switches behaviour once it meets a discriminant element. Until then it
 * delegates to getInvariableFactory and passes each result to isDiscriminant. The first match
 * triggers initialize, whose result is kept in isInitialized, and every later make call goes to
 * the factory field instead.
 */
package com.dramevik.mw.icc.asn1.type;

import java.util.HashSet;
import java.util.Set;

public abstract class StateFullDataElementFactory extends DataElementFactory {

    public boolean isDiscriminantEncountered = false;
    public boolean isInitialized = false;
    public DataElementFactory factory;

    public abstract DataElementFactory getInvariableFactory();

    public abstract boolean isDiscriminant(DataElement ty);

    public abstract boolean initialize(DataElement ty);

    @Override
    public DataElement make(BerTag id, byte[] b, int offset, int len) {
        if (!isDiscriminantEncountered) 
            try {
                DataElement de = getInvariableFactory().make(id, b, offset, len);

                isDiscriminantEncountered = isDiscriminant(de);

                if (isDiscriminantEncountered)
                    isInitialized = initialize(de);

                return de;
            }
            catch (RuntimeException e) {
                isDiscriminantEncountered = true;
                throw e;
            }
        else {
            if (!isInitialized)
                throw new RuntimeException("Factory Initialization Error");

            return factory.make(id, b, offset, len);
        }
    }

    @Override
    public Class<? extends DataElement> getCls(BerTag id) {
        return null;
    }

    @Override
    public Set<BerTag> getTagSet() {
        // Before initialization no tags are advertised, so callers see an empty set rather than an
        // exception.
        if (!isInitialized)
            return new HashSet<BerTag>();

        if (factory == null)
            throw new RuntimeException("Factory Initialization Error");

        return factory.getTagSet();
    }

}
