/*
 * Exercises ConnectionViewModel against real repositories under Robolectric. It covers the
 * workspaces route's profile list; installing, updating, configuring and signing out of Claude
 * Code; removing it; and the workspace screen's folder and form actions. The Claude Code tests
 * point the proot path at a shell script that writes the apk database file or a marker file
 * depending on its arguments. That lets the tests await ChatController's uiState as each step
 * lands. Every test builds its own CoroutineScope on Dispatchers.IO and cancels it at the end.
 */
package app.workspace

import android.app.Application
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import app.chat.ConnectionScreen
import app.session.ProviderLocation
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.data.connection.ConnectionProfile
import connection.ProfileConnection
import app.session.ErrorStrings
import app.connection.ConnectionRepository
import app.prefs.PreferenceStore
import app.runtime2.AppSettings
import app.runtime2.AuthSignedOut
import app.runtime2.ChatController
import app.runtime2.ClaudeCodeProvider
import app.runtime2.LinuxEnvironment
import app.runtime2.LocalRuntimeLauncher
import app.runtime2.LocalRuntimeManager
import app.runtime2.MessageSource
import app.runtime2.PermissionMode
import app.runtime2.ProotContext
import app.runtime2.RuntimeWork
import app.runtime2.ScheduleStore
import app.runtime2.Updated
import app.runtime2.AgentRemoval
import app.runtime2.uninstallJob
import app.session.SessionManager
import app.chat2.FormActionHandler
import app.chat2.ServiceActionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The connection screen's Claude Code card: install and update from the screen, the permission mode it sets, sign-out. */
@RunWith(RobolectricTestRunner::class)
class ConnectionViewModelTest {
    /**
     * Each test gets a fresh runtime directory under this folder.
     */
    @get:Rule val folder = TemporaryFolder()
    /**
     * The compose rule allows setContent only once per test.
     */
    @get:Rule val compose = createComposeRule()

