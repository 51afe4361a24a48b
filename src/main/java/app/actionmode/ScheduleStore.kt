/*
 * Holds six untyped fields whose contents depend on the constructor used, and each method casts
 * them back to the types one constructor stored. The Context constructor keeps schedules and runs
 * in preferences and exposes them as StateFlows; the File constructor keeps system-prompt presets
 * and a selected id. The callback constructor adds action-mode menu items and dispatches clicks to
 * them, and the no-argument constructor holds resource-id arrays that resolveColor searches. A
 * method called on an instance from a different constructor fails its cast, so each instance must
 * only be used through its own constructor's methods. Mutators update a MutableStateFlow first and
 * then write the whole list out.
 */
package app.actionmode

import org.koin.core.logger.Logger
import model.ScheduleSpec as ChatPreviewState
import model.RunStatus
import model.ScheduleCodec
import model.ScheduleRun as SessionInfo
import preferences.EmptyPreferences
import preferences.KeyManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatDrawableManager
import androidx.appcompat.widget.ResourceManagerInternal as n0_2
import androidx.appcompat.widget.ThemeUtils
import org.koin.ext.getFullName
import app.runtime2.SystemPromptPreset
import app.runtime2.SystemPromptState
import app.runtime2.builtInSystemPrompts
import androidx.compose.ui.geometry.Rect
import androidx.core.graphics.ColorUtils
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

// The six fields hold different kinds of values depending on the constructor used.
class ScheduleStore : model.ScheduleStore {
    /**
     * Depending on the constructor, label holds a string resource, an I_2, an Logger, an IntArray,
     * the target File or the refresh callback.
     */
    @JvmField
    val label: Any?

    @JvmField
    var store: Any?

    @JvmField
    var schedulesState: Any?

    @JvmField
    var schedulesFlow: Any?

    @JvmField
    var runsState: Any?

    @JvmField
    var runsFlow: Any?

    constructor(context: Context) {
        // 2131756286 is a string resource id, read once here.
        label = context.getString(2131756286)
        // Older installs wrote schedules and runs here; the block below copies them into the
        // secure store.
        val legacy = context.getSharedPreferences("andcode_schedules", Context.MODE_PRIVATE)
        // The secure store is kept in store, and saveSchedules and saveRuns write to it later.
        val preferences = KeyManager.getPreferences(context, "andcode_schedules_secure")
        store = preferences
        // When KeyManager falls back to EmptyPreferences, the legacy keys are kept, so the data is
        // not lost if that store keeps nothing.
        val isFallback = preferences is EmptyPreferences

        // Values still in the legacy preferences are moved into the secure store on first read.
        val fromSecure = preferences.getString("schedules", null)
        // The secure value wins when both stores have one; the legacy copy is read only when the
        // secure key is absent.
        val schedules = if (fromSecure != null) {
            ScheduleCodec.decodeSchedules(fromSecure)
        } else {
            val raw = legacy.getString("schedules", null)
            if (raw != null) {
                val migrated = ScheduleCodec.decodeSchedules(raw)
                // The raw string is copied unchanged rather than re-encoded, so the secure store
                // holds exactly what the legacy store had.
                preferences.edit().putString("schedules", raw).apply()
                if (!isFallback) {
                    legacy.edit().remove("schedules").apply()
                }
                migrated
            } else {
                emptyList()
            }
        }
        // The mutable flow stays private in schedulesState; schedulesFlow is its read-only view
        // for observers.
        val schedulesMutable = MutableStateFlow(schedules)
        schedulesState = schedulesMutable
        schedulesFlow = schedulesMutable.asStateFlow()

        // Runs are migrated the same way as schedules, but on their own, so one key can be
        // migrated while the other is already in the secure store.
        val runsFromSecure = preferences.getString("runs", null)
        val runs = if (runsFromSecure != null) {
            ScheduleCodec.decodeRuns(runsFromSecure)
        } else {
            val raw = legacy.getString("runs", null)
            if (raw != null) {
                val migrated = ScheduleCodec.decodeRuns(raw)
                preferences.edit().putString("runs", raw).apply()
                if (!isFallback) {
                    legacy.edit().remove("runs").apply()
                }
                migrated
            } else {
                emptyList()
            }
        }
        val runsMutable = MutableStateFlow(runs)
        runsState = runsMutable
        runsFlow = runsMutable.asStateFlow()
    }

