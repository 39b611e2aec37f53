package com.dramevik.capturesdk;

import java.util.List;

/**
 * Holds a mutable list of strings that can be replaced whole or appended to.
 */
public interface StringListHolder {
    List<String> getItems();

    void addItem(String item);

    void setItems(List<String> items);
}
