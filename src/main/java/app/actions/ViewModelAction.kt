/*
 * Bound no-argument references to the provider settings' view model (settings2/SettingsNavGraphBuilder):
 * [kind] picks the method: 25 closes the sign-in dialog, 26 opens the custom-provider dialog, 27 fetches its
 * models, 28 submits it and 29 closes it.
 */
package app.actions

import app.settings.ProviderAuthViewModel2
import kotlin.jvm.internal.FunctionReferenceImpl

class ViewModelAction(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    val kind: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), () -> Any? {
    override fun invoke(): Any? {
        val viewModel = receiver as ProviderAuthViewModel2
        when (kind) {
            25 -> viewModel.cancelAuth()
            26 -> viewModel.openAddCustomProvider()
            27 -> viewModel.fetchCustomProviderModels()
            28 -> viewModel.submitCustomProvider()
            29 -> viewModel.dismissCustomProviderDialog()
            else -> throw IllegalArgumentException("no provider action of kind $kind")
        }
        return Unit
    }
}