    /**
     * Only label and runsFlow get values; the other four fields are null.
     */
    constructor(value: Function0<Unit>?) {
        val rect = Rect.Zero
        label = value
        runsFlow = rect
        store = null
        schedulesState = null
        schedulesFlow = null
        runsState = null
    }

    /**
     * The five arguments are stored in order, and runsFlow gets a descriptive string. For example,
     * a null qualifier shows up as q:'null' through the string template.
     */
    constructor(
        logger: Logger,
        scope: Scope,
        clazz: KClass<*>?,
        qualifier: Qualifier?,
        parameters: ParametersHolder?,
    ) {
        label = logger
        store = scope
        schedulesState = clazz
        schedulesFlow = qualifier
        runsState = parameters
        runsFlow = "t:'${clazz?.getFullName()}' - q:'$qualifier'"
    }

    /**
     * Only store, runsState and runsFlow are read by the shown code, in resolveColor's containsId
     * checks.
     */
    constructor() {
        label = intArrayOf(2131165260, 2131165258, 2131165184)
        store = intArrayOf(2131165208, 2131165243, 2131165215, 2131165210, 2131165211, 2131165214, 2131165213)
        schedulesState = intArrayOf(2131165257, 2131165259, 2131165201, 2131165253, 2131165254, 2131165255, 2131165256)
        schedulesFlow = intArrayOf(2131165233, 2131165199, 2131165232)
        runsState = intArrayOf(2131165251, 2131165261)
        runsFlow = intArrayOf(2131165187, 2131165193, 2131165188, 2131165194)
    }

    /**
     * label keeps the target File so that saveToFile can write back to it.
     */
    constructor(file: File) {
        label = file
        // ignoreUnknownKeys lets a file with extra fields still decode, and prettyPrint makes
        // saveToFile write indented JSON.
        val backupJson = Json {
            ignoreUnknownKeys = true
            prettyPrint = true
        }
        store = backupJson
        // A missing, unreadable or malformed file gives an empty state with no selection instead
        // of throwing.
        val fileState = runCatching {
            backupJson.decodeFromString(SystemPromptState.serializer(), file.readText())
        }.getOrDefault(SystemPromptState())
        // Built-in presets always come first and are rebuilt on every load. Only the saved custom
        // presets come from the file.
        val presets = MutableStateFlow(builtInSystemPrompts + fileState.customPresets)
        schedulesState = presets
        schedulesFlow = presets.asStateFlow()
        // runsState here holds a nullable preset id, not a list of runs.
        val selected = MutableStateFlow(fileState.selectedPresetId)
        runsState = selected
        runsFlow = selected.asStateFlow()
    }

    /**
     * The first four callbacks line up with the item ids 0 to 3 in onActionItemClicked and the
     * options 1 to 4 in onCreateActionMode.
     */
    constructor(
        onSelectAgent: Function1<Any?, Any?>,
        onRefreshAgents: Function0<*>,
        onToggleAutoAccept: Function1<Any?, Any?>,
        onSelectThinking: Function1<Any?, Any?>,
        onToggleFastMode: Function1<Any?, Any?>,
        onSelectSystemPrompt: Function1<Any?, Any?>,
    ) {
        store = onSelectAgent
        label = onRefreshAgents
        schedulesState = onToggleAutoAccept
        schedulesFlow = onSelectThinking
        runsState = onToggleFastMode
        runsFlow = onSelectSystemPrompt
    }

    /**
     * Returns the first schedule with a matching id, or null if none matches.
     */
    @Synchronized
    override fun getSchedule(id: String): ChatPreviewState? =
        (schedulesState as MutableStateFlow<List<ChatPreviewState>>).value.firstOrNull { it.id == id }

    /**
     * Replaces any entry with the same id, appends the stamped copy and re-sorts newest first. For
     * example, [a(100), b(50)] with b updated at 200 becomes [b(200), a(100)]. A new id is simply
     * added.
     */
    @Synchronized
    fun updateSchedule(schedule: ChatPreviewState) {
        // Bump the timestamp on every edit.
        val updated = schedule.copy(lastUpdatedAt = System.currentTimeMillis())
        (schedulesState as MutableStateFlow<List<ChatPreviewState>>).update {
            (it.filter { s -> s.id != updated.id } + updated)
                .sortedWith(compareByDescending { s -> s.lastUpdatedAt })
        }
        // Runs after the flow update, so the stored JSON matches what observers were just sent.
        saveSchedules()
    }

