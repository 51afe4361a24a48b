package app.chat2

import android.app.AlarmManager
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import app.chat.ui.AppSettingsStore
import app.prefs.PreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/**
 * The settings snapshot carries whether the system allows exact alarms; the sync block raises the info only when
 * that changes from refused to allowed, and a refusal clears the stored flag without touching the info.
 */
@RunWith(RobolectricTestRunner::class)
class ExactAlarmInfoTest {
    @Test
    fun infoRaisedOnlyWhenExactAlarmsBecomeAllowed() {
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        fun sync(allowed: Boolean, stored: Boolean): Pair<Boolean, Boolean> {
            ShadowAlarmManager.setCanScheduleExactAlarms(allowed)
            val settings = mutableStateOf(AppSettingsStore(PreferenceStore(context)).updates.value)
            val flag = mutableStateOf(stored)
            val info = mutableStateOf(false)
            SyncExactAlarmState(settings, flag, info, null).invoke(null, null)
            return flag.value to info.value
        }
        assertEquals(true to true, sync(allowed = true, stored = false))
        assertEquals(true to false, sync(allowed = true, stored = true))
        assertEquals(false to false, sync(allowed = false, stored = true))
    }
}
