/*
 * Base for card-backed data items: subclasses keep a name and the CardApi source that getData
 * reads from.
 */
package com.dramevik.mdw.data;

import com.dramevik.mdw.card.CardApi;

public abstract class DataObject {

    protected String name;
    protected CardApi source;

    protected DataObject(String name, CardApi source) {
        super();
        this.name = name;
        this.source = source;
    }

    public abstract byte[] getData();
}
