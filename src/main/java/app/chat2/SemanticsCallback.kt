package app.chat2

/**
 * Kinds 0 and 1 make the same call with flag; other kinds call f only when flag is true.
 */
class SemanticsCallback(
    private val kind: Int,
    private val flag: Boolean,
) : Function1<K0.k_2, Unit> {
    override fun invoke(receiver: K0.k_2) {
        when (kind) {
            0 -> K0.t_2.i(receiver, flag)
            1 -> K0.t_2.i(receiver, flag)
            else -> if (flag) K0.t_2.f(receiver)
        }
    }
}
