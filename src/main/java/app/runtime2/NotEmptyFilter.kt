/*
 * Reusable predicate that accepts only non-empty strings; whitespace-only strings pass.
 */
package app.runtime2

object NotEmptyFilter : (String) -> Boolean {
    override fun invoke(p1: String): Boolean = p1.isNotEmpty()
}
