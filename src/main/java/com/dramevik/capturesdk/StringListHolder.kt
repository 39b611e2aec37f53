/*
 * Holds a list of strings that can be replaced whole or added to one item at a time.
 */
package com.dramevik.capturesdk

interface StringListHolder {
    var items: List<String>

    fun addItem(item: String)
}
