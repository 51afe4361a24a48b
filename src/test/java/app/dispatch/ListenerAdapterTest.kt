/*
 * Tests ListenerAdapter on real QuickInputActivity instances built by Robolectric. A false result
 * shows a failure toast and leaves the activity open. A true result shows a continuing toast and
 * finishes the activity.
 */
package app.dispatch

import com.dalvaro.andcode.feature.widget.QuickInputActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ListenerAdapterTest {
    /** A quick-input launch closes its screen once the chat is launched, and keeps it open for another try when it fails. */
    @Test
    fun aQuickInputLaunchClosesTheScreenOnlyWhenItSucceeds() {
        // A separate activity is used for each case, because finishing cannot be undone.
        val failed = Robolectric.buildActivity(QuickInputActivity::class.java).setup().get()
        ListenerAdapter(0, failed).accept(false)
        assertEquals("Could not start the chat", ShadowToast.getTextOfLatestToast())
        assertFalse(failed.isFinishing)

        val launched = Robolectric.buildActivity(QuickInputActivity::class.java).setup().get()
        ListenerAdapter(0, launched).accept(true)
        assertEquals("Continuing in AndCode", ShadowToast.getTextOfLatestToast())
        assertTrue(launched.isFinishing)
    }
}