    /**
     * A null id returns null right away. This reads the preset list from the File constructor.
     */
    fun findSchedule(id: String?): SystemPromptPreset? {
        if (id == null) return null
        return (schedulesState as MutableStateFlow<List<SystemPromptPreset>>).value.firstOrNull { it.id == id }
    }

    /** [findSchedule] under the name the Claude Code prompt reads a session's preset by. */
    fun findPreset(id: String?): SystemPromptPreset? = findSchedule(id)

    /**
     * Runs that belong to the deleted schedule are removed too, so no run is left pointing at a
     * missing schedule.
     */
    @Synchronized
    fun deleteSchedule(id: String) {
        (schedulesState as MutableStateFlow<List<ChatPreviewState>>).update { it.filter { s -> s.id != id } }
        (runsState as MutableStateFlow<List<SessionInfo>>).update { it.filter { r -> r.scheduleId != id } }
        saveSchedules()
        saveRuns()
    }

    @Synchronized
    fun setScheduleEnabled(id: String, enabled: Boolean) {
        (schedulesState as MutableStateFlow<List<ChatPreviewState>>).update {
            // An unknown id changes nothing, but the list is still saved. The list order is left
            // as it was even though the timestamp changes.
            it.map { s ->
                if (s.id == id) s.copy(isEnabled = enabled, lastUpdatedAt = System.currentTimeMillis()) else s
            }
        }
        saveSchedules()
    }

    @Synchronized
    override fun startRun(schedule: ChatPreviewState, sessionId: String, runtimeId: String): SessionInfo {
        // Only the ids are given, so every other SessionInfo field takes its constructor default.
        val runStatus = SessionInfo(scheduleId = schedule.id, sessionId = sessionId, runtimeId = runtimeId)
        (runsState as MutableStateFlow<List<SessionInfo>>).update { (listOf(runStatus) + it).take(200) }  // keep the 200 most recent
        // The new run goes first. With 200 runs stored, adding one makes 201, and take(200) drops
        // the last and oldest entry.
        saveRuns()
        return runStatus
    }

    override fun updateRunStatus(id: String, status: RunStatus, output: String?) {
        // The timestamp is read before taking the lock, so it marks when the call was made, not
        // when the lock was acquired.
        val now = System.currentTimeMillis()
        synchronized(this) {
            // Only final statuses are recorded.
            if (status == RunStatus.PENDING || status == RunStatus.RUNNING) return
            val runs = runsState as MutableStateFlow<List<SessionInfo>>
            // An unknown id returns without saving.
            val run = runs.value.firstOrNull { it.id == id } ?: return
            // A run whose isActive is false is never updated, so a second final status cannot
            // overwrite the first.
            if (!run.isActive) return
            // Only the matching run gets finishedAt, status and output. A null output replaces any
            // earlier output.
            runs.update {
                it.map { r -> if (r.id == id) r.copy(finishedAt = now, status = status, output = output) else r }
            }
            saveRuns()
        }
    }

    /**
     * Encodes the whole list each time. apply() writes in the background, and store must be the
     * SharedPreferences set by the Context constructor.
     */
    fun saveSchedules() {
        val editor = (store as SharedPreferences).edit()
        val schedules = (schedulesState as MutableStateFlow<List<ChatPreviewState>>).value
        editor.putString(
            "schedules",
            ScheduleCodec.json.encodeToString(ListSerializer(ChatPreviewState.serializer()), schedules)
        ).apply()
    }

    /**
     * Works like saveSchedules, but for the "runs" key.
     */
    fun saveRuns() {
        val editor = (store as SharedPreferences).edit()
        val runs = (runsState as MutableStateFlow<List<SessionInfo>>).value
        editor.putString(
            "runs",
            ScheduleCodec.json.encodeToString(ListSerializer(SessionInfo.serializer()), runs)
        ).apply()
    }

