/*
 * Renders one of seven pieces of Compose UI from a single two-argument function object, chosen by
 * kind. The seven are: a bordered chat preview with two action tiles and a take-control button, a
 * top app bar, an account panel, a three-row menu, provider-auth dialog buttons, a card column
 * with a progress row and an optional link button, and an agent session row. The five captured
 * slots hold different values per kind. The four secondary constructors reorder their named
 * parameters into those slots for kinds 1 to 4, while kinds 0, 5 and every other value must come
 * through the primary constructor. invoke casts the composer and flags, then opens layout nodes
 * and keyed groups whose open and close calls must stay paired on every path.
 */
package app.chat

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.material3.Typography
import android.content.Context
import androidx.compose.foundation.BorderModifierNodeElement
import androidx.compose.foundation.layout.LayoutWeightElement
import app.actions.ClipboardLambda
import app.icons.PreviewIcons
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Update
import androidx.compose.material.icons.filled.VisibilityOff
import app.agent.AgentKind
import app.model.RuntimeFailed
import app.model.RuntimeMessage
import app.model.RuntimeReady
import app.model.RuntimeStarting
import app.model.RuntimeStopped
import app.session.SessionLocation
import app.model.StatusActive
import app.model.StatusDetailed
import app.model.StatusFailed
import app.model.StatusLinked
import app.model.StatusOffline
import app.model.StatusOnline
import app.model.StatusPending
import app.model.StatusWaiting
import app.navigation.NavigationLambda
import app.panels.AccountActions
import app.panels.PanelHeader
import app.preview.ChatPreviewState
import app.sessions.AgentEntry
import app.sessions.ProfileActionLambda
import app.sessions.SessionActionLambda
import app.sessions.SessionSingletons
import app.sessions.WorkspaceState
import app.settings.AccountUiState
import app.settings.ProviderAuthDialogState
import app.settings.ProviderAuthSingletons
import app.settings.SettingsSingletons
import app.theme.AppShapes
import app.theme.AppSpacing
import app.tiles.ActionTiles
import app.toolbar.ActionsLambda
import app.toolbar.TitleLambda
import app.ui.MenuIcons
import com.dalvaro.andcode.core.api.ProviderAuthAuthorization
import com.dalvaro.andcode.core.api.ProviderAuthMethod
import com.dalvaro.andcode.data.connection.ConnectionProfile
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LocalColorScheme
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalTypography
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.invalidApplier
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.materialize
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import app.compose.composeCall
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text

/**
 * Composable lambda shared by several screens; [kind] selects which content is emitted.
 */
