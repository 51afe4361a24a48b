package app.dispatch2

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.chat2.ServiceProvider
import app.dispatch.DispatchCoroutine
import app.prefs.PreferenceStore
import app.runtime2.ActionResult
import app.runtime2.ActionStatus
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProjectActionsTest {
    private val global = """{"actions":[{"label":"Build","command":"make"}]}"""
    private val project = """{"actions":[{"label":"Test","command":"make test"}]}"""
    private val ran = mutableListOf<String>()
    private var released = 0

    private fun viewModel(projectText: String?) = ProjectActionsViewModel(
        { null }, { null }, PreferenceStore(ApplicationProvider.getApplicationContext()),
        DispatchCoroutine { command, _, onStarted ->
            ran += command
            onStarted("run-1")
            ActionResult(ActionStatus.ExitedState(0), "ok", false)
        },
        object : RuntimeWork {
            override fun readFiles(directoryPath: String) = projectText?.let { ProjectFile(it.toByteArray()) } to global
            override fun startProgress(tag: String) = RuntimeWork.Hold { released++ }
        },
        Dispatchers.Unconfined,
    )

    @Test
    fun globalActionRunsAndFinishes() = runBlocking {
        val vm = viewModel(project)
        vm.loadActions("/w")
        assertEquals(listOf("Build", "Test"), vm.uiState.value.actions.map { it.label })
        vm.checkTrustAndRun(vm.uiState.value.actions[0], "/w")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("cd '/w' && make"), ran)
        val run = vm.uiState.value.run!!
        assertEquals("run-1", run.actionId)
        assertEquals(Finished(ActionStatus.ExitedState(0)), run.status)
        assertEquals("ok", run.output)
        assertEquals(1, released)
    }

    @Test
    fun aRunEndingAfterTheNextRunStartedLeavesTheNextRunsState() = runBlocking {
        val results = mapOf("cd '/w' && make" to CompletableDeferred<ActionResult>(), "cd '/w' && make test" to CompletableDeferred())
        val vm = ProjectActionsViewModel(
            { null }, { null }, PreferenceStore(ApplicationProvider.getApplicationContext()),
            DispatchCoroutine { command, _, _ -> results.getValue(command).await() },
            object : RuntimeWork {
                override fun readFiles(directoryPath: String) = ProjectFile(project.toByteArray()) to global
                override fun startProgress(tag: String) = RuntimeWork.Hold { released++ }
            },
            Dispatchers.Unconfined,
        )
        vm.loadActions("/w")
        val (build, test) = vm.uiState.value.actions
        vm.runAction(build, "/w")
        // The run bar's close button, then the next action.
        vm.uiStateFlow.update { it.copy(run = null) }
        vm.runAction(test, "/w")
        results.getValue("cd '/w' && make").complete(ActionResult(ActionStatus.ExitedState(2), "build failed", false))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ProjectActionRunState("Test", "cd '/w' && make test", "", false, RunStatus.Running), vm.uiState.value.run)

        results.getValue("cd '/w' && make test").complete(ActionResult(ActionStatus.ExitedState(0), "ok", false))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Finished(ActionStatus.ExitedState(0)) to "ok", vm.uiState.value.run!!.let { it.status to it.output })
        assertEquals(2, released)
    }

    @Test
    fun untrustedProjectActionAsksFirstAndMalformedProjectFileIsFlagged() = runBlocking {
        val vm = viewModel(project)
        vm.loadActions("/w")
        vm.checkTrustAndRun(vm.uiState.value.actions[1], "/w")
        assertTrue(vm.uiState.value.prompt is Trust)
        assertTrue(ran.isEmpty())

        val broken = viewModel("{not json")
        broken.loadActions("/w")
        assertTrue(broken.uiState.value.projectFileMalformed)
        assertEquals(listOf("Build"), broken.uiState.value.actions.map { it.label })
    }

    @Test
    fun theAppsViewModelReadsTheProjectsManifestAndTheGlobalActions() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<com.dalvaro.andcode.AndCodeApplication>()
        java.io.File(app.filesDir, "runtime/workspace/p/.and-code").apply { mkdirs() }.resolve("actions.json").writeText(project)
        app.settings().state.update { it.copy(globalProjectActions = global) }
        // Robolectric's user environment has no external dir, which the storage-manager check reads.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(java.io.File(app.cacheDir, "sdcard").path)
        // As the app builds it: ServiceProvider case 1, over its project-file resolver and settings.
        val vm = ServiceProvider(app, 1)() as ProjectActionsViewModel
        vm.loadActions("/workspace/p")
        assertEquals(listOf("Build", "Test"), vm.uiState.value.actions.map { it.label })
        org.junit.Assert.assertNull(vm.loadActions("/workspace/none"))
        assertEquals(listOf("Build"), vm.uiState.value.actions.map { it.label })
    }
}