    /** Atomic write: stage to a sibling temp file, then rename onto the target.
     *  A process kill mid-write only ever leaves a leftover temp; the real file
     *  is replaced atomically so it can never be half-written. */
    fun saveToFile() {
        // Only valid on an instance from the File constructor, which stored the File and the Json.
        val targetFile = label as File
        // Any failure while encoding, creating a file or moving it is caught and dropped, so the
        // caller never sees an error.
        runCatching {
            val backupJson = store as Json
            // Built-in presets are filtered out because the File constructor adds them back on
            // load.
            val presets = (schedulesState as MutableStateFlow<List<SystemPromptPreset>>).value
                .filter { !it.builtIn }
            val selectedPresetId = (runsState as MutableStateFlow<String?>).value
            val state = SystemPromptState(presets, selectedPresetId)
            val json = backupJson.encodeToString(SystemPromptState.serializer(), state)
            val dir = targetFile.parentFile
            // A path with no parent directory is written in place, without staging.
            if (dir == null) {
                targetFile.writeText(json)
            } else {
                dir.mkdirs()
                // The temp file is created in the same directory so the move stays on one file
                // system, which ATOMIC_MOVE needs.
                val temp = File.createTempFile("${targetFile.name}.", ".staged", dir)
                try {
                    temp.writeText(json)
                    Files.move(
                        temp.toPath(), targetFile.toPath(),
                        StandardCopyOption.ATOMIC_MOVE,
                        StandardCopyOption.REPLACE_EXISTING,
                    )
                } finally {
                    // After a successful move the temp path no longer exists and this does
                    // nothing. After a failure it removes the staged copy.
                    temp.delete()
                }
            }
        }
    }

