/*
 * Draws one of five Compose layouts, chosen by kind, each time it is invoked with a composer and a
 * changed-flags number. Kind 0 is an onboarding welcome screen, 1 a session card, 2 a block of
 * settings rows, 3 a file-change row with an expandable patch, and any other kind a folder picker.
 * The constructors only store six untyped slots, and each branch casts payload, state, callback
 * and extra to the types it needs, so the caller must pair kind with matching values or a
 * ClassCastException is thrown at draw time. Every branch first tests the changed flags together
 * with composer.skipping, then either calls composer.skipToGroupEnd() alone or builds its containers with one
 * repeated sequence. Lambdas handed to buttons and lists are kept through composer.rememberedValue() and
 * composer.updateRememberedValue(), and are rebuilt only when their inputs are flagged.
 */
package app.actions

import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AutoAwesome
import com.dalvaro.andcode.R
import androidx.compose.foundation.layout.LayoutWeightElement
import app.components.ListComponents
import app.connection.ConnectionMode
import app.connection.RemoteMode
import app.models.ModelLabels
import app.sessions.PatchViews
import app.sessions.SessionCardContent
import app.settings.ExpandToggleContent
import app.settings.FolderClickHandler
import app.settings.ImageComponents
import app.settings.SettingsComponents
import app.setup.ConnectedProvider
import app.setup.SetupComponents
import app.setup.ThemeIcons
import app.toggles.ToggleAction
import app.files.FileIcons
import app.workspace.ChangeAction
import app.workspace.ChangeRowContent
import app.workspace.DiffViewMode
import app.workspace.FolderPickerState
import com.dalvaro.andcode.core.api.OpenCodeFileChange
import synthetic.Outlines
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.material3.LocalColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.RowScopeInstance
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalTypography
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.invalidApplier
import androidx.compose.ui.Alignment
import androidx.compose.ui.materialize
import androidx.compose.ui.res.stringResource
import app.compose.composeCall
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text

/**
 * Composable content used by several screens; [kind] selects which body is drawn.
 */
class NewSessionParams : Function2<Any?, Any?, Unit> {
    /**
     * Selects the branch in invoke. 0 to 3 each pick a fixed layout, and every other value,
     * negative ones included, falls through to the folder picker.
     */
    val kind: Int
    /**
     * Branch data: an OnboardingConnection for 0, the subtitle String for 1, a ConnectedProvider
     * for 2, an OpenCodeFileChange for 3, and a FolderPickerState otherwise.
     */
    val payload: Any
    /**
     * Read as flag and reused everywhere. It switches between alternate rows in branches 0, 1 and
     * 3, is passed to switchRow in 2, and is one of the inputs that trigger a rebuild of the
     * folder click handler.
     */
    val enabled: Boolean
    /**
     * Typed as Function<*> so one slot can hold the zero-argument clicks used by 0, 1, 2 and the
     * folder picker, as well as the one-argument change callback that branch 3 casts it to.
     */
    val callback: Function<*>
    /**
     * A ConnectionMode in 0, the title String in 1, a Function0 for the middle row in 2, a
     * DiffViewMode in 3, and the Function1 folder selector otherwise.
     */
    val state: Any
    /**
     * An object whose value is read as LoadState in 0, the secondary click in 1, the appearance
     * switch callback in 2, and the MutableState<Any?> holder in 3 and in the folder picker.
     */
    val extra: Any

    /**
     * Stores the arguments as given and leaves all casting to invoke. Because callback must be a
     * Function0 here, this constructor fits branches 0, 1 and the folder picker, but not branch 3,
     * which casts callback to Function1.
     */
    constructor(
        payload: Any,
        enabled: Boolean,
        callback: Function0<*>,
        state: Any,
        extra: Any,
        kind: Int,
    ) {
        // Every constructor assigns all six vals, since none of them has an initializer.
        this.kind = kind
        this.payload = payload
        this.enabled = enabled
        this.callback = callback
        this.state = state
        this.extra = extra
    }

