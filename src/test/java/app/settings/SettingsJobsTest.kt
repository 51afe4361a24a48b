/*
 * Plain JUnit checks of three small value rules: which sign-in prompts are required, which preview
 * URLs count as loopback, and how usage totals treat an unknown cost.
 */
package app.settings

import app.preview.LoopbackUrlCheck
import app.session.TurnUsage
import app.usage.UsageTotals
import com.dalvaro.andcode.core.api.ProviderAuthMethod
import com.dalvaro.andcode.core.api.ProviderAuthPrompt
import com.dalvaro.andcode.core.api.ProviderAuthWhen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class SettingsJobsTest {
    @Test
    fun signInDialogRequiresOnlyThePromptsItsInputsShow() {
        val method = ProviderAuthMethod(
            "oauth", "Enterprise",
            listOf(
                ProviderAuthPrompt(type = "select", key = "deployment"),
                ProviderAuthPrompt(type = "text", key = "domain", `when` = ProviderAuthWhen("deployment", "eq", "enterprise")),
            ),
        )
        // domain is shown only while deployment equals "enterprise", so it is required only then,
        // and deployment is always required.
        val dialog = ProviderAuthDialogState("github-copilot", "GitHub Copilot", listOf(method), methodIndex = 0)
        assertFalse(dialog.hasAllRequiredInputs)
        val personal = dialog.copy(inputs = mapOf("deployment" to "github.com"))
        assertEquals(listOf("deployment"), personal.visiblePrompts.map { it.key })
        assertTrue(personal.hasAllRequiredInputs)
        val enterprise = dialog.copy(inputs = mapOf("deployment" to "enterprise"))
        assertFalse(enterprise.hasAllRequiredInputs)
        assertTrue(enterprise.copy(inputs = enterprise.inputs + ("domain" to "corp.example")).hasAllRequiredInputs)
    }

    @Test
    fun previewUrlIsLoopbackOnlyForThisDevice() {
        assertTrue(LoopbackUrlCheck("http://localhost:5173/"))
        assertTrue(LoopbackUrlCheck("http://127.0.0.1:8080/index.html"))
        assertTrue(LoopbackUrlCheck("http://[::1]:3000"))
        assertFalse(LoopbackUrlCheck("https://example.com"))
        // A string that is not a URL returns false rather than throwing.
        assertFalse(LoopbackUrlCheck("not a url"))
    }

    @Test
    fun usageTotalsKeepCostUnknownUntilATurnHasOne() {
        val free = TurnUsage(0L, "m", 10, 5, 1, 2, 3, null)
        val totals = UsageTotals().addTurn(free).addTurn(free)
        // Each turn counts 10+5+1+2+3 = 21 tokens, so two turns give 42.
        assertEquals(42L, totals.totalTokens)
        assertEquals(2, totals.turns)
        // While every turn's cost is null the total stays null rather than 0. The first known
        // cost, 0.25, sets it.
        assertNull(totals.cost)
        assertEquals(0.25, totals.addTurn(free.copy(cost = 0.25)).cost!!, 0.0)
    }
}
