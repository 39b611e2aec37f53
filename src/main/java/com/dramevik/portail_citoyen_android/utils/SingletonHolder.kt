/*
 * Lazily builds one T from the argument of the first getInstance call, using double-checked
 * locking on a volatile field so the creator runs at most once.
 */
package com.dramevik.portail_citoyen_android.utils

open class SingletonHolder<out T : Any, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                // Dropping the creator frees whatever it captured.
                creator = null
                created
            }
        }
    }
}
