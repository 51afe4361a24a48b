/*
 * Helpers that the settings screens call statically: the Boolean-state setters of their click
 * handlers, an int comparison, and a bounded wait for a condition.
 */
package app.chat

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.compose.composeCall
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.NotificationManagerCompat
import app.chat2.NavigateRouteAction
import app.settings.DocumentEntry
import app.settings.SectionsContent
import app.settings2.terminalRoute
import app.ui.ThemedCard
import com.dalvaro.andcode.R
import kotlinx.coroutines.delay

object DensityHelper {
    @JvmStatic
    fun setStateFlag(state: MutableState<Boolean>, value: Boolean) {
        // Writing the state's value is what makes Compose recompose every reader of this state;
        // nothing is written if the caller never invokes the handler.
        state.value = value
    }

    /**
     * Delegates unchanged to setStateFlag, so its effect matches that setter.
     */
    @JvmStatic
    fun setStateFlagTwo(state: MutableState<Boolean>, value: Boolean) = setStateFlag(state, value)

    /**
     * Also delegates to setStateFlag.
     */
    @JvmStatic
    fun setStateFlagThree(state: MutableState<Boolean>, value: Boolean) = setStateFlag(state, value)

    /**
     * Plain value comparison of two ints, with no boxing or null handling involved.
     */
    @JvmStatic
    fun equalsInt(a: Int, b: Int): Boolean = a == b

    // The settings section card's rows under the names app.settings.SettingsScreenContent calls
    // (the rows of ProviderAuthComponentsKt).
    @JvmStatic
    fun SettingsItem(changed: Int, defaults: Int, onCheckedChange: Function1<Boolean, Any?>, composer: Composer, title: String, subtitle: String?, icon: ImageVector?, checked: Boolean, enabled: Boolean) =
        SettingsToggleRow(changed, defaults, onCheckedChange, composer, title, subtitle, icon, checked, enabled)

    /**
     * The package-qualified name selects the top-level app.chat.SettingsSpacer rather than this
     * member of the same name, forwarding changed and composer untouched.
     */
    @JvmStatic
    fun SettingsSpacer(changed: Int, composer: Composer) = app.chat.SettingsSpacer(changed, composer)

    /**
     * Forwards the arguments in the same order to the top-level app.chat.SettingsItem; qualifying
     * the name keeps the call from resolving to a member of this object.
     */
    @JvmStatic
    fun SettingsEntry(icon: ImageVector?, title: String, subtitle: String?, trailing: String?, onClick: Function0<Any?>, composer: Composer, changed: Int, defaults: Int) =
        app.chat.SettingsItem(icon, title, subtitle, trailing, onClick, composer, changed, defaults)

    /** Asks [block] up to [count] times, [delayMillis] apart, until it answers true; returns its last answer. */
    @JvmStatic
    suspend fun waitForStage(count: Int, delayMillis: Long, block: () -> Boolean): Boolean {
        // When count is zero or negative the range is empty, so block is never asked and the
        // result is false.
        for (attempt in 1..count) {
            // Returns on the first true answer, so a block that is ready at once costs no delay.
            if (block()) return true
            // Sleeps only between attempts, never after the last: with count 3 and delayMillis
            // 100, block runs at about 0, 100 and 200 ms and false comes back right after the
            // third call.
            if (attempt < count) delay(delayMillis)
        }
        // Reached only when every attempt answered false.
        return false
    }

