/*
 * Stores three three-argument functions, a value d, a mutable slot f and an index g starting at
 * -1; a() acts on f by its type, b() calls d.
 */
package h4

import H3.i_2

import Z3.N

import e4.r_2

import kotlin.coroutines.Continuation

class a_2(
	@JvmField val h: c_2,
	@JvmField val a: Any?,
	@JvmField val b: Function3<Any?, Any?, Any?, Any?>,
	@JvmField val c: Function3<Any?, Any?, Any?, Any?>,
	d: i_2,
	@JvmField val e: Function3<Any?, Any?, Any?, Any?>
) {
	@JvmField
	val d: Any = d

	@JvmField
	var f: Any? = null

	@JvmField
	var g = -1

	// Releases whatever handle is currently held in f.
	fun a() {
		// Any other value in f, including null, is ignored.
		when (val current = f) {
			is r_2 -> current.h(this.g, this.h.h)
			is N -> current.a()
		}
	}

	fun b(completion: Continuation<*>, result: Any?): Any? {
		val invoke = d
		return (invoke as Function2<Any?, Continuation<*>?, Any?>).invoke(result, completion)
	}
}