    @Test
    fun theWorkspacesRouteListsASavedProfileAndRemovesIt() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val preferences = PreferenceStore(app)
        val local = ConnectionProfile(id = "local", baseUrl = "http://127.0.0.1:1")
        // The local profile is passed as the repository's base connection, separate from the
        // profiles saved in preferences.
        val connections = ConnectionRepository(preferences, ProfileConnection(local, ProtocolDetectingOpenCodeApi(local), ProviderLocation.LOCAL), emptyList())
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val runtime = File(folder.root, "runtime")
        val viewModel = ConnectionViewModel(
            connections, SessionManager(connections, scope, null, null, ErrorStrings(app)), LocalRuntimeManager(runtime, "", null, null),
            LocalRuntimeLauncher(app), preferences, File(runtime, "workspace"), "invalid",
        )
        // The saved profile goes into preferences.connections, which the final assertion reads.
        viewModel.saveProfile(ConnectionForm(name = "Office server", baseUrl = "http://127.0.0.1:4096"), false)
        // The route's wiring (WorkspaceContent's else branch): the combined state and the view model's references.
        compose.setContent {
            // The route's content is built from the combined state and from references to the view
            // model's methods. The actions passed as {} are ones this test does not use.
            ConnectionScreen(
                viewModel.combinedState.collectAsState().value, viewModel::selectRuntime, { viewModel.saveProfile(it, false) },
                viewModel::deleteConnection, viewModel::testConnection, viewModel::refresh, {}, {}, {}, viewModel::openFolderPicker,
                viewModel::browseFolderInto, viewModel::browseFolderUp, {}, viewModel::dismissFolderPicker,
                viewModel::onDeviceStorageAccessChanged, viewModel::removeProject, viewModel::deleteProjectFiles,
                viewModel::dismissDeleteFailure, {},
            )
        }
        compose.onNodeWithText("Office server").assertExists()
        // Delete removes the saved profile from the screen and from preferences. The local profile
        // never appears in preferences.connections, which ends up empty.
        compose.onNodeWithText("Delete").performClick()
        compose.onNodeWithText("Office server").assertDoesNotExist()
        assertEquals(emptyList<ConnectionProfile>(), preferences.connections)
        scope.cancel()
    }

    @Test
    fun installsClaudeCodeAndStoresThePermissionMode() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val runtime = File(folder.root, "runtime")
        // The rootfs gets bin and usr/bin with empty bin/sh and usr/bin/env files, but no apk
        // database yet.
        val rootfs = File(runtime, "environment/rootfs").apply { File(this, "bin").mkdirs(); File(this, "usr/bin").mkdirs() }
        File(rootfs, "bin/sh").writeText("")
        File(rootfs, "usr/bin/env").writeText("")
        // A stand-in proot: `apk add` records the package in the apk database, as apk does.
        val proot = File(folder.root, "proot").apply {
            // sh's case takes the first matching pattern. So a command line containing "--upgrade"
            // writes version 2.2.0-r0 even if it also contains "apk add". A plain add writes
            // 2.1.0-r0, and "auth logout" leaves a marker file in the runtime folder.
            writeText("#!/bin/sh\ncase \"\$*\" in *'--upgrade'*) printf 'P:claude-code\\nV:2.2.0-r0\\n' > '$rootfs/lib/apk/db/installed';; *'apk add'*) mkdir -p '$rootfs/lib/apk/db'; printf 'P:claude-code\\nV:2.1.0-r0\\n' > '$rootfs/lib/apk/db/installed';; " +
                "*'auth logout'*) touch '$runtime/logged-out';; esac\n")
            // The script has to be executable to run in proot's place.
            setExecutable(true)
        }
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val environment = LinuxEnvironment(app, runtime, Json, "1.0", emptyList())
        // AppSettings gets a ProotContext naming the script, with an empty map.
        val settings = AppSettings(environment, { ProotContext(proot, emptyMap()) }, scope, { emptyList() })
        val provider = ClaudeCodeProvider(settings, MessageSource(app), ScheduleStore(MutableStateFlow(null)), { true })
        val controller = ChatController(provider, settings, environment, scope, RuntimeWork(), MessageSource(app))
        val preferences = PreferenceStore(app)
        val connections = ConnectionRepository(preferences, provider, emptyList())
        val viewModel = ConnectionViewModel(
            connections,
            SessionManager(connections, scope, null, null, ErrorStrings(app)),
            LocalRuntimeManager(runtime, "", null, null),
            LocalRuntimeLauncher(app),
            preferences,
            File(runtime, "workspace"),
            "invalid",
            controller,
        )

        // After connectSession, the test waits up to 20 seconds for uiState to report the package
        // installed.
        viewModel.connectSession(false)
        val installed = withTimeout(20_000) { controller.uiState.first { it.installed } }
        // The database line V:2.1.0-r0 is reported as 2.1.0, without the -r0 suffix.
        assertEquals("2.1.0", installed.version)

        // The mode is already in the claude-permission-mode file as "plan" when the call returns.
        // It reaches uiState asynchronously, hence the wait below.
        viewModel.setTerminalMode(PermissionMode.PLAN, null)
        assertEquals("plan", File(runtime, "claude-permission-mode").readText())
        assertEquals(PermissionMode.PLAN, withTimeout(5_000) { controller.uiState.first { it.permissionMode != PermissionMode.DEFAULT } }.permissionMode)

        viewModel.updateClaudeCode()
        // The update reports the version before and after the upgrade: 2.1.0, then 2.2.0.
        assertEquals(Updated("2.1.0", "2.2.0"), withTimeout(20_000) { controller.uiState.first { it.lastUpdate != null } }.lastUpdate)

        // Sign-out runs the CLI's logout in the installed runtime.
        File(runtime, "metadata.json").writeText("""{"version":"1.0","port":4096}""")
        // logged-out only exists once the script has seen "auth logout", so the wait proves the
        // command ran.
        viewModel.signOutClaude()
        withTimeout(10_000) { while (!File(runtime, "logged-out").exists()) delay(50) }
        // uiState reports the signed-out state once the logout has run.
        assertEquals(AuthSignedOut, controller.uiState.value.auth)
        scope.cancel()
    }

    @Test
    fun removesClaudeCodeThroughTheRuntimesPackageManager() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val runtime = File(folder.root, "runtime")
        // The apk database already lists claude-code 2.1.0, so the controller reports it installed
        // without any install step.
        val rootfs = File(runtime, "environment/rootfs").apply { File(this, "lib/apk/db").mkdirs() }
        File(rootfs, "lib/apk/db/installed").writeText("P:claude-code\nV:2.1.0-r0\n")
        // The app's proot (libproot.so in the native library folder): `apk del` drops the package.
        val native = File(folder.root, "lib").apply { mkdirs() }
        File(native, "libproot.so").apply {
            // `apk del` deletes the database file, and that flips installed to false.
            writeText("#!/bin/sh\ncase \"\$*\" in *'apk del'*) rm -f '$rootfs/lib/apk/db/installed';; esac\n")
            setExecutable(true)
        }
        // nativeLibraryDir is pointed at the folder holding the script, so code that looks for
        // libproot.so there finds it.
        app.applicationInfo.nativeLibraryDir = native.path
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val environment = LinuxEnvironment(app, runtime, Json, "1.0", emptyList())
        val settings = AppSettings(environment, { ProotContext(File(native, "libproot.so"), emptyMap()) }, scope, { emptyList() })
        val provider = ClaudeCodeProvider(settings, MessageSource(app), ScheduleStore(MutableStateFlow(null)), { true })
        val controller = ChatController(provider, settings, environment, scope, RuntimeWork(), MessageSource(app))
        withTimeout(20_000) { controller.uiState.first { it.installed } }

        // uninstallJob runs on the test's scope; the wait below sees installed turn false.
        scope.uninstallJob(controller)
        val removed = withTimeout(20_000) { controller.uiState.first { !it.installed } }
        assertEquals(AgentRemoval(), removed.removal)
        scope.cancel()
    }

    /**
     * The workspace screen's folder actions as it builds them: "add folder" (ServiceActionHandler
     * kind 2) makes the picked folder a working folder and closes the picker, but never adds the
     * root; the connection form (FormActionHandler kind 2) saves its profile and selects it.
     */
    @Test
    fun theWorkspaceScreenAddsThePickedFolderAndSavesTheConnectionForm() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val preferences = PreferenceStore(app)
        val server = ConnectionProfile(id = "server", name = "Server", baseUrl = "http://localhost:1")
        val connections = ConnectionRepository(preferences, ProfileConnection(server, ProtocolDetectingOpenCodeApi(server)), emptyList())
        val runtime = File(folder.root, "runtime")
        val viewModel = ConnectionViewModel(
            connections, SessionManager(connections, scope, null, null, ErrorStrings(app)), LocalRuntimeManager(runtime, "", null, null),
            LocalRuntimeLauncher(app), preferences, File(runtime, "workspace"), "invalid",
        )
        // The add-folder action built over this view model.
        val addFolder = ServiceActionHandler(viewModel, 2)

        // With the picker at "/", the action adds nothing and leaves the picker open.
        viewModel.pickerState.value = FolderPickerState(visible = true, path = "/")
        addFolder()
        assertEquals(emptyList<String>(), preferences.customPaths)
        assertTrue(viewModel.pickerState.value.visible)

        viewModel.pickerState.value = FolderPickerState(visible = true, path = "/root/project")
        // A folder below the root is stored in customPaths, and the picker resets to its default
        // state.
        addFolder()
        assertEquals(listOf("/root/project"), preferences.customPaths)
        assertEquals(FolderPickerState(), viewModel.pickerState.value)

        // The form's base URL has surrounding spaces and a trailing slash. Saving trims both and
        // selects the new profile's id.
        FormActionHandler(viewModel, 2)(ConnectionForm(id = "home", name = "Home", baseUrl = " http://home.test:4096/ "))
        assertEquals("http://home.test:4096", connections.profiles.value.single { it.id == "home" }.baseUrl)
        assertEquals("home", preferences.selectedConnection)
        scope.cancel()
    }
}
