/*
 * Unit-tests ProviderAuthViewModel's API-key and OAuth sign-in with a StandardTestDispatcher
 * installed as Main. The backend is a dynamic Proxy implementing ActiveChatSession: it logs each
 * call as name(args) into calls and answers from a per-test map, so a test can check both what was
 * sent and how the dialog state reacts. advanceUntilIdle runs the queued coroutines, including the
 * whole OAuth polling loop.
 */
package app.settings

import app.session.ActiveChatSession
import com.dalvaro.andcode.core.api.ProviderAuthAuthorization
import com.dalvaro.andcode.core.api.ProviderAuthMethod
import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.advanceUntilIdle
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.runTest
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

@OptIn(ExperimentalCoroutinesApi::class)
class ProviderSignInTest {
    private val dispatcher = StandardTestDispatcher()
    private val calls = mutableListOf<String>()

    /** A backend answering the sign-in calls from [answers] (method name -> answer or error). */
    private fun backend(answers: Map<String, () -> Any>) =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ActiveChatSession::class.java)) { _, method, args ->
            calls += method.name + args.orEmpty().dropLast(1).joinToString(",", "(", ")")
            // Any method not in answers throws, so an unexpected backend call fails that call.
            val answer = answers[method.name] ?: error("unexpected ${method.name}")
            answer()
        } as ActiveChatSession

    @Before fun setUp() = Dispatchers.setMain(dispatcher)
    @After fun tearDown() = Dispatchers.resetMain()

    @Test
    fun apiKeySignInSendsTheTrimmedKeyAndClosesTheDialog() = runTest(dispatcher) {
        var authorized = 0
        val vm = ProviderAuthViewModel(backend(mapOf("setProviderApiKey" to { true }))) { authorized++ }
        vm.open("openai", "OpenAI", listOf(ProviderAuthMethod("api", "API key")))
        // Submitting with no key entered makes no backend call.
        vm.submit()
        advanceUntilIdle()
        assertTrue(calls.isEmpty())

        vm.updateApiKey("  sk-1 ")
        vm.submit()
        advanceUntilIdle()
        assertEquals(listOf("setProviderApiKey(openai,sk-1,{})"), calls)
        assertNull(vm.state.value)
        assertEquals(1, authorized)
    }

    @Test
    fun oauthPollsUntilConnectedAndAFailedPollKeepsTheDialogOpenWithTheError() = runTest(dispatcher) {
        var polls = 0
        var authorized = 0
        val oauth = listOf(ProviderAuthMethod("oauth", "Browser"))
        val vm = ProviderAuthViewModel(backend(mapOf(
            "authorizeProvider" to { ProviderAuthAuthorization("https://auth.example/x", "auto") },
            "completeProviderOAuth" to { if (++polls < 3) false else if (polls == 3) true else error("server gone") },
        ))) { authorized++ }

        vm.open("anthropic", "Anthropic", oauth)
        advanceUntilIdle()
        assertEquals(3, polls)
        assertEquals(1, authorized)
        assertNull(vm.state.value)

        vm.open("anthropic", "Anthropic", oauth)
        advanceUntilIdle()
        val dialog = vm.state.value!!
        assertEquals("server gone", dialog.error)
        assertTrue(dialog.failed)
        // The failed dialog is no longer submitting and stays open, and authorized is not
        // incremented again.
        assertEquals(false, dialog.isSubmitting)
        assertEquals(1, authorized)
    }
}
