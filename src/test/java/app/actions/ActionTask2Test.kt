/*
 * ActionTask2 picks its behaviour by the first constructor number, and the test checks two of
 * them. With 1, the action toggles an archived chat's "runtimeId/sessionId" key in a selection.
 * With 0, it removes a command from the runtime's startup-commands file and bumps a counter.
 */
package app.actions

import android.view.View
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import app.archive.ArchivedChat
import app.files.HapticHelper
import com.dalvaro.andcode.core.api.OpenCodeSession
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class ActionTask2Test {
    @Test
    fun longPressTogglesArchivedChatInSelection() {
        // A plain View under Robolectric is enough for the haptics helper.
        val haptics = HapticHelper(View(ApplicationProvider.getApplicationContext()), true)
        val selection = mutableStateOf<Set<String?>>(setOf("other/x"))
        val chat = ArchivedChat("rt1", null, OpenCodeSession(id = "s1"))
        // The chat's key is the runtime id and the session id joined by "/". The first call adds
        // "rt1/s1" and leaves other keys alone.
        ActionTask2(1, haptics, chat, selection).invoke()
        assertEquals(setOf("other/x", "rt1/s1"), selection.value)
        // The same call again removes the key, so the action toggles it.
        ActionTask2(1, haptics, chat, selection).invoke()
        assertEquals(setOf("other/x"), selection.value)
    }

    @Test
    fun removingStartupCommandRewritesFileAndBumpsCounter() {
        val dir = Files.createTempDirectory("rt").toFile()
        val file = dir.resolve("workspace/.and-code/startup-commands.json").apply { parentFile!!.mkdirs() }
        // After removing "a", only the {"command":"b"} object is left. The non-object "junk" entry
        // is gone as well.
        file.writeText("""{"commands":[{"command":"a"},"junk",{"command":"b"}]}""")
        val counter = mutableIntStateOf(0)
        ActionTask2(0, dir, "a", counter).invoke()
        assertEquals("""[{"command":"b"}]""", JSONObject(file.readText()).getJSONArray("commands").toString())
        // With the file gone, the second call still bumps the counter, so after two calls it reads
        // 2.
        file.delete()
        ActionTask2(0, dir, "a", counter).invoke()
        assertEquals(2, counter.intValue)
    }
}