    /**
     * Settings constructor: it takes exactly the types that branch 2 casts to.
     */
    constructor(
        payload: ConnectedProvider,
        callback: Function0<*>,
        state: Function0<*>,
        enabled: Boolean,
        extra: Function1<*, *>,
    ) {
        // Hard-wired to 2, so objects built here always draw the settings rows.
        this.kind = 2
        this.payload = payload
        this.callback = callback
        this.state = state
        this.enabled = enabled
        this.extra = extra
    }

    /**
     * Takes extra as the MutableState<Any?> that branch 3 and the folder picker cast it to. callback accepts
     * any Function, so the one-argument change callback of branch 3 fits.
     */
    constructor(
        enabled: Boolean,
        payload: Any,
        state: Any,
        callback: Function<*>,
        extra: MutableState<Any?>,
        kind: Int,
    ) {
        this.kind = kind
        this.enabled = enabled
        this.payload = payload
        this.state = state
        this.callback = callback
        this.extra = extra
    }

    /**
     * composerValue must be an Composer and changedValue a Number, because every branch casts both
     * before anything else. Only the low two bits of changedValue are ever examined.
     */
    override fun invoke(
        composerValue: Any?,
        changedValue: Any?,
    ) {
        // The marker compared with composer.rememberedValue(). A remembered lambda is built for the first time
        // when the stored value is this marker.
        val empty = Composer.Empty
        val flag = this.enabled
        // The starting value that every c_2 and a_2 helper below extends. It is also the modifier
        // of containers that need nothing more.
        val base = Modifier
        when (this.kind) {
            0 -> {
                val composer = composerValue as Composer
                // Only when the low two bits equal 2 and composer.skipping is true does the branch call
                // composer.skipToGroupEnd() and draw nothing. For example, changedValue 6 (binary 110) gives 2
                // and may skip, while 7 gives 3 and always draws.
                if (((changedValue as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // The base value goes through three window-inset paddings and then verticalScroll
                    // with a remembered scroll state. The padding follows, so the padding scrolls
                    // with the content.
                    val scrolled =
                        SettingsComponents.verticalScroll(
                            Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().imePadding(),
                            SettingsComponents.rememberScrollState(composer),
                        )
                    // The same 24 serves as the padding of the column and the height of the spacer
                    // above the app image.
                    val spacing = 24.dp
                    val padded = scrolled.padding(spacing)
                    val measurePolicy = composeCall(composer, 0) { columnMeasurePolicy(Arrangement.spacedBy(20.dp), Alignment.Start) }
                    // The container sequence used for every container here: read composer.compoundKeyHash and
                    // composer.currentCompositionLocalMap first, then call composer.startReusableNode(), then composer.createNode(factory) when
                    // composer.inserting is set or composer.useNode() otherwise, then hand policy, locals and
                    // modifier to Updater.set in that order.
                    val keyHash = composer.compoundKeyHash
                    val locals = composer.currentCompositionLocalMap
                    val materialized = composer.materialize(padded)
                    val factory = ComposeUiNode.Constructor
                    // invalidApplier() runs whenever composer.applier is not an Applier<*>, before the container is
                    // started.
                    if (composer.applier !is Applier<*>) {
                        invalidApplier()
                    }
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(locals, ComposeUiNode.SetResolvedCompositionLocals)
                    val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                    // The key hash is written only when composer.inserting is set or the value returned by
                    // composer.rememberedValue() no longer equals the one read before the container started.
                    if (composer.inserting || composer.rememberedValue() != keyHash) {
                        Outlines.updateKeyHash(keyHash, composer, keyHash, setKeyHash)
                    }
                    Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)
                    composeCall(composer, 0) { Spacer(base.height(spacing)) }
                    ImageComponents.image(
                        composeCall(composer, 0) { painterResource(R.drawable.ic_app) },
                        null,
                        base.size(56.dp),
                        null,
                        null,
                        0.0f,
                        null,
                        composer,
                        432,
                        120,
                    )
                    // Title and body both take their style from the typography at LocalTypography: the
                    // title uses its e style plus weight FontWeight.o, the body its j style and the s
                    // colour of LocalColorScheme.
                    val title = composeCall(composer, 0) { stringResource(R.string.onboarding_welcome_title) }
                    val typographyLocal = LocalTypography
                    val titleStyle = (composer.consume(typographyLocal) as Typography).headlineMedium
                    composeCall(composer, 0) { Text(title, fontWeight = FontWeight.Bold, style = titleStyle) }
                    val body = composeCall(composer, 0) { stringResource(R.string.onboarding_welcome_body) }
                    val bodyStyle = (composer.consume(typographyLocal) as Typography).bodyLarge
                    composeCall(composer, 0) { Text(body, color = (composer.consume(LocalColorScheme) as ColorScheme).onSurfaceVariant, style = bodyStyle) }
                    // The first option row receives flag as its second argument. The connection
                    // row below receives flag as its third.
                    SetupComponents.optionRow(
                        composeCall(composer, 0) { stringResource(R.string.onboarding_start) },
                        flag,
                        true,
                        composer,
                        384,
                    )
                    composer.startReplaceGroup(1364593602)
                    // While flag is false, the status of the onboarding connection is drawn under
                    // the first row from the current LoadState in extra, for example a
                    // ConnectedState carrying a name.
                    if (!flag) {
                        val value = (this.extra as State<Any?>).value as LoadState
                        SetupComponents.connectionStatus(this.payload as OnboardingConnection, value, composer, 0)
                    }
                    composer.endReplaceGroup()
                    val nextLabel = composeCall(composer, 0) { stringResource(R.string.onboarding_next_connection) }
                    // The second argument of the connection row is true only for a RemoteMode, so
                    // any other ConnectionMode passes false.
                    val mode = this.state as ConnectionMode
                    SetupComponents.optionRow(nextLabel, mode is RemoteMode, flag, composer, 0)
                    composer.startReplaceGroup(1364599304)
                    // The mode picker appears only while flag is true, so it and the status view
                    // above never show together.
                    if (flag) {
                        SetupComponents.modePicker(mode, this.callback as Function0<*>, composer, 0)
                    }
                    composer.endReplaceGroup()
                    // Pairs with the column container, after the two a0 calls have each had their
                    // q(false).
                    composer.endNode()
                }
                return
            }
            1 -> {
                val composer = composerValue as Composer
                if (((changedValue as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Session card: a column padded by 16 with a gap of 8 between children. The
                    // same gap is reused by the button row.
                    val padded = base.padding(16.dp)
                    val gap = 8.dp
                    val columnPolicy = composeCall(composer, 0) { columnMeasurePolicy(Arrangement.spacedBy(gap), Alignment.Start) }
                    val keyHash = composer.compoundKeyHash
                    val locals = composer.currentCompositionLocalMap
                    val materialized = composer.materialize(padded)
                    val factory = ComposeUiNode.Constructor
                    // Computed once and reused for all three containers of the card.
                    val validApplier = composer.applier is Applier<*>
                    if (!validApplier) {
                        invalidApplier()
                    }
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                    Updater<ComposeUiNode>(composer).set(columnPolicy, setMeasurePolicy)
                    val setLocals = ComposeUiNode.SetResolvedCompositionLocals
                    Updater<ComposeUiNode>(composer).set(locals, setLocals)
                    val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                    if (composer.inserting || composer.rememberedValue() != keyHash) {
                        Outlines.updateKeyHash(keyHash, composer, keyHash, setKeyHash)
                    }
                    val setModifier = ComposeUiNode.SetModifier
                    Updater<ComposeUiNode>(composer).set(materialized, setModifier)
                    // The title row receives 1.0 through c_2.d. The title text gets
                    // with(rowScope) { Modifier.weight(1.0f, true) }, so the badge, when drawn, follows it in the same
                    // row.
                    val titleRowModifier = base.fillMaxWidth(1.0f)
                    val titleRowPolicy = composeCall(composer, 0) { rowMeasurePolicy(Arrangement.Start, Alignment.CenterVertically) }
                    val titleRowKeyHash = composer.compoundKeyHash
                    val titleRowLocals = composer.currentCompositionLocalMap
                    val titleRowMaterialized = composer.materialize(titleRowModifier)
                    if (!validApplier) {
                        invalidApplier()
                    }
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(titleRowPolicy, setMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(titleRowLocals, setLocals)
                    if (composer.inserting || composer.rememberedValue() != titleRowKeyHash) {
                        Outlines.updateKeyHash(titleRowKeyHash, composer, titleRowKeyHash, setKeyHash)
                    }
                    Updater<ComposeUiNode>(composer).set(titleRowMaterialized, setModifier)
                    val rowScope = RowScopeInstance
                    val typographyLocal = LocalTypography
                    val titleStyle = (composer.consume(typographyLocal) as Typography).titleSmall
                    val titleWeight = FontWeight.Medium
                    val titleModifier = with(rowScope) { Modifier.weight(1.0f, true) }
                    composeCall(composer, 0) { Text(this.state as String, modifier = titleModifier, fontWeight = titleWeight, style = titleStyle) }
                    composer.startReplaceGroup(1484505800)
                    // With flag true, SessionCardContent.badge is drawn inside P.u5.a after the
                    // title, coloured from the a slot of LocalColorScheme.
                    if (flag) {
                        val shape = RoundedCornerShape(100)
                        val colorsLocal = LocalColorScheme
                        composeCall(composer, 0) { Surface(
                            shape = shape,
                            color = (composer.consume(colorsLocal) as ColorScheme).primary.copy(alpha = 0.14f),
                            contentColor = (composer.consume(colorsLocal) as ColorScheme).primary,
                            content = SessionCardContent.badge as @Composable () -> Unit,
                        ) }
                    }
                    composer.endReplaceGroup()
                    // Pairs with the title row, so the subtitle that follows is placed in the
                    // outer column.
                    composer.endNode()
                    val subtitleStyle = (composer.consume(typographyLocal) as Typography).labelSmall
                    val subtitleColor = (composer.consume(LocalColorScheme) as ColorScheme).onSurfaceVariant
                    composeCall(composer, 0) { Text(this.payload as String, color = subtitleColor, style = subtitleStyle) }
                    val onClick = this.callback as Function0<*>
                    // With flag true, two buttons share a row: the primary one runs callback and
                    // takes with(rowScope) { Modifier.weight(1.0f, true) }, and the secondary one runs extra. Without
                    // flag, one button runs callback, and extra is never cast, so it may then hold
                    // any value.
                    if (flag) {
                        composer.startReplaceGroup(-274327478)
                        val buttonRowPolicy = composeCall(composer, 0) { rowMeasurePolicy(Arrangement.spacedBy(gap), Alignment.Top) }
                        val buttonRowKeyHash = composer.compoundKeyHash
                        val buttonRowLocals = composer.currentCompositionLocalMap
                        val buttonRowMaterialized = composer.materialize(base)
                        if (!validApplier) {
                            invalidApplier()
                        }
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(factory)
                        } else {
                            composer.useNode()
                        }
                        Updater<ComposeUiNode>(composer).set(buttonRowPolicy, setMeasurePolicy)
                        Updater<ComposeUiNode>(composer).set(buttonRowLocals, setLocals)
                        if (composer.inserting || composer.rememberedValue() != buttonRowKeyHash) {
                            Outlines.updateKeyHash(buttonRowKeyHash, composer, buttonRowKeyHash, setKeyHash)
                        }
                        Updater<ComposeUiNode>(composer).set(buttonRowMaterialized, setModifier)
                        composeCall(composer, 0) { OutlinedButton(
                            onClick as () -> Unit, with(rowScope) { Modifier.weight(1.0f, true) },
                            content = SessionCardContent.primaryAction as @Composable RowScope.() -> Unit,
                        ) }
                        val secondaryContent = SessionCardContent.secondaryAction
                        composeCall(composer, 0) { TextButton(
                            this.extra as () -> Unit,
                            content = secondaryContent as @Composable RowScope.() -> Unit,
                        ) }
                        // q(true) pairs with the button row and q(false) with the a0 call made for
                        // the flag case.
                        composer.endNode()
                        composer.endReplaceGroup()
                    } else {
                        composer.startReplaceGroup(-273878350)
                        // The single button receives c_2.d(base, 1.0f), the same call used for the
                        // title row.
                        composeCall(composer, 0) { OutlinedButton(
                            onClick as () -> Unit, base.fillMaxWidth(1.0f),
                            content = SessionCardContent.singleAction as @Composable RowScope.() -> Unit,
                        ) }
                        composer.endReplaceGroup()
                    }
                    composer.endNode()
                }
                return
            }
            2 -> {
                val composer = composerValue as Composer
                // The same skip test, inverted. The rows are drawn and the branch returns, unless
                // the low two bits are 2 and composer.skipping is true, in which case only composer.skipToGroupEnd()
                // runs.
                if (((changedValue as Number).toInt() and 3) != 2 || !composer.skipping) {
                    val icon = Icons.Outlined.AutoAwesome
                    val title = composeCall(composer, 0) { stringResource(R.string.settings_model) }
                    val provider = this.payload as ConnectedProvider
                    // The row names the model whose id equals provider.selected. With no match,
                    // for example an id absent from models, modelName stays null and the
                    // settings_model_automatic text is shown instead.
                    val selectedModel = provider.models.firstOrNull { it.id == provider.selected }
                    composer.startReplaceGroup(804816506)
                    val modelName =
                        if (selectedModel == null) {
                            null
                        } else {
                            ModelLabels.displayName(selectedModel, composer)
                        }
                    composer.endReplaceGroup()
                    composer.startReplaceGroup(804813477)
                    val description = modelName ?: composeCall(composer, 0) { stringResource(R.string.settings_model_automatic) }
                    composer.endReplaceGroup()
                    // Clicking the model row runs callback, cast to Function0.
                    SettingsComponents.settingsRow(
                        icon,
                        title,
                        description,
                        null,
                        this.callback as Function0<*>,
                        composer,
                        0,
                        8,
                    )
                    SettingsComponents.divider(0, composer)
                    // The middle action row sits between two dividers, and its click is state cast
                    // to Function0.
                    ListComponents.actionRow(this.state as Function0<*>, composer, 0)
                    SettingsComponents.divider(0, composer)
                    val themeIcon = ThemeIcons.appearance()
                    val switchTitle = composeCall(composer, 0) { stringResource(R.string.settings_appearance) }
                    val switchSubtitle = composeCall(composer, 0) { stringResource(R.string.settings_appearance_dark) }
                    // The appearance row gets extra as its Function1 and passes enabled as the
                    // boolean ahead of the final false, next to the dark subtitle text.
                    SettingsComponents.switchRow(
                        0,
                        32,
                        this.extra as Function1<*, *>,
                        composer,
                        switchTitle,
                        switchSubtitle,
                        themeIcon,
                        this.enabled,
                        false,
                    )
                    return
                }
                composer.skipToGroupEnd()
                return
            }
            3 -> {
                val composer = composerValue as Composer
                if (((changedValue as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // File-change row: a full-width row with 10 between the icon and the text
                    // column. The action buttons and patch view are emitted after this row ends,
                    // so they follow it in the caller's layout.
                    val rowModifier = base.fillMaxWidth(1.0f)
                    val rowPolicy = composeCall(composer, 0) { rowMeasurePolicy(Arrangement.spacedBy(10.dp), Alignment.CenterVertically) }
                    val keyHash = composer.compoundKeyHash
                    val locals = composer.currentCompositionLocalMap
                    val materialized = composer.materialize(rowModifier)
                    val factory = ComposeUiNode.Constructor
                    val validApplier = composer.applier is Applier<*>
                    if (!validApplier) {
                        invalidApplier()
                    }
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                    Updater<ComposeUiNode>(composer).set(rowPolicy, setMeasurePolicy)
                    val setLocals = ComposeUiNode.SetResolvedCompositionLocals
                    Updater<ComposeUiNode>(composer).set(locals, setLocals)
                    val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                    if (composer.inserting || composer.rememberedValue() != keyHash) {
                        Outlines.updateKeyHash(keyHash, composer, keyHash, setKeyHash)
                    }
                    val setModifier = ComposeUiNode.SetModifier
                    Updater<ComposeUiNode>(composer).set(materialized, setModifier)
                    val change = this.payload as OpenCodeFileChange
                    val displayPath = change.displayPath
                    // The icon is picked from the name after the last '/', or from the whole path
                    // when there is none: src/app/Main.kt gives Main.kt, and README gives README.
                    FileIcons.fileIcon(
                        displayPath.substringAfterLast('/', displayPath),
                        false,
                        false,
                        null,
                        composer,
                        0,
                        14,
                    )
                    require(1.0f > 0.0) { "invalid weight ${1.0f}; must be greater than zero" }
                    // A weight of 1.0 with fill true lets the text column take the width left in
                    // the row after the icon.
                    val weightElement = LayoutWeightElement(1.0f.coerceAtMost(Float.MAX_VALUE), true)
                    val columnPolicy = composeCall(composer, 0) { columnMeasurePolicy(Arrangement.Top, Alignment.Start) }
                    val columnKeyHash = composer.compoundKeyHash
                    val columnLocals = composer.currentCompositionLocalMap
                    val columnMaterialized = composer.materialize(weightElement)
                    if (!validApplier) {
                        invalidApplier()
                    }
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(columnPolicy, setMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(columnLocals, setLocals)
                    if (composer.inserting || composer.rememberedValue() != columnKeyHash) {
                        Outlines.updateKeyHash(columnKeyHash, composer, columnKeyHash, setKeyHash)
                    }
                    Updater<ComposeUiNode>(composer).set(columnMaterialized, setModifier)
                    composeCall(composer, 0) { Text(change.displayPath, fontWeight = FontWeight.SemiBold, overflow = TextOverflow.Ellipsis, maxLines = 2) }
                    // additions and deletions are converted to Int and passed as the two format
                    // arguments of agent_file_change_summary.
                    val counts =
                        composeCall(composer, 0) { stringResource(R.string.agent_file_change_summary, *arrayOf(change.additions.toInt(), change.deletions.toInt())) }
                    // A null status becomes "", and blank parts are dropped before joining with a
                    // spaced middle dot. So with counts C and status modified the result is C ·
                    // modified, and with a null status it is C alone, with no trailing separator.
                    val status = change.status
                    // Joins the non-blank parts of "counts" and "status".
                    val summary =
                        listOf(counts, status ?: "")
                            .filter { !it.isBlank() }
                            .joinToString("  \u00b7  ")
                    val summaryStyle = (composer.consume(LocalTypography) as Typography).bodySmall
                    composeCall(composer, 0) { Text(summary, color = (composer.consume(LocalColorScheme) as ColorScheme).onSurfaceVariant, overflow = TextOverflow.Ellipsis, maxLines = 1, style = summaryStyle) }
                    composer.endNode()
                    composer.endNode()
                    composer.startReplaceGroup(-551956102)
                    // This holder's value decides whether the patch view is drawn. The same holder
                    // is given to ToggleAction and to ExpandToggleContent, which renders the
                    // toggle label.
                    val expanded = this.extra as MutableState<Any?>
                    // The actions row appears when flag is true or the patch has text. With flag
                    // and a blank patch it holds only the change action, and with a patch but no
                    // flag it holds only the toggle.
                    if (flag || !change.patch.isNullOrBlank()) {
                        val actionsModifier =
                            androidx.compose.foundation.layout.a_2.o(
                                base.fillMaxWidth(1.0f),
                                0.0f,
                                8f,
                                0.0f,
                                0.0f,
                                13,
                            )
                        val actionsPolicy = composeCall(composer, 0) { rowMeasurePolicy(Arrangement.spacedBy(8.dp, Alignment.End), Alignment.Top) }
                        val actionsKeyHash = composer.compoundKeyHash
                        val actionsLocals = composer.currentCompositionLocalMap
                        val actionsMaterialized = composer.materialize(actionsModifier)
                        val actionsFactory = ComposeUiNode.Constructor
                        if (!validApplier) {
                            invalidApplier()
                        }
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(actionsFactory)
                        } else {
                            composer.useNode()
                        }
                        Updater<ComposeUiNode>(composer).set(actionsPolicy, ComposeUiNode.SetMeasurePolicy)
                        Updater<ComposeUiNode>(composer).set(actionsLocals, ComposeUiNode.SetResolvedCompositionLocals)
                        val setActionsKeyHash = ComposeUiNode.SetCompositeKeyHash
                        if (composer.inserting || composer.rememberedValue() != actionsKeyHash) {
                            Outlines.updateKeyHash(actionsKeyHash, composer, actionsKeyHash, setActionsKeyHash)
                        }
                        Updater<ComposeUiNode>(composer).set(actionsMaterialized, ComposeUiNode.SetModifier)
                        composer.startReplaceGroup(1023134778)
                        if (flag) {
                            composer.startReplaceGroup(1023136516)
                            val onChange = this.callback as Function1<*, *>
                            // The ChangeAction from composer.rememberedValue() is reused unless composer.f
                            // reports onChange or change, or the stored value is the empty marker.
                            // In that case a new one is built with 1 and stored through
                            // composer.k0. Infix or evaluates both checks every time.
                            val invalid = composer.changed(onChange) or composer.changed(change)
                            var action = composer.rememberedValue()
                            if (invalid || action === empty) {
                                action = ChangeAction(onChange, change, 1)
                                composer.updateRememberedValue(action)
                            }
                            composer.endReplaceGroup()
                            composeCall(composer, 0) { OutlinedButton(
                                action as () -> Unit,
                                content = ChangeRowContent.actionLabel as @Composable RowScope.() -> Unit,
                            ) }
                        }
                        composer.endReplaceGroup()
                        composer.startReplaceGroup(1023141804)
                        val patch = change.patch
                        if (patch != null && !patch.isBlank()) {
                            composer.startReplaceGroup(1023144170)
                            // The toggle follows the same reuse rule, keyed only on the expanded
                            // holder, and a new ToggleAction is built with 28.
                            val invalid = composer.changed(expanded)
                            var toggle = composer.rememberedValue()
                            if (invalid || toggle === empty) {
                                toggle = ToggleAction(expanded, 28)
                                composer.updateRememberedValue(toggle)
                            }
                            composer.endReplaceGroup()
                            composeCall(composer, 0) { OutlinedButton(
                                toggle as () -> Unit,
                                content = composableLambda(composer, -1991228627, true, ExpandToggleContent(expanded, 6)) as @Composable RowScope.() -> Unit,
                            ) }
                        }
                        composer.endReplaceGroup()
                        composer.endNode()
                    }
                    composer.endReplaceGroup()
                    // Both expanded and a non-blank patch are required, because the button guard
                    // above tests flag as well. A 12-high spacer then precedes the patch.
                    if (expanded.value as Boolean) {
                        val patch = change.patch
                        if (patch != null && !patch.isBlank()) {
                            composeCall(composer, 0) { Spacer(base.height(12.dp)) }
                            // DiffViewMode ordinal 0 draws patchList and ordinal 1 draws
                            // patchText. Any other ordinal throws
                            // NoWhenBranchMatchedException.
                            val ordinal = (this.state as DiffViewMode).ordinal
                            if (ordinal != 0) {
                                if (ordinal != 1) {
                                    throw composer.run { startReplaceGroup(-551928290); endReplaceGroup(); NoWhenBranchMatchedException() }
                                }
                                composer.startReplaceGroup(-551924274)
                                PatchViews.patchText(change.patch, composer, 0)
                                composer.endReplaceGroup()
                            } else {
                                composer.startReplaceGroup(-551926448)
                                PatchViews.patchList(change.patch, composer, 0)
                                composer.endReplaceGroup()
                            }
                        }
                    }
                }
                return
            }
            else -> {
                val composer = composerValue as Composer
                if (((changedValue as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Folder picker for every kind outside 0 to 3: a column with base as its
                    // modifier.
                    val columnPolicy = composeCall(composer, 0) { columnMeasurePolicy(Arrangement.Top, Alignment.Start) }
                    val keyHash = composer.compoundKeyHash
                    val locals = composer.currentCompositionLocalMap
                    val materialized = composer.materialize(base)
                    val factory = ComposeUiNode.Constructor
                    if (composer.applier !is Applier<*>) {
                        invalidApplier()
                    }
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(columnPolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(locals, ComposeUiNode.SetResolvedCompositionLocals)
                    val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                    if (composer.inserting || composer.rememberedValue() != keyHash) {
                        Outlines.updateKeyHash(keyHash, composer, keyHash, setKeyHash)
                    }
                    Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)
                    composer.startReplaceGroup(1442880052)
                    composer.startReplaceGroup(1432015029)
                    val loadingState = this.payload as FolderPickerState
                    // When isLocalOnly is true, only the workspace_directory_local_only text is
                    // drawn, in the s colour. Path, loading row and list are all left out.
                    if (loadingState.isLocalOnly) {
                        composeCall(composer, 0) { Text(composeCall(composer, 0) { stringResource(R.string.workspace_directory_local_only) }, color = (composer.consume(LocalColorScheme) as ColorScheme).onSurfaceVariant) }
                        // Each branch pairs a q(false) with both a0 calls made before the check:
                        // this one does both at once, and the other does one at once and the outer
                        // one after the list.
                        composer.endReplaceGroup()
                        composer.endReplaceGroup()
                    } else {
                        composer.endReplaceGroup()
                        val pathStyle = (composer.consume(LocalTypography) as Typography).bodySmall
                        val pathWeight = FontWeight.Medium
                        val pathColor = (composer.consume(LocalColorScheme) as ColorScheme).onSurfaceVariant
                        composeCall(composer, 0) { Text(loadingState.path, color = pathColor, fontWeight = pathWeight, style = pathStyle) }
                        composeCall(composer, 0) { Spacer(base.height(8.dp)) }
                        composer.startReplaceGroup(1432034375)
                        // While isLoading is true, a full-width LinearProgressIndicator sits between the path and
                        // the list.
                        if (loadingState.isLoading) {
                            composeCall(composer, 0) { LinearProgressIndicator(
                                base.fillMaxWidth(1.0f),
                            ) }
                        }
                        composer.endReplaceGroup()
                        // The list modifier passes 0 and 320 to c_2.h.
                        val listModifier = base.heightIn(max = 320.dp)
                        composer.startReplaceGroup(1432041523)
                        val localFlag = this.enabled
                        val flagChanged = composer.changed(localFlag)
                        val onDismiss = this.callback as Function0<*>
                        // The checks are joined with non-short-circuit or, so composer.g, both
                        // composer.f calls and composer.h all run on every pass. If any reports
                        // true, or the stored value is the empty marker, a new FolderClickHandler
                        // is built from flag, the picker state, the dismiss callback, the extra
                        // holder and the select callback.
                        val invalid = flagChanged or composer.changed(onDismiss) or composer.changedInstance(loadingState)
                        val onSelect = this.state as Function1<*, *>
                        val invalidAll = invalid or composer.changed(onSelect)
                        var onFolderClick = composer.rememberedValue()
                        if (invalidAll || onFolderClick === empty) {
                            onFolderClick =
                                FolderClickHandler(localFlag, loadingState, onDismiss, this.extra as MutableState<Any?>, onSelect)
                            composer.updateRememberedValue(onFolderClick)
                        }
                        composer.endReplaceGroup()
                        // folderList receives the remembered handler as its Function1 and
                        // listModifier as its first argument.
                        ListComponents.folderList(
                            listModifier,
                            null,
                            null,
                            false,
                            null,
                            null,
                            null,
                            false,
                            onFolderClick as Function1<*, *>,
                            composer,
                            6,
                            254,
                        )
                        composer.endReplaceGroup()
                    }
                    composer.endNode()
                }
                return
            }
        }
    }
}
