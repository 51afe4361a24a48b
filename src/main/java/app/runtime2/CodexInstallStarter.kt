/*
 * Sets up the CODEX runtime and records the result in the coordinator's UI state, all inside a
 * trace block labelled codex-install. If there is no runtime, or any checked provider is missing
 * from the installed metadata, it installs the targets and reports progress through the
 * coordinator. Otherwise it may stop the current runtime, then reloads the session and posts an
 * environment action. Any exception is caught and turned into a failed install state: a message
 * "x" with cause "y" becomes "x: y", and a blank result becomes null. On success, progress is
 * cleared and a status refresh runs, with its own errors ignored.
 */
package app.runtime2

import app.agent.Agent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

internal class CodexInstallStarter(

    private val state: AgentCoordinator,

    private val providers: Set<Agent>,

    private val force: Boolean,

) {



    suspend fun start(scope: CoroutineScope) {

        state.logger.execute("codex-install") {

            runCatching {

                // 判断CODEX工具是否要安装

                val result = state.settings.installedMetadataSnapshot()

                val hasAnyMissing = (providers - Agent.CODEX).any {

                    // A null metadata result counts as missing, so when no metadata is recorded,
                    // every checked item triggers the install path.
                    result?.has(it) != true

                }

                val runtime = state.settings.installedRuntime()

                // A missing runtime forces installation even when every checked item is already
                // installed.
                if (runtime == null || hasAnyMissing) {

                    // 没有运行时或有组件未安装，直接执行安装函数

                    val targets = providers + Agent.CODEX

                    LinuxEnvironment.install(

                        state.settings,

                        targets,

                        force,

                        state::onInstallProgress,

                    )

                } else {

                    // 运行时已就绪：force时先在IO线程处理当前运行时，然后重新加载会话并提交CODEX动作

                    if (force) {

                        val request = RuntimeStopRequest(1)

                        withContext(Dispatchers.IO) {

                            state.settings.stopRuntime(request)

                        }

                    }

                    // This reload runs whether or not force stopped the runtime, so the session is
                    // always refreshed before the action is posted.
                    state.repository.reloadSession(state.sessionKey)



                    val pa = RuntimeEnvironmentAction(state.settings.environment, Agent.CODEX, 0)



                    // Posting queues the action on the settings' action channel instead of running
                    // it inline.
                    state.settings.actions.post(pa)

                }

            }.fold(

                onSuccess = {

                    state.uiState.update { current ->

                        current.copy(install = InstallSucceeded)

                    }

                    runCatching { state.checkReady(true) }

                },

                onFailure = { throwable ->

                    val rawMessage = throwable.cause?.message?.takeUnless { it.isBlank() }

                    val detail = listOfNotNull(throwable.message, rawMessage)

                        .joinToString(separator = ": ")

                        .takeUnless { it.isBlank() }


                    state.uiState.update { current ->

                        current.copy(install = InstallFailed(detail))

                    }

                },

            )

        }

    }

}
