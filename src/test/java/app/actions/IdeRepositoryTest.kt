/*
 * Parses an idea feed with IdeRepository.parseIdeConfig and posts its daily idea as a
 * notification. Placeholders in braces are filled from the "android" replacement set. History
 * entries with an empty id are gone, and groups or ideas meant for other platforms are left out. A
 * string "null" note comes out as null. Showing the daily notification twice still leaves only one
 * posted notification.
 */
package app.actions

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import java.time.LocalDate
import java.time.ZoneId
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The daily idea feed: placeholders filled, other platforms' entries dropped, and one notification per idea. */
@RunWith(RobolectricTestRunner::class)
class IdeRepositoryTest {
    @Test
    fun feedIsParsedAndTheDailyIdeaAnnouncedOnce() {
        // The daily entry is dated today in the Asia/Jakarta zone.
        val today = LocalDate.now(ZoneId.of("Asia/Jakarta"))
        val feed = IdeRepository.parseIdeConfig(JSONObject("""{
            "pengganti": {"android": {"kota": "Bandung"}},
            "harian": {"id": "d1", "tanggal": "$today", "judul": "Peta", "ringkas": "Peta {kota}", "prompt": "Buat {kota}"},
            "riwayat": [{"id": ""}, {"id": "d0", "tanggal": "2020-01-01", "judul": "Lama", "ringkas": "", "prompt": "{x}"}],
            "grup": [{"nama": "Web", "platform": ["ios"], "ide": [{"judul": "a", "prompt": "b"}]},
                     {"nama": "App", "catatan": "null", "ide": [{"judul": "Kasir", "prompt": "Kasir di {kota}"}, {"judul": "x", "platform": []}]}]
        }"""))
        // "{kota}" in the prompt is replaced by the android value, giving "Buat Bandung".
        assertEquals("Buat Bandung", feed.daily!!.prompt)
        // The history entry with an empty id is absent, and only "d0" is left.
        assertEquals(listOf("d0"), feed.history.map { it.id })
        // The iOS-only group is absent, the "null" note string becomes null, and of the second
        // group only "Kasir" is left, with its placeholder filled.
        assertEquals(listOf(Group("App", null, listOf(Idea("Kasir", "Kasir di Bandung")))), feed.groups)

        val app = ApplicationProvider.getApplicationContext<Application>()
        // Posting needs the notification permission, so it is granted on the shadowed application.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        IdeRepository.showDailyNotification(app, feed)
        // The second call adds nothing, and exactly one notification is posted.
        IdeRepository.showDailyNotification(app, feed)
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(1, posted.size)
    }
}
