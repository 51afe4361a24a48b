/*
 * View model of the terminal screen (route "terminal?directory=…&command=…"). open starts a shell
 * through the app's TerminalSessionManager in directory; its output feeds the emulator
 * (TerminalBuffer, under emulatorLock) and each change is published as a TerminalUiState. The
 * command, if any, is sent once, after the first output. Servers that the output shows listening
 * on localhost are listed in the state. The process's exit code ends the session (EXITED); a
 * failed launch is FAILED with the reason.
 */
package app.workspace

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chat.CallbackAdapter
import app.chat.ui.AppSettingsStore
import app.runtime2.ProcessTerminalSession
import app.runtime2.ProviderException
import app.runtime2.TerminalOpenRequest
import app.server.ServerInfo
import app.terminal.TerminalBuffer
import app.terminal.TerminalSessionManager
import app.terminal.TerminalSize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

typealias TerminalViewModel = TerminalSession

class TerminalSession(
    private val terminalSessions: TerminalSessionManager,
    private val settingsRepository: AppSettingsStore,
    private val directory: String?,
    command: String?,
) : ViewModel() {
    val mutableState = MutableStateFlow(
        TerminalUiState(emptyList(), 0, 0, TerminalStatus.IDLE, null, null, null, "", emptyList()),
    )
    val state: MutableStateFlow<TerminalUiState> get() = mutableState

    /** Guards pendingCommand and connection. */
    val lock = Any()
    var pendingCommand: String? = command
    var connection: ProcessTerminalSession? = null

    val emulatorLock = Any()
    var emulator: TerminalBuffer? = null

    val sizeLock = Any()
    var columns = 80
    var rows = 24
    var pendingColumns = 80
    var pendingRows = 24
    var size = TerminalSize(80, 24)
    var resizeJob: Job? = null
    private var sessionJob: Job? = null

    fun session(): ProcessTerminalSession? = synchronized(lock) { connection }

    /** Starts the shell at the screen's size; does nothing while a session runs or has ended. */
    fun open(columns: Int, rows: Int) {
        if (state.value.status != TerminalStatus.IDLE) return
        synchronized(sizeLock) {
            this.columns = columns
            this.rows = rows
            pendingColumns = columns
            pendingRows = rows
            size = TerminalSize(columns, rows)
        }
        synchronized(emulatorLock) { emulator = TerminalBuffer(columns, rows) }
        state.update { it.copy(status = TerminalStatus.RUNNING, exitCode = null, failure = null, failureDetail = null) }
        sessionJob = viewModelScope.launch {
            val session = try {
                // The outer NonCancellable keeps a shell opened after a restart from being dropped
                // on the way back; it is closed below.
                withContext(NonCancellable) { withContext(Dispatchers.IO) { terminalSessions.open(TerminalOpenRequest(directory, columns, rows)) } }
            } catch (failure: Exception) {
                if (!isActive) return@launch
                val reason = if (failure is ProviderException) TerminalFailure.RUNTIME_NOT_INSTALLED else TerminalFailure.START_FAILED
                state.update { it.copy(status = TerminalStatus.FAILED, failure = reason, failureDetail = failure.message) }
                return@launch
            }
            if (!isActive) {
                session.close()
                return@launch
            }
            synchronized(lock) { connection = session }
            launch { session.output.collect(CallbackAdapter(this@TerminalSession, 1)) }
            val code = session.state.filterNotNull().first()
            state.update { it.copy(status = TerminalStatus.EXITED, exitCode = code) }
        }
    }

    /**
     * One chunk of the shell's output: into the emulator, then the queued command goes out once
     * (CallbackAdapter kind 1 does this for each chunk of the session's output).
     */
    suspend fun receive(text: String) = CallbackAdapter(this, 1).emit(text)

    /** Applies change to the emulator and publishes the screen. */
    fun updateState(change: (TerminalBuffer) -> Any?) {
        var text = ""
        val (lines, row, column) = synchronized(emulatorLock) {
            val buffer = emulator ?: return
            change(buffer)
            // Wrapped lines are joined again, so an address broken at the screen's edge is still found.
            text = buffer.lines.joinToString("") { if (it.wrapped != 0) it.text else "${it.text}\n" }
            Triple(buffer.text(), buffer.cursorY, buffer.cursorX)
        }
        val servers = SERVER.findAll(text).map { ServerInfo(it.groupValues[1].toInt()) }.distinct().toList()
        state.update { it.copy(lines = lines, cursorRow = row, cursorColumn = column, servers = servers) }
    }

    fun dispatch(action: TerminalAction) = updateState(action)

    /** The Send button: the typed input goes to the shell as one line, and the field empties. */
    fun submit() {
        val input = state.value.currentInput
        session()?.sendText("$input\r") ?: return
        state.update { it.copy(currentInput = "") }
    }

    /** The Clear button ("clear" in the route's reference): the screen and its scrollback. */
    fun clearScreen() = dispatch(TerminalAction(4))

    /** Resizes the emulator and tells the shell the new size. */
    fun applySize() {
        val (columns, rows) = synchronized(sizeLock) { this.columns to this.rows }
        updateState(TerminalResizeAction(this, columns, rows))
        session()?.resize(columns, rows)
    }

    /** Ends the current shell and starts a new one at the current size. */
    fun restart() {
        closeSession()
        state.update { it.copy(status = TerminalStatus.IDLE, exitCode = null, failure = null, failureDetail = null) }
        open(columns, rows)
    }

    private fun closeSession() {
        sessionJob?.cancel()
        sessionJob = null
        synchronized(lock) { connection.also { connection = null } }?.close()
    }

    override fun onCleared() = closeSession()

    companion object {
        private val SERVER = Regex("""(?:localhost|127\.0\.0\.1|0\.0\.0\.0|\[::1?\]):(\d{2,5})\b""")
    }
}
