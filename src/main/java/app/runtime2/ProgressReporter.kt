/*
 * Rescales a progress fraction into a narrow band and reports it with a string resource. Kind 0
 * maps 0 to 0.9, 1 to 0.93 and 0.5 to 0.915. Other kinds map 0 to 0.94, 1 to 0.98 and 0.5 to 0.96.
 */
package app.runtime2

internal class ProgressReporter(
    private val callback: Function2<Float, String, Unit>,
    private val host: LinuxEnvironment,
    private val kind: Int,
) : Function1<Float, Unit> {
    override fun invoke(value: Float) {
        if (kind != 0) {
            val f = value * 0.04f + 0.94f
            val string = host.context.getString(2131755764)
            callback.invoke(f, string)
        } else {
            val f = value * 0.03f + 0.9f
            val string = host.context.getString(2131755768)
            callback.invoke(f, string)
        }
    }
}
