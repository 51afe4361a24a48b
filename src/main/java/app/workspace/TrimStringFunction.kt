package app.workspace

/**
 * String.trim 的函数引用，共享单个无状态实例。
 */
internal class TrimStringFunction : (String) -> String {
    /**
     * Removes leading and trailing characters for which Char.isWhitespace holds, keeping inner
     * spaces, so "  a b " becomes "a b".
     */
    override fun invoke(value: String): String = value.trim()

    companion object {
        val TRIM = TrimStringFunction()
    }
}
