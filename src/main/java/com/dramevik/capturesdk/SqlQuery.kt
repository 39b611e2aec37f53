/*
 * Holds a selection string with its bind arguments, and toString prints the arguments' contents.
 */
package com.dramevik.capturesdk

class SqlQuery(
    val selection: String,
    val args: Array<String>)
{
    override fun toString(): String {
        return "Query(selection='$selection', args=${args.contentToString()})"
    }
}
