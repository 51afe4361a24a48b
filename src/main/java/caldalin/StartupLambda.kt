/*
 * A function object whose invoke does one of three jobs chosen by kind, taking every dependency
 * from the application object. Kind 0 marks a starred-status check as pending and opens the
 * project page. Kind 1 builds a ConnectionViewModel, and any other kind builds a
 * ProviderAuthViewModel. invoke returns Any, so callers must cast the result to what their kind
 * produces.
 */
package caldalin

import android.content.Context
import app.runtime2.ApiClientConfig
import app.settings.ProviderAuthViewModel2 as ProviderAuthViewModel
import app.workspace.ConnectionViewModel
import com.dalvaro.andcode.AndCodeApplication
import java.io.File
import links.openUrl

class StartupLambda(
    private val application: AndCodeApplication,
    private val context: Context,
    private val kind: Int,
) : () -> Any {
    override fun invoke(): Any =
        when (kind) {
            0 -> {
                // The flag is set before the page opens, so the checker's next refresh that sees
                // starred can raise the thank-you.
                application.caldaLinChecker.pendingStarredStatusCheck.set(true)
                openUrl(context, "https://code.example/owner/project")
                // This kind produces no object, so it returns Unit.
                Unit
            }
            1 -> {
                val connectionRepository = application.connectionRepository
                val serviceHost = application.serviceHost
                val localRuntimeLauncher = application.localRuntimeLauncher
                val localRuntimeManager = application.localRuntimeManager
                val preferenceStore = application.preferenceStore
                // The path sits under the app's private files directory; constructing File only
                // forms the path and creates nothing on disk.
                val workspaceDir = File(context.filesDir, "runtime/workspace")
                val title = context.getString(2131755520)
                ConnectionViewModel(
                    connectionRepository,
                    serviceHost,
                    localRuntimeLauncher,
                    localRuntimeManager,
                    preferenceStore,
                    workspaceDir,
                    title,
                    application.claudeCodeController,
                )
            }
            else -> {
                // Dependencies are read from the application on each invoke, so every call builds
                // a new view model from the instances the application holds at that moment.
                val serviceHost = application.serviceHost
                val appSettingsStore = application.appSettingsStore
                val providerCredentials = application.providerCredentials
                val customProviders = application.customProviders
                val preferenceStore = application.preferenceStore
                val connectionRepository = application.connectionRepository
                val voskModels = application.voskModels
                val string = context.getString(2131756098)
                val string1 = context.getString(2131756091)
                val subPackageName = context.getString(2131756087)
                val subPackageName2 = context.getString(2131756084)
                val subPackageName3 = context.getString(2131756085)
                // Arguments are positional, so their order must match the ProviderAuthViewModel
                // constructor exactly; a new ApiClientConfig is created on every call.
                ProviderAuthViewModel(
                    serviceHost,
                    appSettingsStore,
                    providerCredentials,
                    customProviders,
                    preferenceStore,
                    connectionRepository,
                    voskModels,
                    string,
                    string1,
                    ApiClientConfig(),
                    subPackageName,
                    subPackageName2,
                    subPackageName3,
                )
            }
        }
}
