/*
 * Exposes twelve agent slot labels as localized strings, each getter resolving one string resource
 * through the held Context on every call.
 */
package app.session

import com.dalvaro.andcode.R
import android.content.Context

class ResourceStrings(private val context: Context) {
    /**
     * Getters map in declaration order to resource suffixes 0 through 11, so getDuodenaryLabel
     * returns slot 11; a new lookup per call follows the context's current configuration.
     */
    val primaryLabel: String get() = context.getString(R.string.agent_slot_labels_0)
    val secondaryLabel: String get() = context.getString(R.string.agent_slot_labels_1)
    val tertiaryLabel: String get() = context.getString(R.string.agent_slot_labels_2)
    fun getQuaternaryLabel(): String = context.getString(R.string.agent_slot_labels_3)
    val quinaryLabel: String get() = context.getString(R.string.agent_slot_labels_4)
    fun getSenaryLabel(): String = context.getString(R.string.agent_slot_labels_5)
    fun getSeptenaryLabel(): String = context.getString(R.string.agent_slot_labels_6)
    fun getOctonaryLabel(): String = context.getString(R.string.agent_slot_labels_7)
    fun getNonaryLabel(): String = context.getString(R.string.agent_slot_labels_8)
    fun getDenaryLabel(): String = context.getString(R.string.agent_slot_labels_9)
    fun getUndenaryLabel(): String = context.getString(R.string.agent_slot_labels_10)
    fun getDuodenaryLabel(): String = context.getString(R.string.agent_slot_labels_11)

    // session area: the slots under the names SessionMonitor reads them by.
    val permissionAskedTitle: String get() = getQuaternaryLabel()
    val questionAskedTitle: String get() = getSenaryLabel()
    val reasoningTitle: String get() = getSeptenaryLabel()
    val toolTitle: String get() = getOctonaryLabel()
    val sessionIdleTitle: String get() = getNonaryLabel()
    val sessionStaleTitle: String get() = getDenaryLabel()
    val sessionAttentionTitle: String get() = getUndenaryLabel()
    /** The title of a resume that failed (SessionCallback kind 0; publishSessionError's slot). */
    fun resumeFailed(): String = tertiaryLabel

    /** The title of a failed stall check's notice (CacheCleanupJob). */
    fun errorTitle(): String = tertiaryLabel
    /** The event stream's error when its exception has no message (SessionMonitorErrors; the slot nothing else reads). */
    fun defaultStreamError(): String = getDuodenaryLabel()
}
