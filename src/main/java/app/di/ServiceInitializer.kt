/*
 * Cases 0 and 1 both report whether the network of the context resolved from provider is metered.
 * Any other index casts provider.a(null, null, LocalRuntimeLauncher::class) to
 * LocalRuntimeLauncher, calls hasStartIntent, discards its result and returns Unit.
 */
package app.di

import app.chat.isNetworkMetered
import app.runtime2.LocalRuntimeLauncher
import app.runtime2.RangeUtils
import org.koin.core.scope.Scope

class ServiceInitializer(
    private val provider: Scope,
    private val caseIndex: Int
) : Function0<Any?> {
    override fun invoke(): Any? = when (caseIndex) {
        0 -> {

            RangeUtils
              .resolveContext(provider)
              .let(::isNetworkMetered)
        }

        1 -> {

            RangeUtils
              .resolveContext(provider)
              .let(::isNetworkMetered)
        }

        else -> {
            provider.get<LocalRuntimeLauncher>(LocalRuntimeLauncher::class, null, null)
              .hasStartIntent()
            Unit
        }
    }
}
