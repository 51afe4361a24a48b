/*
 * Tests SearchScreen on its own under Robolectric, with two fixed chats and no server. show()
 * composes the screen with mostly empty or no-op arguments and wires two callbacks into lists the
 * test owns: opening a chat appends "id path title", and pinning appends the ids with the pin
 * flag. show() returns the selection state it passed in, so a test can read what the screen wrote
 * to it. One test taps a chat row; the other starts in multi-select with both chats selected and
 * uses the toolbar's pin action.
 */
package app.chat2

import android.view.View
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import app.files.HapticHelper
import app.home.SessionSummary
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The session drawer (SearchScreen): its history opens a chat, and its selection toolbar pins the selected chats. */
@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * The two chats have different project paths, so the opened string shows which path was
     * passed. Their updatedAt values are 2 and 1.
     */
    private val chats = listOf(
        SessionSummary("s1", "Fix the build", "/work/app", updatedAt = 2),
        SessionSummary("s2", "Write the docs", "/work/site", updatedAt = 1),
    )

    /**
     * The state is built first and then handed to the screen, so writes from the screen reach the
     * caller through the return value.
     */
    private fun show(multiSelect: Boolean, selection: Set<String>, opened: MutableList<String>, pinned: MutableList<Pair<Set<String>, Boolean>>) =
        mutableStateOf(selection).also { selected ->
            val haptics = HapticHelper(View(ApplicationProvider.getApplicationContext()), false)
            compose.setContent {
                // Only the positions of the chat list, multiSelect, the pin and open callbacks and
                // the selection state matter to these tests. Every other argument is an empty or
                // inert placeholder.
                SearchScreen(
                    mutableStateOf(""), emptyList(), "Projects", emptySet(), {}, {}, {}, mutableStateOf(false),
                    mutableStateOf(""), emptyList(), "", {}, {}, 0, 10, false, false, {}, chats, multiSelect, false,
                    {}, {}, {}, haptics, { ids, pin -> pinned += ids to pin }, {},
                    { id, path, title -> opened += "$id $path $title" }, "", selected, mutableStateOf(false), mutableStateOf(false),
                )
            }
        }

    @Test
    fun aTappedChatOpensWithItsProjectAndTitle() {
        val opened = mutableListOf<String>()
        show(false, emptySet(), opened, mutableListOf())
        // The row is scrolled into view before the click, so the tap lands on a node that is on
        // screen.
        compose.onNodeWithText("Write the docs").performScrollTo().performClick()
        compose.waitForIdle()
        // The expected string follows the "$id $path $title" format of the open callback: s2, then
        // /work/site, then the title.
        assertEquals(listOf("s2 /work/site Write the docs"), opened)
    }

    @Test
    fun theToolbarPinsTheSelectedChatsAndClearsTheSelection() {
        val pinned = mutableListOf<Pair<Set<String>, Boolean>>()
        val selection = show(true, setOf("s1", "s2"), mutableListOf(), pinned)
        // With both chats selected, the toolbar shows the selection count, "2".
        compose.onNodeWithText("2").assertExists()
        compose.onNodeWithContentDescription("Pinned").performClick()
        compose.waitForIdle()
        // The pin callback ran exactly once, with both ids and true, which means pin rather than
        // unpin.
        assertEquals(listOf(setOf("s1", "s2") to true), pinned)
        // After pinning, the screen empties the selection state it was given.
        assertEquals(emptySet<String>(), selection.value)
    }
}
