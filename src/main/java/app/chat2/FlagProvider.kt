package app.chat2

/** A flag fixed when the navigation graph was built, read by a screen as () -> Boolean (kind 1: onboarding is done). */
class FlagProvider(val kind: Int, private val value: Boolean) : () -> Boolean {
    override fun invoke(): Boolean = value
}
