/*
 * Lazily builds one instance per holder via double-checked locking: a volatile fast read, then a
 * synchronized recheck.
 */
package com.tortevik.skip.android.domain

open class SingletonHolder<out T,in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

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
                // Only the first successful call's arg is used; later args are ignored, and
                // creator is then cleared.
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }
}
