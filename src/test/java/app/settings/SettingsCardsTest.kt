/*
 * Composes the history, router and settings-screen cards together in one scrolling column, clicks
 * several rows, and checks which callbacks fired and with which values. The content objects are
 * built from plain lambdas that append to changes or clicked, and are called as composable
 * functions with currentComposer and 0, so no view model is involved.
 */
package app.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.ui.Modifier
import androidx.compose.ui.test.performScrollTo
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The history, router and last section cards of the settings: their rows (ProviderAuthComponentsKt) and the clicks they hand on. */
@RunWith(RobolectricTestRunner::class)
class SettingsCardsTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun theSettingsCardsShowTheirRowsAndHandTheirClicksOn() {
        val changes = mutableListOf<Any?>()
        // Starts false. The test's only check on it is that clicking the numbers row leaves it
        // true.
        val numbersDialog = mutableStateOf<Any?>(false)
        val clicked = mutableListOf<String>()
        // Each plain row records its own name when clicked, so the order of clicked follows the
        // order of clicks.
        fun row(name: String): () -> Unit = { clicked += name }
        val history = HistorySettingsContent(true, { v: Any? -> changes += v }, 3, false, { v: Any? -> changes += "filter $v" }, 7, mutableStateOf<Any?>(true), numbersDialog)
        val router = RouterSettingsContent(row("agent"), row("github"), row("build"), row("terminal"), row("browser"), true, { v: Any? -> changes += "router $v" }, row("router"), row("logs"))
        val section = SettingsScreenContent(false, { v: Any? -> changes += "notifications $v" }, true, { v: Any? -> changes += "insights $v" }, false, { v: Any? -> changes += "secure $v" }, row("about"), row("privacy"), row("terms"))
        compose.setContent {
            // verticalScroll gives performScrollTo a scrollable parent, so it can reach rows below
            // the visible area.
            Column(Modifier.verticalScroll(rememberScrollState())) {
                history(currentComposer, 0)
                router(currentComposer, 0)
                section(currentComposer, 0)
            }
        }
        compose.onNodeWithText("3 items").assertExists()
        // A switch row hands on the opposite of the value it shows.
        compose.onNodeWithText("Keep history").performScrollTo().performClick()
        // The numbers row opens its dialog (StateToggleAction kind 23).
        compose.onNodeWithText("7").performScrollTo().performClick()
        compose.onNodeWithText("Terminal").performScrollTo().performClick()
        compose.onNodeWithText("GitHub / Git Operations").performScrollTo().performClick()
        compose.onNodeWithText("Power saving").performScrollTo().performClick()
        compose.onNodeWithText("Terms of use").performScrollTo().performClick()
        // Keep history, shown true, hands on false. Power saving arrives as "secure true", the
        // opposite of the secure value shown as false. The other clicks add nothing to changes.
        assertEquals(listOf<Any?>(false, "secure true"), changes)
        assertEquals(true, numbersDialog.value)
        assertEquals(listOf("terminal", "github", "terms"), clicked)
    }
}