class ComposableScreenLambda(
    @JvmField val captured0: Any?,
    @JvmField val captured1: Any?,
    @JvmField val captured2: Any?,
    @JvmField val captured3: Any?,
    @JvmField val captured4: Any?,
    @JvmField val kind: Int,
) : (Any?, Any?) -> Any? {
    /**
     * Kind 3 menu: detail goes to captured0 and becomes the subtitle of the third menu row, and
     * footerAction goes to captured1 and drives the trailing PanelHeader.actionButton.
     * firstAction, secondAction and thirdAction land in captured2 to captured4 and become the
     * click handlers of the three rows, in that order.
     */
    constructor(
        firstAction: Function0<*>,
        secondAction: Function0<*>,
        detail: String?,
        thirdAction: Function0<*>,
        footerAction: Function0<*>,
    ) : this(detail, footerAction, firstAction, secondAction, thirdAction, 3)

    /**
     * Kind 1 top bar: previewState fills captured0, toggledState captured1 and navigateBack
     * captured2, so the argument order differs from the slot order. firstCallback and
     * secondCallback fill captured3 and captured4 and are handed, together with toggledState, to
     * ActionsLambda.
     */
    constructor(
        previewState: ChatPreviewState,
        navigateBack: Function0<*>,
        toggledState: MutableState<*>,
        firstCallback: Function1<*, *>,
        secondCallback: Function1<*, *>,
    ) : this(previewState, toggledState, navigateBack, firstCallback, secondCallback, 1)

    /**
     * Kind 4 auth buttons: the nullable authorization goes to captured0, dialogState to captured1,
     * onContinue to captured2, onSubmitCode to captured3 and codeState to captured4. The code
     * branch reads captured3 and captured4, while the continue branch reads captured2.
     */
    constructor(
        authorization: ProviderAuthAuthorization?,
        dialogState: ProviderAuthDialogState,
        onSubmitCode: Function1<*, *>,
        codeState: MutableState<*>,
        onContinue: Function0<*>,
    ) : this(authorization, dialogState, onContinue, onSubmitCode, codeState, 4)

    /**
     * Kind 2 account panel: accountUiState is captured0, and headerAction is captured1, which
     * becomes the ContentLambda action inside the header. firstAction to thirdAction fill
     * captured2 to captured4 and are passed to AccountActions.actions in that order, but only
     * while the account is connected.
     */
    constructor(
        accountUiState: AccountUiState,
        firstAction: Function0<*>,
        secondAction: Function0<*>,
        thirdAction: Function0<*>,
        headerAction: Function0<*>,
    ) : this(accountUiState, headerAction, firstAction, secondAction, thirdAction, 2)

    /**
     * Always returns Unit. p1 must be an Composer and p2 a Number, or the casts at the top of every
     * branch throw ClassCastException. Any kind other than 0 to 5, negative values included, falls
     * to the agent session row, which expects that branch's own slot layout from the primary
     * constructor.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Read once and compared by identity against the value returned by composer.P() in the
        // caching blocks of kinds 4, 5 and the session row. A match means no lambda is stored yet,
        // so a new one is built and saved with k0.
        val outerComposerValue = Composer.Empty
        // Every modifier chain below starts from this one value, so padding, size, alignment and
        // weight are added by wrapping it rather than by changing a shared modifier.
        val defaultModifier = Modifier
        val unitValue = Unit
        // The five slots are given one set of local names here but hold different things per kind.
        // For kind 5, captured3 is a Context, captured1 an E0.x0_2 and captured2 a nullable
        // String. For the session row, captured3 is a WorkspaceState, captured1 a one-argument
        // callback, captured2 a nullable ConnectionProfile and captured4 an MutableState. A slot of the
        // wrong type fails only at the cast inside the chosen branch.
        val updateRuntimeAction = captured3
        val dismissAction = captured4
        val toggleOptionAction = captured1
        val updateKeepAwakeAction = captured2
        // captured0 carries each kind's main value: the clip and border shape for kind 0, then the
        // preview state, the account state, the menu detail text, the auth authorization, the
        // optional link text, or the AgentEntry for the session row.
        val accountState = captured0
        when (kind) {
            0 -> {
                val composer0 = p1 as Composer
                // The same check opens every branch. The body is skipped only when the low two
                // bits of p2 equal 2 and composer0.skipping returns true, and E() is not even called
                // unless the bits match. In that case composer0.skipToGroupEnd() is the only call and nothing
                // is emitted; any other bit pattern, such as 0 or 1, rebuilds the content.
                if (((p2 as Number).toInt() and 3) == 2 && composer0.skipping) {
                    composer0.skipToGroupEnd()
                } else {
                    // Outer column with 12 of padding on every side, its children stacked with the
                    // Arrangement.Top arrangement and Alignment.Start alignment. The node setup that follows is
                    // repeated for the inner box and for the footer box.
                    val spacedModifier = defaultModifier.padding(12.dp)
                    val layoutPolicy = composeCall(composer0, 0) { columnMeasurePolicy(Arrangement.Top, Alignment.Start) }
                    val groupKey = composer0.compoundKeyHash
                    val compositionLocals = composer0.currentCompositionLocalMap
                    val modifier1 = composer0.materialize(spacedModifier)
                    val updateBlock = ComposeUiNode.Constructor
                    // Computed once and reused before each of the three nodes this branch opens.
                    // If composer0.applier is not an Applier<*>, invalidApplier() runs and a NullPointerException
                    // ends the call before that node is opened.
                    val hasApplier = composer0.applier is Applier<*>
                    if (!hasApplier) {
                        invalidApplier()
                        throw NullPointerException()
                    }
                    // Opens a node that a later composer0.endNode() must close. This branch opens
                    // three nodes: the first q(true) closes the box, and the last two close the
                    // footer and then the column.
                    composer0.startReusableNode()
                    // composer0.inserting selects between composer0.createNode(updateBlock) and composer0.useNode().
                    // Both paths are followed by the same measure-policy, locals and modifier
                    // writes.
                    if (composer0.inserting) {
                        composer0.createNode(updateBlock)
                    } else {
                        composer0.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                    Updater<ComposeUiNode>(composer0).set(layoutPolicy, setMeasurePolicy)
                    val setLocals = ComposeUiNode.SetResolvedCompositionLocals
                    Updater<ComposeUiNode>(composer0).set(compositionLocals, setLocals)
                    val groupKeyUpdateBlock = ComposeUiNode.SetCompositeKeyHash
                    // r.a_2.j runs when composer0.inserting is set, or when composer0.rememberedValue() no longer equals
                    // the key read from composer0.compoundKeyHash before the node was opened.
                    if (composer0.inserting || composer0.rememberedValue() != groupKey) {
                        composer0.updateRememberedValue(groupKey); composer0.apply(groupKey, groupKeyUpdateBlock)
                    }
                    val setModifier = ComposeUiNode.SetModifier
                    Updater<ComposeUiNode>(composer0).set(modifier1, setModifier)
                    // Preview area spans the full width (fraction 1.0) with a height of 210, and
                    // is then clipped to the captured0 shape.
                    val previewModifier = defaultModifier.fillMaxWidth(1.0f).height(210.dp)
                    // captured0 must be an RoundedCornerShape. It is used both for clipping and for the border,
                    // so the clip and the outline always follow the same shape.
                    val outlineShape = accountState as RoundedCornerShape
                    val clippedModifier = previewModifier.clip(outlineShape)
                    val colorSchemeLocal = LocalColorScheme
                    // The border has width 1.5 and a color made by Color.b from the scheme's a
                    // color and 0.75f. Its two parts are read back and wrapped in
                    // BorderModifierNodeElement together with the same shape.
                    val borderStroke = BorderStroke(
                        color = (composer0.consume(colorSchemeLocal) as ColorScheme).primary.copy(alpha = 0.75f),
                        width = 1.5.dp
                    )
                    val borderWidth = borderStroke.width
                    val borderBrush = borderStroke.brush
                    val borderedModifier = clippedModifier.then(
                        BorderModifierNodeElement(borderWidth, borderBrush, outlineShape)
                    )
                    // Box node for the preview. Children that set no alignment of their own use
                    // Alignment.TopStart; both tiles below set their own.
                    val boxPolicy = maybeCachedBoxMeasurePolicy(Alignment.TopStart, false)
                    val boxKey = composer0.compoundKeyHash
                    val boxLocals = composer0.currentCompositionLocalMap
                    val nestedModifier = composer0.materialize(borderedModifier)
                    if (!hasApplier) {
                        invalidApplier()
                        throw NullPointerException()
                    }
                    composer0.startReusableNode()
                    if (composer0.inserting) {
                        composer0.createNode(updateBlock)
                    } else {
                        composer0.useNode()
                    }
                    Updater<ComposeUiNode>(composer0).set(boxPolicy, setMeasurePolicy)
                    Updater<ComposeUiNode>(composer0).set(boxLocals, setLocals)
                    if (composer0.inserting || composer0.rememberedValue() != boxKey) {
                        composer0.updateRememberedValue(boxKey); composer0.apply(boxKey, groupKeyUpdateBlock)
                    }
                    Updater<ComposeUiNode>(composer0).set(nestedModifier, setModifier)
                    val boxScope = BoxScopeInstance
                    // captured1 is invoked as a three-argument function with this fill element,
                    // the composer and 6, so the caller supplies the preview body. That body is
                    // emitted first, and the two tiles follow it inside the same box.
                    val fillElement: Modifier = Modifier.fillMaxSize()
                    (toggleOptionAction as (Any?, Any?, Any?) -> Any?).invoke(fillElement, composer0, 6)
                    val firstIcon = Icons.Filled.VisibilityOff
                    val firstLabel = composeCall(composer0, 0) { stringResource(2131755714) }
                    // Both tiles share tile size 34 and icon size 18. They differ in alignment
                    // (Alignment.BottomStart with padding 10, against Alignment.TopEnd with padding 8), in the fifth
                    // argument (0.55f against 0.45f), and in their click handlers (captured2, then
                    // captured3).
                    val tileSize = 34f
                    val iconSize = 18f
                    val firstAligned = with(boxScope) { defaultModifier.align(Alignment.BottomStart) }
                    val tilePadding = 10.dp
                    val firstModifier = firstAligned.padding(tilePadding)
                    ActionTiles.actionTile(
                        firstIcon,
                        firstLabel,
                        tileSize,
                        iconSize,
                        0.55f,
                        updateKeepAwakeAction as () -> Unit,
                        firstModifier,
                        composer0,
                        28032
                    )
                    val secondIcon = PreviewIcons.tileIcon()
                    val secondLabel = composeCall(composer0, 0) { stringResource(2131755366) }
                    val secondModifier = with(boxScope) { defaultModifier.align(Alignment.TopEnd) }.padding(8.dp)
                    ActionTiles.actionTile(
                        secondIcon,
                        secondLabel,
                        tileSize,
                        iconSize,
                        0.45f,
                        updateRuntimeAction as () -> Unit,
                        secondModifier,
                        composer0,
                        28032
                    )
                    // Closes the preview box. The spacer of height 10 that follows sits in the
                    // outer column, between the preview and the footer.
                    composer0.endNode()
                    composeCall(composer0, 0) { Spacer(defaultModifier.height(tilePadding)) }
                    // Footer box spans the full width and positions its single button with
                    // Alignment.Center.
                    val footerModifier = defaultModifier.fillMaxWidth(1.0f)
                    val footerPolicy = maybeCachedBoxMeasurePolicy(Alignment.Center, false)
                    val footerKey = composer0.compoundKeyHash
                    val footerLocals = composer0.currentCompositionLocalMap
                    val footerNodeModifier = composer0.materialize(footerModifier)
                    if (!hasApplier) {
                        invalidApplier()
                        throw NullPointerException()
                    }
                    composer0.startReusableNode()
                    if (composer0.inserting) {
                        composer0.createNode(updateBlock)
                    } else {
                        composer0.useNode()
                    }
                    Updater<ComposeUiNode>(composer0).set(footerPolicy, setMeasurePolicy)
                    Updater<ComposeUiNode>(composer0).set(footerLocals, setLocals)
                    if (composer0.inserting || composer0.rememberedValue() != footerKey) {
                        composer0.updateRememberedValue(footerKey); composer0.apply(footerKey, groupKeyUpdateBlock)
                    }
                    Updater<ComposeUiNode>(composer0).set(footerNodeModifier, setModifier)
                    // The take-control button's modifier carries the string
                    // chat-preview-take-control. Its click handler is captured4, its content is
                    // ChatComposableSingletons.takeControlContent, its colors are H and q from the
                    // scheme, and its shape is RoundedCornerShape(100).
                    val takeControlModifier = defaultModifier.testTag("chat-preview-take-control")
                    val pillShape = RoundedCornerShape(100)
                    val containerColor = (composer0.consume(colorSchemeLocal) as ColorScheme).surfaceContainerHighest
                    val contentColor = (composer0.consume(colorSchemeLocal) as ColorScheme).onSurface
                    val takeControlContent = ChatComposableSingletons.takeControlContent
                    composeCall(composer0, 0) { Surface(
                        dismissAction as () -> Unit,
                        modifier = takeControlModifier,
                        shape = pillShape,
                        color = containerColor,
                        contentColor = contentColor,
                        content = takeControlContent as @Composable () -> Unit,
                    ) }
                    // Two closes: first the footer box, then the outer column opened at the start
                    // of this branch.
                    composer0.endNode()
                    composer0.endNode()
                }
                return unitValue
            }
            1 -> {
                val composer1 = p1 as Composer
                if (((p2 as Number).toInt() and 3) == 2 && composer1.skipping) {
                    composer1.skipToGroupEnd()
                } else {
                    // Title, navigation and actions are each wrapped by a0.g_2.b with its own
                    // fixed integer key and passed as content slots to P.D_2.c. NavigationLambda
                    // receives captured2 as the click target, and TitleLambda and ActionsLambda
                    // both share the same preview state.
                    val previewState = accountState as ChatPreviewState
                    val titleContent = composableLambda(composer1, -470208943, true, TitleLambda(previewState, 1))
                    val navigateBack = updateKeepAwakeAction as () -> Unit
                    val navigationContent = composableLambda(composer1, 616750607, true, NavigationLambda(16, navigateBack))
                    val toggledState = toggleOptionAction as MutableState<*>
                    val firstCallback = updateRuntimeAction as (Any?) -> Unit
                    val secondCallback = dismissAction as (Any?) -> Unit
                    val actionsContent = composableLambda(composer1, 888522054, true, ActionsLambda(toggledState, firstCallback, previewState, secondCallback))
                    val barHeight = TopAppBarDefaults.TopAppBarExpandedHeight
                    val colorSchemeLocal = LocalColorScheme
                    // Bar colors come from the scheme: the container uses n, and o fills the other
                    // three O6.c color arguments, so every foreground part shares o.
                    val containerColor = (composer1.consume(colorSchemeLocal) as ColorScheme).background
                    val contentColor = (composer1.consume(colorSchemeLocal) as ColorScheme).onBackground
                    composeCall(composer1, 0) { TopAppBar(
                        titleContent as @Composable () -> Unit,
                        navigationIcon = navigationContent as @Composable () -> Unit,
                        actions = actionsContent as @Composable RowScope.() -> Unit,
                        colors = TopAppBarDefaults.topAppBarColors(
                            containerColor = containerColor,
                            navigationIconContentColor = (composer1.consume(colorSchemeLocal) as ColorScheme).onBackground,
                            titleContentColor = contentColor,
                            actionIconContentColor = (composer1.consume(colorSchemeLocal) as ColorScheme).onBackground,
                        ),
                    ) }
                }
                return unitValue
            }
            2 -> {
                val composer2 = p1 as Composer
                if (((p2 as Number).toInt() and 3) == 2 && composer2.skipping) {
                    composer2.skipToGroupEnd()
                } else {
                    val accountUiState = accountState as AccountUiState
                    // Only a StatusDetailed status yields a details card. Any other status leaves
                    // detailedStatus null, and the first keyed group stays empty.
                    val accountContent = accountUiState.status
                    val detailedStatus = if (accountContent is StatusDetailed) {
                        accountContent
                    } else {
                        null
                    }
                    // Each optional block sits in its own a0 and q(false) pair whether or not it
                    // emits anything, so the group layout is the same in both cases.
                    composer2.startReplaceGroup(416563408)
                    if (detailedStatus != null) {
                        StatusCards.detailsCard(detailedStatus, composer2, 0)
                    }
                    composer2.endReplaceGroup()
                    composer2.startReplaceGroup(416565681)
                    val notice = accountUiState.notice
                    if (notice != null) {
                        StatusCards.noticeCard(notice, composer2, 0)
                    }
                    composer2.endReplaceGroup()
                    val loading = accountUiState.isLoading()
                    val currentStatus = accountUiState.status
                    val failed = currentStatus is StatusFailed
                    // headerTitle receives isConnected() twice, in the third and fourth positions.
                    // failed is true only when the status is a StatusFailed.
                    val title = PanelHeader.headerTitle(
                        loading,
                        failed,
                        accountUiState.isConnected(),
                        accountUiState.isConnected(),
                        composer2
                    )
                    // Example: connected, not loading and a StatusOnline status gives true. The
                    // same state with a StatusFailed status, or while loading, gives false.
                    val highlighted = accountUiState.isConnected() && !accountUiState.isLoading() && !failed
                    // The subtitle is the name carried by an online, active, linked or detailed
                    // status. Every other status, StatusFailed and StatusPending among them, shows
                    // no subtitle.
                    val subtitle = when (currentStatus) {
                        is StatusOnline -> currentStatus.name
                        is StatusActive -> currentStatus.name
                        is StatusLinked -> currentStatus.name
                        is StatusDetailed -> currentStatus.name
                        else -> null
                    }
                    // captured1 becomes the action of the ContentLambda built with selector 13,
                    // which fills the header's content slot.
                    val headerAction = toggleOptionAction as () -> Unit
                    PanelHeader.header(
                        title,
                        highlighted,
                        subtitle,
                        null,
                        composableLambda(composer2, -1394315176, true, ContentLambda(accountUiState, 13, headerAction)),
                        composer2,
                        24576
                    )
                    composer2.startReplaceGroup(416605711)
                    // Account actions appear only while connected. accountState is cast again
                    // here, which gives the same object as accountUiState.
                    if (accountUiState.isConnected()) {
                        val firstAction = updateKeepAwakeAction as () -> Unit
                        val secondAction = updateRuntimeAction as () -> Unit
                        AccountActions.actions(
                            accountState as AccountUiState,
                            firstAction,
                            secondAction,
                            dismissAction as () -> Unit,
                            composer2,
                            0
                        )
                    }
                    composer2.endReplaceGroup()
                    // A non-null errorMessage adds an element built by i0.a_2.l around TextLambda
                    // with selector 7. A null message adds nothing, and no keyed group is opened
                    // for it.
                    val errorMessage = accountUiState.errorMessage
                    if (errorMessage != null) {
                        i0.a_2.l(null, composableLambda(composer2, 932841490, true, TextLambda(errorMessage, 7)), composer2, 48, 1)
                    }
                }
                return unitValue
            }
            3 -> {
                val composer3 = p1 as Composer
                if (((p2 as Number).toInt() and 3) == 2 && composer3.skipping) {
                    composer3.skipToGroupEnd()
                } else {
                    // Three menu rows separated by dividers and followed by
                    // PanelHeader.actionButton. Only the third row shows a subtitle, taken from
                    // captured0, which may be null, and that row also passes 8 instead of 12 as
                    // its last argument.
                    ChatUi.menuRow(
                        MenuIcons.menuIcon(),
                        composeCall(composer3, 0) { stringResource(2131756109) },
                        null,
                        null,
                        updateKeepAwakeAction as () -> Unit,
                        composer3,
                        0,
                        12
                    )
                    ChatUi.menuDivider(0, composer3)
                    ChatUi.menuRow(
                        Icons.Filled.Update,
                        composeCall(composer3, 0) { stringResource(2131755939) },
                        null,
                        null,
                        updateRuntimeAction as () -> Unit,
                        composer3,
                        0,
                        12
                    )
                    ChatUi.menuDivider(0, composer3)
                    ChatUi.menuRow(
                        ActionTiles.rowIcon(),
                        composeCall(composer3, 0) { stringResource(2131756475) },
                        accountState as String?,
                        null,
                        dismissAction as () -> Unit,
                        composer3,
                        0,
                        8
                    )
                    ChatUi.menuDivider(0, composer3)
                    // The trailing button uses captured1 and follows the third divider.
                    PanelHeader.actionButton(toggleOptionAction as () -> Unit, composer3, 0)
                }
                return unitValue
            }
            4 -> {
                val composer4 = p1 as Composer
                if (((p2 as Number).toInt() and 3) == 2 && composer4.skipping) {
                    composer4.skipToGroupEnd()
                } else {
                    // Four outcomes. A method equal to code shows the submit button, and any other
                    // non-null authorization emits an empty group. A null authorization with a
                    // provider set shows the continue button, and otherwise another empty group is
                    // emitted. A null authorization never counts as code, because the safe call
                    // yields null.
                    val authorization = accountState as ProviderAuthAuthorization?
                    val isOauthCode = authorization?.method == "code"
                    val authDialogState = toggleOptionAction as ProviderAuthDialogState
                    if (isOauthCode) {
                        composer4.startReplaceGroup(729957743)
                        val codeState = dismissAction as MutableState<*>
                        // canSubmit is true only when W3.s_2.h1 returns false for the current code
                        // text and the dialog is not submitting. codeState.value must be a String,
                        // or the cast throws.
                        val canSubmit = !(codeState.value as String).isBlank() && !authDialogState.submitting
                        composer4.startReplaceGroup(-946280760)
                        val onSubmitCode = updateRuntimeAction as Function1<*, *>
                        // Unlike ||, or evaluates both composer4.f calls every time, so both
                        // inputs are checked on every pass.
                        val changed = composer4.changed(onSubmitCode) or composer4.changed(codeState)
                        var remembered = composer4.rememberedValue()
                        // The submit lambda is rebuilt only when an input changed or nothing is
                        // stored yet. Otherwise the cached StateCallbackLambda is reused, so the
                        // button keeps the same action object across passes.
                        if (changed || remembered === outerComposerValue) {
                            remembered = StateCallbackLambda(onSubmitCode, codeState, 1)
                            composer4.updateRememberedValue(remembered)
                        }
                        val submitAction = remembered as () -> Unit
                        composer4.endReplaceGroup()
                        composeCall(composer4, 0) { Button(
                            submitAction,
                            enabled = canSubmit,
                            content = ProviderAuthSingletons.codeButtonContent as @Composable RowScope.() -> Unit,
                        ) }
                        composer4.endReplaceGroup()
                    } else if (authorization != null) {
                        // A non-code authorization still opens and closes its own keyed group,
                        // which keeps this arm distinct from the empty arm at the end.
                        composer4.startReplaceGroup(-946274924)
                        composer4.endReplaceGroup()
                    } else if (authDialogState.provider != null) {
                        composer4.startReplaceGroup(730330425)
                        val enabled: Boolean
                        // Without a selection the button is disabled. With one, an api method also
                        // needs W3.s_2.h1 to return false for apiKey. Any other type, or a null
                        // method (whose type reads as null, which is not api), only needs
                        // submitting to be false. Example: type api with an apiKey for which h1 is
                        // true stays disabled.
                        if (authDialogState.hasSelection()) {
                            val method: ProviderAuthMethod? = authDialogState.selectedMethod
                            enabled = (method?.type != "api" || !authDialogState.apiKey.isBlank()) &&
                                !authDialogState.submitting
                        } else {
                            enabled = false
                        }
                        val continueContent = ProviderAuthSingletons.continueButtonContent
                        // The continue button's click handler is captured2, which is the
                        // onContinue argument of the kind 4 constructor.
                        composeCall(composer4, 0) { Button(
                            updateKeepAwakeAction as () -> Unit,
                            enabled = enabled,
                            content = continueContent as @Composable RowScope.() -> Unit,
                        ) }
                        composer4.endReplaceGroup()
                    } else {
                        composer4.startReplaceGroup(730737362)
                        composer4.endReplaceGroup()
                    }
                }
                return unitValue
            }
            5 -> {
                val composer5 = p1 as Composer
                if (((p2 as Number).toInt() and 3) == 2 && composer5.skipping) {
                    composer5.skipToGroupEnd()
                } else {
                    // Column padded by AppSpacing.screenPadding, with children spaced by
                    // AppSpacing.sectionSpacing. It stacks the heading, the card, the progress row
                    // and the optional link button, in that order.
                    val paddedModifier = defaultModifier.padding(AppSpacing.screenPadding)
                    val topArrangement = Arrangement.Start
                    val columnPolicy = composeCall(composer5, 0) { columnMeasurePolicy(Arrangement.spacedBy(AppSpacing.sectionSpacing), Alignment.Start) }
                    val columnKey = composer5.compoundKeyHash
                    val columnLocals = composer5.currentCompositionLocalMap
                    val columnModifier = composer5.materialize(paddedModifier)
                    val updateBlock = ComposeUiNode.Constructor
                    val hasApplier = composer5.applier is Applier<*>
                    if (!hasApplier) {
                        invalidApplier()
                        throw NullPointerException()
                    }
                    composer5.startReusableNode()
                    if (composer5.inserting) {
                        composer5.createNode(updateBlock)
                    } else {
                        composer5.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                    Updater<ComposeUiNode>(composer5).set(columnPolicy, setMeasurePolicy)
                    val setLocals = ComposeUiNode.SetResolvedCompositionLocals
                    Updater<ComposeUiNode>(composer5).set(columnLocals, setLocals)
                    val groupKeyUpdateBlock = ComposeUiNode.SetCompositeKeyHash
                    if (composer5.inserting || composer5.rememberedValue() != columnKey) {
                        composer5.updateRememberedValue(columnKey); composer5.apply(columnKey, groupKeyUpdateBlock)
                    }
                    val setModifier = ComposeUiNode.SetModifier
                    Updater<ComposeUiNode>(composer5).set(columnModifier, setModifier)
                    val heading = composeCall(composer5, 0) { stringResource(2131755671) }
                    val typographyLocal = LocalTypography
                    composeCall(composer5, 0) { Text(heading, style = (composer5.consume(typographyLocal) as Typography).bodyMedium) }
                    val cardModifier = defaultModifier.fillMaxWidth(1.0f)
                    val cardShape = AppShapes.cardShape
                    val colorSchemeLocal = LocalColorScheme
                    val cardColor = (composer5.consume(colorSchemeLocal) as ColorScheme).surface
                    // The card content is a ClipboardLambda with selector 13 built from captured1,
                    // captured2 and captured3. The casts here make captured3 a Context and
                    // captured2 a nullable String.
                    val context = updateRuntimeAction as Context
                    val clipboard = toggleOptionAction as androidx.compose.ui.platform.ClipboardManager
                    val copiedText = updateKeepAwakeAction as String?
                    composeCall(composer5, 0) { Surface(
                        cardModifier,
                        shape = cardShape,
                        color = cardColor,
                        content = composableLambda(composer5, -1898023447, true, ClipboardLambda(clipboard, copiedText, context, 13)) as @Composable () -> Unit,
                    ) }
                    val centerVertically = Alignment.CenterVertically
                    // Row with 10 between children and vertically centered: first a P.d4_2 element
                    // sized 16, then the progress label in the scheme's s color and the
                    // typography's l style.
                    val rowPolicy = composeCall(composer5, 0) { rowMeasurePolicy(Arrangement.spacedBy(10.dp), centerVertically) }
                    val rowKey = composer5.compoundKeyHash
                    val rowLocals = composer5.currentCompositionLocalMap
                    val rowModifier = composer5.materialize(defaultModifier)
                    if (!hasApplier) {
                        invalidApplier()
                        throw NullPointerException()
                    }
                    composer5.startReusableNode()
                    if (composer5.inserting) {
                        composer5.createNode(updateBlock)
                    } else {
                        composer5.useNode()
                    }
                    Updater<ComposeUiNode>(composer5).set(rowPolicy, setMeasurePolicy)
                    Updater<ComposeUiNode>(composer5).set(rowLocals, setLocals)
                    if (composer5.inserting || composer5.rememberedValue() != rowKey) {
                        composer5.updateRememberedValue(rowKey); composer5.apply(rowKey, groupKeyUpdateBlock)
                    }
                    Updater<ComposeUiNode>(composer5).set(rowModifier, setModifier)
                    composeCall(composer5, 0) { CircularProgressIndicator(
                        defaultModifier.size(16.dp),
                        strokeWidth = 2.dp,
                    ) }
                    val progressLabel = composeCall(composer5, 0) { stringResource(2131755696) }
                    val bodyStyle = (composer5.consume(typographyLocal) as Typography).bodySmall
                    composeCall(composer5, 0) { Text(progressLabel, color = (composer5.consume(colorSchemeLocal) as ColorScheme).onSurfaceVariant, style = bodyStyle) }
                    // Closes the row. The link group that follows opens inside the column, which
                    // stays open until the final q(true).
                    composer5.endNode()
                    composer5.startReplaceGroup(1193224955)
                    // With no link, only the outer keyed group is opened and closed. With a link,
                    // a full-width button is added whose action is a cached CallbackLambda built
                    // from the link and captured4.
                    val link = accountState as String?
                    if (link != null) {
                        composer5.startReplaceGroup(-67355042)
                        val onLink = dismissAction as Function1<*, *>
                        // The cached action is rebuilt when the callback or the link text changes,
                        // or when nothing is stored yet.
                        val changed = composer5.changed(onLink) or composer5.changed(link)
                        var remembered = composer5.rememberedValue()
                        if (changed || remembered === outerComposerValue) {
                            remembered = CallbackLambda(2, link, onLink)
                            composer5.updateRememberedValue(remembered)
                        }
                        val linkAction = remembered as () -> Unit
                        composer5.endReplaceGroup()
                        composeCall(composer5, 0) { Button(
                            linkAction,
                            modifier = defaultModifier.fillMaxWidth(1.0f),
                            content = SettingsSingletons.linkButtonContent as @Composable RowScope.() -> Unit,
                        ) }
                    }
                    composer5.endReplaceGroup()
                    composer5.endNode()
                }
                return unitValue
            }
            else -> {
                val composer6 = p1 as Composer
                if (((p2 as Number).toInt() and 3) == 2 && composer6.skipping) {
                    composer6.skipToGroupEnd()
                } else {
                    // Session row, full width with 12 between children and vertically centered. It
                    // holds the agent icon, a weighted text column, then either a busy indicator
                    // or a remote action, and finally an optional profile action.
                    val filledModifier = defaultModifier.fillMaxWidth(1.0f)
                    val centerVertically = Alignment.CenterVertically
                    val rowPolicy = composeCall(composer6, 0) { rowMeasurePolicy(Arrangement.spacedBy(12.dp), centerVertically) }
                    val rowKey = composer6.compoundKeyHash
                    val rowLocals = composer6.currentCompositionLocalMap
                    val rowModifier = composer6.materialize(filledModifier)
                    val updateBlock = ComposeUiNode.Constructor
                    val hasApplier = composer6.applier is Applier<*>
                    if (!hasApplier) {
                        invalidApplier()
                        throw NullPointerException()
                    }
                    composer6.startReusableNode()
                    if (composer6.inserting) {
                        composer6.createNode(updateBlock)
                    } else {
                        composer6.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                    Updater<ComposeUiNode>(composer6).set(rowPolicy, setMeasurePolicy)
                    val setLocals = ComposeUiNode.SetResolvedCompositionLocals
                    Updater<ComposeUiNode>(composer6).set(rowLocals, setLocals)
                    val groupKeyUpdateBlock = ComposeUiNode.SetCompositeKeyHash
                    if (composer6.inserting || composer6.rememberedValue() != rowKey) {
                        composer6.updateRememberedValue(rowKey); composer6.apply(rowKey, groupKeyUpdateBlock)
                    }
                    val setModifier = ComposeUiNode.SetModifier
                    Updater<ComposeUiNode>(composer6).set(rowModifier, setModifier)
                    val session = accountState as AgentEntry
                    // The icon follows session.kind through ChatUi.agentIcon and is tinted with
                    // the scheme's a color.
                    val iconPainter = composeCall(composer6, 0) { painterResource(ChatUi.agentIcon(session.kind)) }
                    val iconDescription = composeCall(composer6, 0) { stringResource(2131755304) }
                    val colorSchemeLocal = LocalColorScheme
                    composeCall(composer6, 0) { Icon(
                        iconPainter,
                        contentDescription = iconDescription,
                        tint = (composer6.consume(colorSchemeLocal) as ColorScheme).primary,
                    ) }
                    // With the constant 1.0f this check cannot fail, and coerceAtMost leaves the
                    // value at 1.0f. The text column therefore takes the row's remaining width
                    // through LayoutWeightElement with fill set to true.
                    if (!(1.0f > 0.0)) {
                        val message = StringBuilder("invalid weight ").append(1.0f).append("; must be greater than zero").toString()
                        throw IllegalArgumentException(message)
                    }
                    val weight = 1.0f.coerceAtMost(Float.MAX_VALUE)
                    val weighted = LayoutWeightElement(weight, true)
                    val columnPolicy = composeCall(composer6, 0) { columnMeasurePolicy(Arrangement.Top, Alignment.Start) }
                    val columnKey = composer6.compoundKeyHash
                    val columnLocals = composer6.currentCompositionLocalMap
                    val columnModifier = composer6.materialize(weighted)
                    if (!hasApplier) {
                        invalidApplier()
                        throw NullPointerException()
                    }
                    composer6.startReusableNode()
                    if (composer6.inserting) {
                        composer6.createNode(updateBlock)
                    } else {
                        composer6.useNode()
                    }
                    Updater<ComposeUiNode>(composer6).set(columnPolicy, setMeasurePolicy)
                    Updater<ComposeUiNode>(composer6).set(columnLocals, setLocals)
                    if (composer6.inserting || composer6.rememberedValue() != columnKey) {
                        composer6.updateRememberedValue(columnKey); composer6.apply(columnKey, groupKeyUpdateBlock)
                    }
                    Updater<ComposeUiNode>(composer6).set(columnModifier, setModifier)
                    composer6.startReplaceGroup(846503237)
                    val agentKind = session.kind
                    val title: String
                    // A null kind shows session.title; otherwise the title is a formatted string
                    // containing the kind's label resource. The q(false) comes before the
                    // assignment in one arm and after it in the other, but both close the group
                    // opened just above.
                    if (agentKind == null) {
                        composer6.endReplaceGroup()
                        title = session.title
                    } else {
                        title = composeCall(composer6, 0) { stringResource(2131755829, *arrayOf(composeCall(composer6, 0) { stringResource(agentKind.labelRes) })) }
                        composer6.endReplaceGroup()
                    }
                    composeCall(composer6, 0) { Text(title, fontWeight = FontWeight.SemiBold) }
                    // workspaceStatus and the profile's baseUrl are needed only by the
                    // location-based detail text below. A null profile makes baseUrlDisplay null,
                    // and every format call that uses it substitutes an empty string.
                    val workspaceStatus = (updateRuntimeAction as WorkspaceState).status
                    val connectionProfile = updateKeepAwakeAction as ConnectionProfile?
                    val baseUrlDisplay = connectionProfile?.baseUrl
                    composer6.startReplaceGroup(-1579738408)
                    val claudeCode = AgentKind.CLAUDE_CODE
                    val location = session.location
                    val runtime = session.runtime
                    val detailText: String
                    // For each of the three specific agent kinds checked here, the detail line
                    // comes from ChatUi.runtimeLabel applied to the runtime with that kind's own
                    // pair of resource ids, and two of the kinds share the second id. A null or
                    // any other kind falls through to the location switch.
                    if (agentKind == claudeCode) {
                        composer6.startReplaceGroup(2132528748)
                        detailText = ChatUi.runtimeLabel(runtime, 2131755443, 2131755460, composer6)
                        composer6.endReplaceGroup()
                    } else if (agentKind == AgentKind.CODEX) {
                        composer6.startReplaceGroup(2132692428)
                        detailText = ChatUi.runtimeLabel(runtime, 2131755491, 2131756219, composer6)
                        composer6.endReplaceGroup()
                    } else if (agentKind == AgentKind.ANTIGRAVITY) {
                        composer6.startReplaceGroup(2132873592)
                        detailText = ChatUi.runtimeLabel(runtime, 2131755146, 2131756219, composer6)
                        composer6.endReplaceGroup()
                    } else {
                        composer6.startReplaceGroup(2133411008)
                        // Ordinal 0 reads the workspace status and ordinal 1 reads the session
                        // runtime. Any other ordinal throws the value returned by B.u0_2.b.
                        val ordinal = location.ordinal
                        if (ordinal != 0) {
                            if (ordinal != 1) {
                                throw composer6.run { startReplaceGroup(207367346); endReplaceGroup(); NoWhenBranchMatchedException() }
                            }
                            composer6.startReplaceGroup(2133450006)
                            // Runtime cases: ready formats its name together with the base URL;
                            // starting formats only the base URL; failed uses ChatUi.errorText; a
                            // message shows its text as is; stopped shows the bare base URL or an
                            // empty string. Any other runtime throws, so each new runtime type
                            // needs its own arm here.
                            if (runtime is RuntimeReady) {
                                composer6.startReplaceGroup(207370737)
                                val runtimeName = runtime.name
                                detailText = composeCall(composer6, 0) { stringResource(2131755515, *arrayOf(runtimeName, baseUrlDisplay ?: "")) }
                                composer6.endReplaceGroup()
                            } else if (runtime == RuntimeStarting) {
                                // RuntimeStarting and RuntimeStopped are compared with == as
                                // single values, while the other runtime cases are matched by type
                                // with is.
                                composer6.startReplaceGroup(207374936)
                                detailText = composeCall(composer6, 0) { stringResource(2131755518, *arrayOf(baseUrlDisplay ?: "")) }
                                composer6.endReplaceGroup()
                            } else if (runtime is RuntimeFailed) {
                                composer6.startReplaceGroup(207378310)
                                detailText = ChatUi.errorText(runtime.error, composer6)
                                composer6.endReplaceGroup()
                            } else if (runtime is RuntimeMessage) {
                                composer6.startReplaceGroup(207381667)
                                composer6.endReplaceGroup()
                                detailText = runtime.message
                            } else {
                                if (runtime != RuntimeStopped) {
                                    throw composer6.run { startReplaceGroup(207368300); endReplaceGroup(); NoWhenBranchMatchedException() }
                                }
                                composer6.startReplaceGroup(207383782)
                                composer6.endReplaceGroup()
                                detailText = baseUrlDisplay ?: ""
                            }
                            composer6.endReplaceGroup()
                        } else {
                            composer6.startReplaceGroup(2134042850)
                            // Workspace cases: offline comes from one S.n_2.l call with no a0/q
                            // pair written here; pending shows its detail; detailed passes name,
                            // version and latest version as three format arguments; linked and
                            // online share one format resource with the name; failed uses
                            // ChatUi.errorText; waiting uses its own format. Any other status
                            // throws.
                            if (workspaceStatus == StatusOffline) {
                                detailText = composer6.run { startReplaceGroup(207388722); composeCall(this, 0) { stringResource(2131756219) }.also { endReplaceGroup() } }
                            } else if (workspaceStatus is StatusPending) {
                                composer6.startReplaceGroup(207392252)
                                detailText = composeCall(composer6, 0) { stringResource(2131756358, *arrayOf(workspaceStatus.detail)) }
                                composer6.endReplaceGroup()
                            } else if (workspaceStatus is StatusActive) {
                                composer6.startReplaceGroup(207396036)
                                detailText = composeCall(composer6, 0) { stringResource(2131756431, *arrayOf(workspaceStatus.name)) }
                                composer6.endReplaceGroup()
                            } else if (workspaceStatus is StatusDetailed) {
                                composer6.startReplaceGroup(207401020)
                                val formatArgs = arrayOfNulls<Any>(3)
                                formatArgs[0] = workspaceStatus.name
                                formatArgs[1] = workspaceStatus.version
                                formatArgs[2] = workspaceStatus.latestVersion
                                detailText = composeCall(composer6, 0) { stringResource(2131756560, *(formatArgs as Array<Any>)) }
                                composer6.endReplaceGroup()
                            } else if (workspaceStatus is StatusLinked) {
                                composer6.startReplaceGroup(207410725)
                                detailText = composeCall(composer6, 0) { stringResource(2131756010, *arrayOf(workspaceStatus.name)) }
                                composer6.endReplaceGroup()
                            } else if (workspaceStatus is StatusOnline) {
                                composer6.startReplaceGroup(207414693)
                                detailText = composeCall(composer6, 0) { stringResource(2131756010, *arrayOf(workspaceStatus.name)) }
                                composer6.endReplaceGroup()
                            } else if (workspaceStatus is StatusFailed) {
                                composer6.startReplaceGroup(207418660)
                                detailText = ChatUi.errorText(workspaceStatus.error, composer6)
                                composer6.endReplaceGroup()
                            } else {
                                if (workspaceStatus !is StatusWaiting) {
                                    throw composer6.run { startReplaceGroup(207387424); endReplaceGroup(); NoWhenBranchMatchedException() }
                                }
                                composer6.startReplaceGroup(207421878)
                                detailText = composeCall(composer6, 0) { stringResource(2131756550, *arrayOf(workspaceStatus.name)) }
                                composer6.endReplaceGroup()
                            }
                            composer6.endReplaceGroup()
                        }
                        composer6.endReplaceGroup()
                    }
                    // Closes the group opened before the detail switch. Every arm above opened and
                    // closed its own nested pair, so the counts match on every path.
                    composer6.endReplaceGroup()
                    val detailStyle = (composer6.consume(LocalTypography) as Typography).bodySmall
                    // The detail text uses the scheme's s color and the typography's l style, the
                    // same pair used for the progress label in kind 5.
                    composeCall(composer6, 0) { Text(detailText, color = (composer6.consume(colorSchemeLocal) as ColorScheme).onSurfaceVariant, style = detailStyle) }
                    // Closes the text column, so the trailing controls that follow are children of
                    // the row.
                    composer6.endNode()
                    // A busy session shows only the i0.a_2.m element with a fixed label and true.
                    // A remote session that is not busy shows the session action button, and any
                    // other session emits an empty keyed group.
                    if (session.busy) {
                        composer6.startReplaceGroup(2075348914)
                        i0.a_2.m(composeCall(composer6, 0) { stringResource(2131755730) }, true, null, composer6, 48)
                        composer6.endReplaceGroup()
                    } else if (location == SessionLocation.REMOTE) {
                        composer6.startReplaceGroup(2075513524)
                        composer6.startReplaceGroup(1036784886)
                        val onSessionAction = toggleOptionAction as Function1<*, *>
                        // The session is checked with composer6.h rather than f, and both checks
                        // always run because or does not short-circuit. A change in either input,
                        // or an empty slot, rebuilds the SessionActionLambda around captured1 and
                        // the session.
                        val changed = composer6.changed(onSessionAction) or composer6.changedInstance(session)
                        var remembered = composer6.rememberedValue()
                        if (changed || remembered === outerComposerValue) {
                            remembered = SessionActionLambda(onSessionAction, session, 1)
                            composer6.updateRememberedValue(remembered)
                        }
                        val sessionAction = remembered as () -> Unit
                        composer6.endReplaceGroup()
                        composeCall(composer6, 0) { TextButton(
                            sessionAction,
                            content = SessionSingletons.remoteActionContent as @Composable RowScope.() -> Unit,
                        ) }
                        composer6.endReplaceGroup()
                    } else {
                        composer6.startReplaceGroup(2075657674)
                        composer6.endReplaceGroup()
                    }
                    composer6.startReplaceGroup(1036789135)
                    // The profile action appears only when captured2 is non-null. Its cached
                    // ProfileActionLambda pairs the profile with the captured4 state and is
                    // rebuilt only when composer6.f reports that the profile changed or when
                    // nothing is stored yet.
                    if (connectionProfile != null) {
                        composer6.startReplaceGroup(1036791373)
                        val changed = composer6.changed(connectionProfile)
                        var remembered = composer6.rememberedValue()
                        if (changed || remembered === outerComposerValue) {
                            val profileState = dismissAction as MutableState<*>
                            remembered = ProfileActionLambda(connectionProfile, profileState, 0)
                            composer6.updateRememberedValue(remembered)
                        }
                        val profileAction = remembered as () -> Unit
                        composer6.endReplaceGroup()
                        composeCall(composer6, 0) { IconButton(
                            profileAction,
                            content = SessionSingletons.profileActionContent as @Composable () -> Unit,
                        ) }
                    }
                    // Closes the profile group opened at the top of this block, which happens even
                    // when no profile exists, and then closes the row.
                    composer6.endReplaceGroup()
                    composer6.endNode()
                }
                return unitValue
            }
        }
    }
}