    /**
     * The main settings page (the "settings" route, built by settings2/SettingsScreenContent with the
     * settings store's values, its setters and the navigation actions of the other settings pages). The choices
     * and ranges are those of the settings catalogue (chat/ui/SettingsRegistry.kt).
     */
    @JvmStatic
    @Composable
    fun SettingsScreen(
        onboardingDone: Boolean,
        folderPromptVisible: Boolean,
        onFolderPromptResult: (Any?) -> Unit,
        analyticsEnabled: Boolean,
        onAnalyticsEnabledChange: (Any?) -> Any?,
        idleStopEnabled: Boolean,
        onIdleStopEnabledChange: (Any?) -> Any?,
        appVersion: String,
        onOpenMenu: () -> Any?,
        onOpenAssistantSettings: () -> Any?,
        onOpenProviders: () -> Any?,
        onOpenAgents: () -> Any?,
        onOpenModelVisibility: () -> Any?,
        onOpenMcp: () -> Any?,
        onOpenVoice: () -> Any?,
        onOpenGitHub: () -> Any?,
        onOpenWorkspaces: () -> Any?,
        guestBrowserControl: Boolean,
        onGuestBrowserControlChange: (Any?) -> Any?,
        deviceControlEnabled: Boolean,
        onDeviceControlChange: (Any?) -> Any?,
        apkInstallEnabled: Boolean,
        onApkInstallChange: (Any?) -> Any?,
        onOpenAccessibilitySettings: () -> Any?,
        onOpenNotificationAccess: () -> Any?,
        onOpenAndroidSetup: () -> Any?,
        onOpenLocalRuntime: () -> Any?,
        onExport: () -> Any?,
        onShowVersion: () -> Any?,
        onOpenUsage: () -> Any?,
        onOpenArchive: () -> Any?,
        onOpenLegal: () -> Any?,
        theme: String,
        onThemeChange: (Any?) -> Any?,
        language: String,
        onLanguageChange: (Any?) -> Any?,
        uiFontSize: Int,
        onUiFontSizeChange: (Any?) -> Any?,
        codeFontSize: Int,
        onCodeFontSizeChange: (Any?) -> Any?,
        syntaxTheme: String,
        onSyntaxThemeChange: (Any?) -> Any?,
        hapticsEnabled: Boolean,
        onHapticsEnabledChange: (Any?) -> Any?,
        /** Passed false by the settings destination, as the default; nothing on the page reads it. */
        @Suppress("UNUSED_PARAMETER") reserved: Boolean = false,
        sendBehavior: String,
        onSendBehaviorChange: (Any?) -> Any?,
        enterToSend: Boolean,
        onEnterToSendChange: (Any?) -> Any?,
        toolCallDetailLevel: String,
        onToolCallDetailLevelChange: (Any?) -> Any?,
        autoExpandReasoning: Boolean,
        onAutoExpandReasoningChange: (Any?) -> Any?,
        onOpenAgentInstructions: () -> Any?,
        onOpenProjectActions: () -> Any?,
        autoArchiveStaleEnabled: Boolean,
        onAutoArchiveStaleEnabledChange: (Any?) -> Any?,
        autoArchiveStaleDays: Int,
        onAutoArchiveStaleDaysChange: (Any?) -> Any?,
        autoArchiveMaxSessionsEnabled: Boolean,
        onAutoArchiveMaxSessionsEnabledChange: (Any?) -> Any?,
        autoArchiveMaxSessions: Int,
        onAutoArchiveMaxSessionsChange: (Any?) -> Any?,
        loading: Boolean,
    ) {
        // The pickers the appearance card's rows and the auto-archive card's number rows open.
        val pickers = List(7) { remember { mutableStateOf<Any?>(false) } }
        // The pages no callback of the destination opens (terminal, browser, account, the two documents) go
        // through the navigator its route actions hold.
        val nav = (onOpenLegal as? NavigateRouteAction)?.navController
        // The current Android context, read during composition, supplies both the package name and
        // the argument for the listener lookup below.
        val context = LocalContext.current
        // True when this app's package is among the enabled notification listener packages; the
        // check is redone only when this composable runs again, so a change made on the system
        // page shows once the page recomposes.
        val notificationAccess = NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)
        // Padding comes after verticalScroll, so it sits inside the scrolled content and scrolls
        // with it; rows are spaced 4 dp apart.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Header row: menu button and page title, centred on one line.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The callbacks return Any?, so each is wrapped in a lambda to fit the
                // Unit-returning onClick; the returned value is dropped.
                TextButton(onClick = { onOpenMenu() }) { Text(stringResource(R.string.settings_screen_menu)) }
                // The title uses the theme's large title style.
                Text(stringResource(R.string.nav_settings), style = MaterialTheme.typography.titleLarge)
            }
            // The loading line only adds text; the cards and rows below are still composed while
            // loading is true.
            if (loading) Text(stringResource(R.string.settings_screen_loading))
            // Shown only once onboardingDone is true, in the small body style.
            if (onboardingDone) Text(stringResource(R.string.settings_language), style = MaterialTheme.typography.bodySmall)
            // The six section cards of the first commit (settings/SectionsContent); the rows below are the page's others.
            SectionsContent(
                onOpenAssistantSettings,
                theme, language, uiFontSize, codeFontSize, syntaxTheme, hapticsEnabled, onHapticsEnabledChange,
                pickers[0], pickers[1], pickers[2], pickers[3], pickers[4],
                sendBehavior, onSendBehaviorChange, enterToSend, onEnterToSendChange,
                toolCallDetailLevel, onToolCallDetailLevelChange, autoExpandReasoning, onAutoExpandReasoningChange,
                onOpenAgentInstructions, onOpenProjectActions,
                autoArchiveStaleEnabled, onAutoArchiveStaleEnabledChange, autoArchiveStaleDays,
                autoArchiveMaxSessionsEnabled, onAutoArchiveMaxSessionsEnabledChange, autoArchiveMaxSessions, pickers[5], pickers[6],
                // The router card: Agent, GitHub, Build (project actions), Terminal, Browser, its agent-control
                // switch, Router (the servers and runtimes the app connects to) and Logs (the local runtime's page).
                onOpenAgents, onOpenGitHub, onOpenProjectActions, { nav?.navigate(terminalRoute(null, null)) }, { nav?.navigate("guest-browser") },
                guestBrowserControl, onGuestBrowserControlChange,
                // five values the cards don't show; their rows are below
                onOpenAccessibilitySettings, onOpenNotificationAccess, apkInstallEnabled, onApkInstallChange, apkInstallEnabled,
                onOpenWorkspaces, onOpenLocalRuntime,
                // The general card: notification access (the system page switches it), usage insights, idle stop,
                // then About (the version and legal list) and the privacy and terms documents.
                notificationAccess, { _: Any? -> onOpenNotificationAccess() }, analyticsEnabled, onAnalyticsEnabledChange,
                idleStopEnabled, onIdleStopEnabledChange, onOpenLegal,
                { nav?.navigate("settings-legal-document/" + DocumentEntry.PRIVACY_POLICY.name) },
                { nav?.navigate("settings-legal-document/" + DocumentEntry.TERMS_OF_USE.name) },
            )(currentComposer, 0)
            // nav is null when onOpenLegal is not a NavigateRouteAction, and then this tap, like
            // the other nav-based ones, does nothing.
            SettingsLink(R.string.menu_account) { nav?.navigate("bangunweb") }
            // Each link passes its callback straight through; SettingsLink discards the callback's
            // result.
            SettingsLink(R.string.settings_screen_mcp, onOpenMcp)
            SettingsLink(R.string.settings_screen_usage, onOpenUsage)
            SettingsLink(R.string.settings_screen_android_setup, onOpenAndroidSetup)
            // The switch shows deviceControlEnabled as passed in and only reports the new checked
            // value, so it flips visibly only after the caller recomposes with the new value.
            SettingsSwitch(R.string.settings_screen_device_control, deviceControlEnabled, onDeviceControlChange)
            // Providers, models and voice rows each open their own page through their callback.
            SettingsLink(R.string.settings_screen_providers, onOpenProviders)
            SettingsLink(R.string.settings_screen_models, onOpenModelVisibility)
            SettingsLink(R.string.settings_screen_voice, onOpenVoice)

            // Header text uses the same titleMedium style and top padding as SectionCard titles.
            SettingsHeader(R.string.settings_screen_section_android)
            // The same apkInstallEnabled and onApkInstallChange are also handed to SectionsContent
            // above, so both rows reflect one stored value.
            SettingsSwitch(R.string.settings_screen_apk_install, apkInstallEnabled, onApkInstallChange)
            // Accessibility and notification access open system settings pages through the
            // caller's callbacks.
            SettingsLink(R.string.settings_screen_accessibility, onOpenAccessibilitySettings)
            SettingsLink(R.string.settings_screen_notification_access, onOpenNotificationAccess)

            // The About group: export, archive and the version line.
            SettingsHeader(R.string.settings_about)
            // Export and archive are plain links.
            SettingsLink(R.string.settings_screen_export, onExport)
            // Opens the archive page through the caller's callback.
            SettingsLink(R.string.settings_screen_archive, onOpenArchive)
            // appVersion is passed as the string resource's format argument.
            TextButton(onClick = { onShowVersion() }) { Text(stringResource(R.string.settings_screen_version, appVersion)) }
        }
        // Each dialog reads the picker state whose index the matching SectionsContent argument
        // received, so pickers[0] here must stay the one passed in first place; choosing a theme
        // calls onThemeChange but leaves the dialog open.
        PickerDialog(pickers[0]) { SettingsChoice(R.string.settings_screen_theme, theme, listOf("dark", "light", "zinc", "midnight", "claude", "ghostty", "auto", "dynamic"), onThemeChange) }
        // The text field's draft is remembered keyed on language, so it resets when the stored
        // language changes; Save sends the trimmed text and is enabled only when it is not blank
        // and differs, for example " fr " against "fr" keeps Save off.
        PickerDialog(pickers[1]) {
            var languageText by remember(language) { mutableStateOf(language) }
            OutlinedTextField(languageText, { languageText = it }, label = { Text(stringResource(R.string.settings_screen_language)) }, singleLine = true)
            TextButton(onClick = { onLanguageChange(languageText.trim()) }, enabled = languageText.isNotBlank() && languageText.trim() != language) { Text(stringResource(R.string.save)) }
        }
        // UI font size steps by one within 12..22; the bounds only disable the buttons and never
        // clamp the stored value.
        PickerDialog(pickers[2]) { SettingsStepper(R.string.settings_screen_font_size, uiFontSize, 12..22, onUiFontSizeChange) }
        // Code font size steps within 10..20.
        PickerDialog(pickers[3]) { SettingsStepper(R.string.settings_screen_code_font_size, codeFontSize, 10..20, onCodeFontSizeChange) }
        // A stored syntax theme outside these four still appears as its own selected chip, because
        // SettingsChoice appends it.
        PickerDialog(pickers[4]) { SettingsChoice(R.string.settings_screen_syntax_theme, syntaxTheme, listOf("one-dark", "monokai", "github-dark", "solarized-dark"), onSyntaxThemeChange) }
        // Stale-days threshold steps within 1..365.
        PickerDialog(pickers[5]) { SettingsStepper(R.string.settings_screen_archive_days, autoArchiveStaleDays, 1..365, onAutoArchiveStaleDaysChange) }
        // Maximum kept sessions steps within 1..1000.
        PickerDialog(pickers[6]) { SettingsStepper(R.string.settings_screen_archive_max_count, autoArchiveMaxSessions, 1..1000, onAutoArchiveMaxSessionsChange) }
        // The dialog stays up as long as the caller keeps folderPromptVisible true; tapping
        // outside and Cancel both report false, and only the confirm button reports true.
        if (folderPromptVisible) {
            // Placed outside the Column like the pickers, so it is not part of the scrolled
            // content.
            AlertDialog(
                onDismissRequest = { onFolderPromptResult(false) },
                confirmButton = { TextButton(onClick = { onFolderPromptResult(true) }) { Text(stringResource(R.string.settings_screen_folder_choose)) } },
                dismissButton = { TextButton(onClick = { onFolderPromptResult(false) }) { Text(stringResource(R.string.cancel)) } },
                text = { Text(stringResource(R.string.settings_screen_folder)) },
            )
        }
    }

    /** A picker the settings page opens while [open] holds true; Close (or a tap outside) sets it back to false. */
    @Composable
    private fun PickerDialog(open: MutableState<Any?>, content: @Composable () -> Unit) {
        // The state is typed Any? and starts false; any value other than Boolean true, null
        // included, keeps the dialog closed.
        if (open.value != true) return
        // Dismissing and Close both write false, which removes the dialog on the next composition;
        // content is stacked in a Column.
        AlertDialog(
            onDismissRequest = { open.value = false },
            confirmButton = { TextButton(onClick = { open.value = false }) { Text(stringResource(R.string.close)) } },
            text = { Column { content() } },
        )
    }

    /** A titled card of the settings page (settings/SectionsContent's six): [title] over the lowered card body [content]. */
    @JvmStatic
    fun SectionCard(title: String, content: Function2<Composer, Int, Any?>, composer: Composer, changed: Int) = composeCall(composer, 0) {
        // composeCall runs this block with the given composer; the title sits above the card with
        // 12 dp of top padding, like SettingsHeader.
        Text(title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 12.dp))
        // content is invoked with the current composer and 0 as its changed flags, inside 16 dp
        // horizontal and 8 dp vertical padding.
        ThemedCard { Column(Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) { content(currentComposer, 0) } }
    }

    /**
     * A group heading for the rows that follow it on the page.
     */
    @Composable
    private fun SettingsHeader(label: Int) {
        // label is a string resource id, resolved during composition.
        Text(stringResource(label), style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 12.dp))
    }

    /**
     * A text-button row that opens another page or action.
     */
    @Composable
    private fun SettingsLink(label: Int, onClick: () -> Any?) {
        // The callback's Any? result is dropped by the wrapping lambda.
        TextButton(onClick = { onClick() }) { Text(stringResource(label)) }
    }

    /**
     * A labelled switch whose displayed state is controlled by checked.
     */
    @Composable
    private fun SettingsSwitch(label: Int, checked: Boolean, onChange: (Any?) -> Any?) {
        // The row fills the width so the weighted label pushes the switch to the end.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Weight 1 gives the label all the width the switch does not use.
            Text(stringResource(label), Modifier.weight(1f))
            // The new checked Boolean is passed to onChange as Any?.
            Switch(checked = checked, onCheckedChange = { onChange(it) })
        }
    }

    /**
     * Internal so other files of the module can show the same chip list.
     */
    @Composable
    internal fun SettingsChoice(label: Int, value: String, options: List<String>, onChange: (Any?) -> Any?) {
        // The label is drawn above the chips.
        Text(stringResource(label))
        // Chips wrap onto extra lines; when value is not among options it is appended, so a stored
        // theme such as "sepia" shows nine chips with "sepia" selected.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            (if (value in options) options else options + value).forEach { option ->
                FilterChip(selected = option == value, onClick = { onChange(option) }, label = { Text(option) })
            }
        }
    }

    @Composable
    private fun SettingsStepper(label: Int, value: Int, range: IntRange, onChange: (Any?) -> Any?) {
        // Label, minus, value and plus on one line.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The label takes the leftover width so the buttons and number stay at the end.
            Text(stringResource(label), Modifier.weight(1f))
            // Sends value - 1 and is off at range.first; a value already below the range, say 9
            // with 10..20, keeps minus off while plus stays on.
            TextButton(onClick = { onChange(value - 1) }, enabled = value > range.first) { Text("−") }
            // The current value, shown as passed in.
            Text(value.toString())
            // Sends value + 1 and is off at range.last; each tap calls onChange once and relies on
            // the caller to pass back the new value.
            TextButton(onClick = { onChange(value + 1) }, enabled = value < range.last) { Text("+") }
        }
    }
}
