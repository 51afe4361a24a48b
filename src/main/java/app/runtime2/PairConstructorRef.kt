/*
 * Holds Pair's constructor as a suspend function value, exposed as a static field.
 */
package app.runtime2

private object PairConstructorRef {
    @JvmField
    val pairFactory: suspend (String, Map<String, String>) -> Pair<String, Map<String, String>> = ::Pair
}
