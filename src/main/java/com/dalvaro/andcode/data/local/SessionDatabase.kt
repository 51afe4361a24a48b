/*
 * An abstract base whose constructor first calls the subclass's a(), so that override runs before
 * subclass fields are initialized.
 */
package com.dalvaro.andcode.data.local

import H.v_2
import java.util.Collections
import java.util.concurrent.locks.ReentrantReadWriteLock

abstract class SessionDatabase {
    init {
        a()
        LinkedHashMap<Any, Any>()
        ReentrantReadWriteLock()
        ThreadLocal<Any>()
        Collections.synchronizedMap(LinkedHashMap<Any, Any>())
        LinkedHashMap<Any, Any>()
    }

    abstract fun a(): v_2
}