    /**
     * Item ids 0 to 3 call the matching callback. A null callback is skipped, but the mode still
     * finishes. Other ids return false and leave the mode open.
     */
    fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
        when (item!!.itemId) {
            0 -> (store as Function0<*>?)?.invoke()
            1 -> (schedulesState as Function0<*>?)?.invoke()
            2 -> (schedulesFlow as Function0<*>?)?.invoke()
            3 -> (runsState as Function0<*>?)?.invoke()
            else -> return false
        }
        mode?.finish()
        return true
    }

    /**
     * Both arguments must be non-null or an IllegalArgumentException is thrown. Only options whose
     * callback is set get an item.
     */
    fun onCreateActionMode(mode: ActionMode?, menu: Menu?) {
        require(menu != null) { "onCreateActionMode requires a non-null menu" }
        require(mode != null) { "onCreateActionMode requires a non-null mode" }
        if (store != null) {
            addMenuItem(1, menu)
        }
        if (schedulesState != null) {
            addMenuItem(2, menu)
        }
        if (schedulesFlow != null) {
            addMenuItem(3, menu)
        }
        if (runsState != null) {
            addMenuItem(4, menu)
        }
    }

    /**
     * Known keys map to fixed color resources. Other keys are looked up in the store, runsState
     * and runsFlow arrays in that order and take the first match, so the no-argument constructor
     * is needed. If nothing matches, the result is null.
     */
    fun resolveColor(context: Context, key: Int): ColorStateList? {
        return when (key) {
            2131165204 -> AppCompatResources.getColorStateList(context, 2131034133)
            2131165250 -> AppCompatResources.getColorStateList(context, 2131034136)
            // Builds three state entries in fixed order, and ColorStateList uses the first entry
            // that matches.
            2131165249 -> {
                val states = arrayOfNulls<IntArray>(3)
                val colors = IntArray(3)
                val styledList = ThemeUtils.getThemeAttrColorStateList(context, 2130903132)
                // A stateful themed list gives the color for the first state and its default color
                // for the last. Otherwise both come from single themed lookups.
                if (styledList != null && styledList.isStateful) {
                    states[0] = DISABLED_STATE_SET
                    colors[0] = styledList.getColorForState(states[0], 0)
                    states[1] = CHECKED_STATE_SET
                    colors[1] = ThemeUtils.getThemeAttrColor(context, 2130903126)
                    states[2] = EMPTY_STATE_SET
                    colors[2] = styledList.defaultColor
                } else {
                    states[0] = DISABLED_STATE_SET
                    colors[0] = ThemeUtils.getDisabledThemeAttrColor(context, 2130903132)
                    states[1] = CHECKED_STATE_SET
                    colors[1] = ThemeUtils.getThemeAttrColor(context, 2130903126)
                    states[2] = EMPTY_STATE_SET
                    colors[2] = ThemeUtils.getThemeAttrColor(context, 2130903132)
                }
                ColorStateList(states, colors)
            }

            // These keys share the four-state list from createColorStateList and differ only in
            // the base color, which is 0 for one key.
            2131165192 -> createColorStateList(context, ThemeUtils.getThemeAttrColor(context, 2130903125))
            2131165186 -> createColorStateList(context, 0)
            2131165191 -> createColorStateList(context, ThemeUtils.getThemeAttrColor(context, 2130903123))
            2131165245, 2131165246 -> AppCompatResources.getColorStateList(context, 2131034135)

            else -> when {
                (store as IntArray).containsId(key) -> ThemeUtils.getThemeAttrColorStateList(context, 2130903128)
                (runsState as IntArray).containsId(key) -> AppCompatResources.getColorStateList(context, 2131034132)
                (runsFlow as IntArray).containsId(key) -> AppCompatResources.getColorStateList(context, 2131034131)
                // This single id is only checked after the three arrays miss.
                key == 2131165242 -> AppCompatResources.getColorStateList(context, 2131034134)
                else -> null
            }
        }
    }

    // ChatController: the File constructor's presets and selection under the names the
    // Claude Code controller uses.
    @Suppress("UNCHECKED_CAST")
    val choices: StateFlow<List<SystemPromptPreset>> get() = schedulesFlow as StateFlow<List<SystemPromptPreset>>

    @Suppress("UNCHECKED_CAST")
    val selection: MutableStateFlow<String?> get() = runsState as MutableStateFlow<String?>

    @Suppress("UNCHECKED_CAST")
    val overrides: StateFlow<String?> get() = runsFlow as StateFlow<String?>

    fun persist() = saveToFile()

    // SessionCallback kind 7, saving a system prompt preset: the File constructor's
    // lookup and its mutable preset list under the names the save uses.
    fun findById(id: String?): SystemPromptPreset? = findSchedule(id)

    val presets: Any? get() = schedulesState

    // ─── Companion: shared theme-tint + ActionMode helpers ──────────────────

    companion object {

        /**
         * Builds four states in order, and the first one that matches wins.
         */
        @JvmStatic
        fun createColorStateList(context: Context, color: Int): ColorStateList {
            val colors = IntArray(4)
            val overlayColor = ThemeUtils.getThemeAttrColor(context, 2130903127)
            colors[0] = ThemeUtils.getDisabledThemeAttrColor(context, 2130903125)
            val states = arrayOfNulls<IntArray>(4)
            states[0] = DISABLED_STATE_SET
            states[1] = PRESSED_STATE_SET
            // Both blended colors come from the same call with the same arguments, so they are
            // equal.
            val firstBlend = ColorUtils.compositeColors(overlayColor, color)
            states[2] = FOCUSED_STATE_SET
            val secondBlend = ColorUtils.compositeColors(overlayColor, color)
            states[3] = EMPTY_STATE_SET
            colors[1] = firstBlend
            colors[2] = secondBlend
            // The caller's color goes last, so it is used when none of the earlier states match.
            colors[3] = color
            return ColorStateList(states, colors)
        }

        @JvmStatic
        fun tintDrawable(drawable: Drawable, color: Int) {
            val mode = android.graphics.PorterDuff.Mode.SRC_IN
            // mutate() gives this drawable its own state, so other drawables loaded from the same
            // resource keep their tint.
            val tinted = drawable.mutate()
            // The filter is created while holding the AppCompatDrawableManager class lock.
            val filter = synchronized(AppCompatDrawableManager::class.java) {
                n0_2.getPorterDuffColorFilter(color, mode)
            }
            tinted.colorFilter = filter
        }

        /**
         * Builds a three-layer drawable whose two images are square bitmaps scrubHeight pixels on
         * a side.
         */
        @JvmStatic
        fun createProgressDrawable(
            manager: n0_2,
            ctx: Context,
            sizeResId: Int
        ): LayerDrawable {
            // For example, a 48 px dimension gives 48×48 bitmaps.
            val scrubHeight = ctx.resources.getDimensionPixelSize(sizeResId)

            val bgDrawable = manager.getDrawable(ctx, 2131165247)
            val progressDrawable = manager.getDrawable(ctx, 2131165248)

            val bgScaleDrawable: BitmapDrawable
            val bgBitmapDrawable: BitmapDrawable
            // A bitmap drawable that is already the right size is reused. Anything else is drawn
            // into a new ARGB_8888 bitmap of that size.
            if (bgDrawable is BitmapDrawable && bgDrawable.intrinsicWidth == scrubHeight && bgDrawable.intrinsicHeight == scrubHeight) {
                bgScaleDrawable = bgDrawable
                // A separate wrapper over the same bitmap lets the repeat tile mode below apply
                // only to the progress layer.
                bgBitmapDrawable = BitmapDrawable(bgScaleDrawable.bitmap)
            } else {
                val bmp = Bitmap.createBitmap(scrubHeight, scrubHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bmp)
                bgDrawable.setBounds(0, 0, scrubHeight, scrubHeight)
                bgDrawable.draw(canvas)
                bgScaleDrawable = BitmapDrawable(bmp)
                bgBitmapDrawable = BitmapDrawable(bmp)
            }
            // Repeating along x tiles the image across the full width instead of stretching it.
            bgBitmapDrawable.setTileModeX(Shader.TileMode.REPEAT)

            // The progress image gets the same size check, but it is used in only one layer.
            val progScaleDrawable: BitmapDrawable = if (progressDrawable is BitmapDrawable && progressDrawable.intrinsicWidth == scrubHeight && progressDrawable.intrinsicHeight == scrubHeight) {
                progressDrawable
            } else {
                val bmp = Bitmap.createBitmap(scrubHeight, scrubHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bmp)
                progressDrawable.setBounds(0, 0, scrubHeight, scrubHeight)
                progressDrawable.draw(canvas)
                BitmapDrawable(bmp)
            }

            // Layer order is background, secondary progress, then progress. The background image
            // is used twice, and the progress image fills the secondary-progress layer.
            val layerDrawable = LayerDrawable(arrayOf<Drawable>(bgScaleDrawable, progScaleDrawable, bgBitmapDrawable))
            // These standard ids let a progress widget find each layer by role.
            layerDrawable.setId(0, android.R.id.background)
            layerDrawable.setId(1, android.R.id.secondaryProgress)
            layerDrawable.setId(2, android.R.id.progress)

            return layerDrawable
        }

        // ───  ActionMode helpers  ──────────────────────────────────

        @JvmStatic
        fun addMenuItem(option: Int, menu: Menu) {
            // The ordinal is used as both the item id and its order. onActionItemClicked and
            // updateMenuItem match on that same id.
            val id = (option - 1)
            val title = when ((option - 1)) {
                0 -> android.R.string.copy
                1 -> android.R.string.paste
                2 -> android.R.string.cut
                3 -> android.R.string.selectAll
                else -> throw NoWhenBranchMatchedException()
            }
            // The item shows in the action bar when there is room, and in the overflow menu
            // otherwise.
            menu.add(Menu.NONE, id, (option - 1), title)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        }

        /**
         * Adds the item when the callback is set and the item is missing, and removes it when the
         * callback is null and the item exists. In every other case nothing changes, so repeated
         * calls are harmless.
         */
        @JvmStatic
        fun Menu.updateMenuItem(option: Int, callback: Function0<*>?) {
            when {
                callback != null && findItem((option - 1)) == null -> addMenuItem(option, this)
                callback == null && findItem((option - 1)) != null -> removeItem((option - 1))
            }
        }

        // ───  Lookup helpers  ───────────────────────

        // ThemeUtils' state sets, which AppCompat keeps package-private.
        private val DISABLED_STATE_SET = intArrayOf(-android.R.attr.state_enabled)
        private val CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checked)
        private val PRESSED_STATE_SET = intArrayOf(android.R.attr.state_pressed)
        private val FOCUSED_STATE_SET = intArrayOf(android.R.attr.state_focused)
        private val EMPTY_STATE_SET = IntArray(0)

        @JvmStatic
        fun IntArray.containsId(id: Int): Boolean = any { it == id }
    }
}
