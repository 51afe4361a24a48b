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

import P.O6
import P.P6
import P.Q6
import P.h6
import P.u5
import android.content.Context
import androidx.compose.foundation.BorderModifierNodeElement
import androidx.compose.foundation.layout.FillElement
import androidx.compose.foundation.layout.LayoutWeightElement
import app.actions.ClipboardLambda
import app.icons.PreviewIcons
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
        toggledState: S.Z_2<*>,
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
        codeState: S.Z_2<*>,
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
     * Always returns Unit. p1 must be an S.r_2 and p2 a Number, or the casts at the top of every
     * branch throw ClassCastException. Any kind other than 0 to 5, negative values included, falls
     * to the agent session row, which expects that branch's own slot layout from the primary
     * constructor.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Read once and compared by identity against the value returned by composer.P() in the
        // caching blocks of kinds 4, 5 and the session row. A match means no lambda is stored yet,
        // so a new one is built and saved with k0.
        val outerComposerValue = S.m_2.a
        // Every modifier chain below starts from this one value, so padding, size, alignment and
        // weight are added by wrapping it rather than by changing a shared modifier.
        val defaultModifier = e0.n_2.b
        val unitValue = Unit
        // The five slots are given one set of local names here but hold different things per kind.
        // For kind 5, captured3 is a Context, captured1 an E0.x0_2 and captured2 a nullable
        // String. For the session row, captured3 is a WorkspaceState, captured1 a one-argument
        // callback, captured2 a nullable ConnectionProfile and captured4 an S.Z_2. A slot of the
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
                val composer0 = p1 as S.r_2
                // The same check opens every branch. The body is skipped only when the low two
                // bits of p2 equal 2 and composer0.E() returns true, and E() is not even called
                // unless the bits match. In that case composer0.U() is the only call and nothing
                // is emitted; any other bit pattern, such as 0 or 1, rebuilds the content.
                if (((p2 as Number).toInt() and 3) == 2 && composer0.E()) {
                    composer0.U()
                } else {
                    // Outer column with 12 of padding on every side, its children stacked with the
                    // y.m_2.c arrangement and e0.b_2.t alignment. The node setup that follows is
                    // repeated for the inner box and for the footer box.
                    val spacedModifier = androidx.compose.foundation.layout.a_2.k(defaultModifier, 12f)
                    val layoutPolicy = y.u_2.a(y.m_2.c, e0.b_2.t, composer0, 0)
                    val groupKey = composer0.P
                    val compositionLocals = composer0.m()
                    val modifier1 = e0.a_2.d(composer0, spacedModifier)
                    val updateBlock = D0.j.b
                    // Computed once and reused before each of the three nodes this branch opens.
                    // If composer0.a is not an S.e_2, S.d_2.N() runs and a NullPointerException
                    // ends the call before that node is opened.
                    val hasApplier = composer0.a is S.e_2<*>
                    if (!hasApplier) {
                        S.d_2.N()
                        throw NullPointerException()
                    }
                    // Opens a node that a later composer0.q(true) must close. This branch opens
                    // three nodes: the first q(true) closes the box, and the last two close the
                    // footer and then the column.
                    composer0.e0()
                    // composer0.O selects between composer0.l(updateBlock) and composer0.n0().
                    // Both paths are followed by the same measure-policy, locals and modifier
                    // writes.
                    if (composer0.O) {
                        composer0.l(updateBlock)
                    } else {
                        composer0.n0()
                    }
                    val setMeasurePolicy = D0.j.f
                    S.d_2.c0(setMeasurePolicy, composer0, layoutPolicy)
                    val setLocals = D0.j.e
                    S.d_2.c0(setLocals, composer0, compositionLocals)
                    val groupKeyUpdateBlock = D0.j.g
                    // r.a_2.j runs when composer0.O is set, or when composer0.P() no longer equals
                    // the key read from composer0.P before the node was opened.
                    if (composer0.O || composer0.P() != groupKey) {
                        r.a_2.j(
                            groupKey,
                            composer0,
                            groupKey,
                            groupKeyUpdateBlock
                        )
                    }
                    val setModifier = D0.j.d
                    S.d_2.c0(setModifier, composer0, modifier1)
                    // Preview area spans the full width (fraction 1.0) with a height of 210, and
                    // is then clipped to the captured0 shape.
                    val previewModifier = androidx.compose.foundation.layout.c_2.f(
                        androidx.compose.foundation.layout.c_2.d(defaultModifier, 1.0f),
                        210f
                    )
                    // captured0 must be an E.d_2. It is used both for clipping and for the border,
                    // so the clip and the outline always follow the same shape.
                    val outlineShape = accountState as E.d_2
                    val clippedModifier = i0.e_2.x(previewModifier, outlineShape)
                    val colorSchemeLocal = P.E0_2.a
                    // The border has width 1.5 and a color made by l0.t_2.b from the scheme's a
                    // color and 0.75f. Its two parts are read back and wrapped in
                    // BorderModifierNodeElement together with the same shape.
                    val borderStroke = i0.e_2.e(
                        l0.t_2.b((composer0.k(colorSchemeLocal) as P.C0_2).a, 0.75f),
                        1.5f
                    )
                    val borderWidth = borderStroke.a
                    val borderBrush = borderStroke.b
                    val borderedModifier = clippedModifier.j(
                        BorderModifierNodeElement(borderWidth, borderBrush, outlineShape)
                    )
                    // Box node for the preview. Children that set no alignment of their own use
                    // e0.b_2.h; both tiles below set their own.
                    val boxPolicy = y.q_2.e(e0.b_2.h, false)
                    val boxKey = composer0.P
                    val boxLocals = composer0.m()
                    val nestedModifier = e0.a_2.d(composer0, borderedModifier)
                    if (!hasApplier) {
                        S.d_2.N()
                        throw NullPointerException()
                    }
                    composer0.e0()
                    if (composer0.O) {
                        composer0.l(updateBlock)
                    } else {
                        composer0.n0()
                    }
                    S.d_2.c0(setMeasurePolicy, composer0, boxPolicy)
                    S.d_2.c0(setLocals, composer0, boxLocals)
                    if (composer0.O || composer0.P() != boxKey) {
                        r.a_2.j(boxKey, composer0, boxKey, groupKeyUpdateBlock)
                    }
                    S.d_2.c0(setModifier, composer0, nestedModifier)
                    val boxScope = androidx.compose.foundation.layout.b_2.a
                    // captured1 is invoked as a three-argument function with this fill element,
                    // the composer and 6, so the caller supplies the preview body. That body is
                    // emitted first, and the two tiles follow it inside the same box.
                    val fillElement: FillElement = androidx.compose.foundation.layout.c_2.c
                    (toggleOptionAction as (Any?, Any?, Any?) -> Any?).invoke(fillElement, composer0, 6)
                    val firstIcon = a.a_2.B()
                    val firstLabel = a.a_2.T(2131755714, composer0)
                    // Both tiles share tile size 34 and icon size 18. They differ in alignment
                    // (e0.b_2.n with padding 10, against e0.b_2.j with padding 8), in the fifth
                    // argument (0.55f against 0.45f), and in their click handlers (captured2, then
                    // captured3).
                    val tileSize = 34f
                    val iconSize = 18f
                    val firstAligned = boxScope.a(defaultModifier, e0.b_2.n)
                    val tilePadding = 10f
                    val firstModifier = androidx.compose.foundation.layout.a_2.k(firstAligned, tilePadding)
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
                    val secondLabel = a.a_2.T(2131755366, composer0)
                    val secondModifier = androidx.compose.foundation.layout.a_2.k(
                        boxScope.a(defaultModifier, e0.b_2.j),
                        8f
                    )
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
                    composer0.q(true)
                    y.e_2.b(composer0, androidx.compose.foundation.layout.c_2.f(defaultModifier, tilePadding))
                    // Footer box spans the full width and positions its single button with
                    // e0.b_2.l.
                    val footerModifier = androidx.compose.foundation.layout.c_2.d(defaultModifier, 1.0f)
                    val footerPolicy = y.q_2.e(e0.b_2.l, false)
                    val footerKey = composer0.P
                    val footerLocals = composer0.m()
                    val footerNodeModifier = e0.a_2.d(composer0, footerModifier)
                    if (!hasApplier) {
                        S.d_2.N()
                        throw NullPointerException()
                    }
                    composer0.e0()
                    if (composer0.O) {
                        composer0.l(updateBlock)
                    } else {
                        composer0.n0()
                    }
                    S.d_2.c0(setMeasurePolicy, composer0, footerPolicy)
                    S.d_2.c0(setLocals, composer0, footerLocals)
                    if (composer0.O || composer0.P() != footerKey) {
                        r.a_2.j(footerKey, composer0, footerKey, groupKeyUpdateBlock)
                    }
                    S.d_2.c0(setModifier, composer0, footerNodeModifier)
                    // The take-control button's modifier carries the string
                    // chat-preview-take-control. Its click handler is captured4, its content is
                    // ChatComposableSingletons.takeControlContent, its colors are H and q from the
                    // scheme, and its shape is E.e_2.a(100).
                    val takeControlModifier = androidx.compose.ui.platform.a_2.a(
                        defaultModifier,
                        "chat-preview-take-control"
                    )
                    val pillShape = E.e_2.a(100)
                    val containerColor = (composer0.k(colorSchemeLocal) as P.C0_2).H
                    val contentColor = (composer0.k(colorSchemeLocal) as P.C0_2).q
                    val takeControlContent = ChatComposableSingletons.takeControlContent
                    u5.c(
                        dismissAction as () -> Unit,
                        takeControlModifier,
                        false,
                        pillShape,
                        containerColor,
                        contentColor,
                        0.0f,
                        0.0f,
                        null,
                        null,
                        takeControlContent,
                        composer0,
                        48,
                        964
                    )
                    // Two closes: first the footer box, then the outer column opened at the start
                    // of this branch.
                    composer0.q(true)
                    composer0.q(true)
                }
                return unitValue
            }
            1 -> {
                val composer1 = p1 as S.r_2
                if (((p2 as Number).toInt() and 3) == 2 && composer1.E()) {
                    composer1.U()
                } else {
                    // Title, navigation and actions are each wrapped by a0.g_2.b with its own
                    // fixed integer key and passed as content slots to P.D_2.c. NavigationLambda
                    // receives captured2 as the click target, and TitleLambda and ActionsLambda
                    // both share the same preview state.
                    val previewState = accountState as ChatPreviewState
                    val titleContent = a0.g_2.b(-470208943, TitleLambda(previewState, 1), composer1)
                    val navigateBack = updateKeepAwakeAction as () -> Unit
                    val navigationContent = a0.g_2.b(616750607, NavigationLambda(16, navigateBack), composer1)
                    val toggledState = toggleOptionAction as S.Z_2<*>
                    val firstCallback = updateRuntimeAction as (Any?) -> Unit
                    val secondCallback = dismissAction as (Any?) -> Unit
                    val actionsContent = a0.g_2.b(
                        888522054,
                        ActionsLambda(toggledState, firstCallback, previewState, secondCallback),
                        composer1
                    )
                    val barHeight = O6.a
                    val colorSchemeLocal = P.E0_2.a
                    // Bar colors come from the scheme: the container uses n, and o fills the other
                    // three O6.c color arguments, so every foreground part shares o.
                    val containerColor = (composer1.k(colorSchemeLocal) as P.C0_2).n
                    val contentColor = (composer1.k(colorSchemeLocal) as P.C0_2).o
                    P.D_2.c(
                        titleContent,
                        null,
                        navigationContent,
                        actionsContent,
                        0.0f,
                        null,
                        O6.c(
                            containerColor,
                            (composer1.k(colorSchemeLocal) as P.C0_2).o,
                            contentColor,
                            (composer1.k(colorSchemeLocal) as P.C0_2).o,
                            composer1,
                            2
                        ),
                        composer1,
                        3462,
                        178
                    )
                }
                return unitValue
            }
            2 -> {
                val composer2 = p1 as S.r_2
                if (((p2 as Number).toInt() and 3) == 2 && composer2.E()) {
                    composer2.U()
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
                    composer2.a0(416563408)
                    if (detailedStatus != null) {
                        StatusCards.detailsCard(detailedStatus, composer2, 0)
                    }
                    composer2.q(false)
                    composer2.a0(416565681)
                    val notice = accountUiState.notice
                    if (notice != null) {
                        StatusCards.noticeCard(notice, composer2, 0)
                    }
                    composer2.q(false)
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
                        a0.g_2.b(-1394315176, ContentLambda(accountUiState, 13, headerAction), composer2),
                        composer2,
                        24576
                    )
                    composer2.a0(416605711)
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
                    composer2.q(false)
                    // A non-null errorMessage adds an element built by i0.a_2.l around TextLambda
                    // with selector 7. A null message adds nothing, and no keyed group is opened
                    // for it.
                    val errorMessage = accountUiState.errorMessage
                    if (errorMessage != null) {
                        i0.a_2.l(null, a0.g_2.b(932841490, TextLambda(errorMessage, 7), composer2), composer2, 48, 1)
                    }
                }
                return unitValue
            }
            3 -> {
                val composer3 = p1 as S.r_2
                if (((p2 as Number).toInt() and 3) == 2 && composer3.E()) {
                    composer3.U()
                } else {
                    // Three menu rows separated by dividers and followed by
                    // PanelHeader.actionButton. Only the third row shows a subtitle, taken from
                    // captured0, which may be null, and that row also passes 8 instead of 12 as
                    // its last argument.
                    ChatUi.menuRow(
                        MenuIcons.menuIcon(),
                        a.a_2.T(2131756109, composer3),
                        null,
                        null,
                        updateKeepAwakeAction as () -> Unit,
                        composer3,
                        0,
                        12
                    )
                    ChatUi.menuDivider(0, composer3)
                    ChatUi.menuRow(
                        a.a_2.E(),
                        a.a_2.T(2131755939, composer3),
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
                        a.a_2.T(2131756475, composer3),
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
                val composer4 = p1 as S.r_2
                if (((p2 as Number).toInt() and 3) == 2 && composer4.E()) {
                    composer4.U()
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
                        composer4.a0(729957743)
                        val codeState = dismissAction as S.Z_2<*>
                        // canSubmit is true only when W3.s_2.h1 returns false for the current code
                        // text and the dialog is not submitting. codeState.value must be a String,
                        // or the cast throws.
                        val canSubmit = !W3.s_2.h1(codeState.value as String) && !authDialogState.submitting
                        composer4.a0(-946280760)
                        val onSubmitCode = updateRuntimeAction as Function1<*, *>
                        // Unlike ||, or evaluates both composer4.f calls every time, so both
                        // inputs are checked on every pass.
                        val changed = composer4.f(onSubmitCode) or composer4.f(codeState)
                        var remembered = composer4.P()
                        // The submit lambda is rebuilt only when an input changed or nothing is
                        // stored yet. Otherwise the cached StateCallbackLambda is reused, so the
                        // button keeps the same action object across passes.
                        if (changed || remembered === outerComposerValue) {
                            remembered = StateCallbackLambda(onSubmitCode, codeState, 1)
                            composer4.k0(remembered)
                        }
                        val submitAction = remembered as () -> Unit
                        composer4.q(false)
                        P.R2_2.b(
                            submitAction,
                            null,
                            canSubmit,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            ProviderAuthSingletons.codeButtonContent,
                            composer4,
                            805306368,
                            506
                        )
                        composer4.q(false)
                    } else if (authorization != null) {
                        // A non-code authorization still opens and closes its own keyed group,
                        // which keeps this arm distinct from the empty arm at the end.
                        composer4.a0(-946274924)
                        composer4.q(false)
                    } else if (authDialogState.provider != null) {
                        composer4.a0(730330425)
                        val enabled: Boolean
                        // Without a selection the button is disabled. With one, an api method also
                        // needs W3.s_2.h1 to return false for apiKey. Any other type, or a null
                        // method (whose type reads as null, which is not api), only needs
                        // submitting to be false. Example: type api with an apiKey for which h1 is
                        // true stays disabled.
                        if (authDialogState.hasSelection()) {
                            val method: ProviderAuthMethod? = authDialogState.selectedMethod()
                            enabled = (method?.type != "api" || !W3.s_2.h1(authDialogState.apiKey)) &&
                                !authDialogState.submitting
                        } else {
                            enabled = false
                        }
                        val continueContent = ProviderAuthSingletons.continueButtonContent
                        // The continue button's click handler is captured2, which is the
                        // onContinue argument of the kind 4 constructor.
                        P.R2_2.b(
                            updateKeepAwakeAction as () -> Unit,
                            null,
                            enabled,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            continueContent,
                            composer4,
                            805306368,
                            506
                        )
                        composer4.q(false)
                    } else {
                        composer4.a0(730737362)
                        composer4.q(false)
                    }
                }
                return unitValue
            }
            5 -> {
                val composer5 = p1 as S.r_2
                if (((p2 as Number).toInt() and 3) == 2 && composer5.E()) {
                    composer5.U()
                } else {
                    // Column padded by AppSpacing.screenPadding, with children spaced by
                    // AppSpacing.sectionSpacing. It stacks the heading, the card, the progress row
                    // and the optional link button, in that order.
                    val paddedModifier = androidx.compose.foundation.layout.a_2.k(defaultModifier, AppSpacing.screenPadding)
                    val topArrangement = y.m_2.a
                    val columnPolicy = y.u_2.a(y.m_2.g(AppSpacing.sectionSpacing), e0.b_2.t, composer5, 6)
                    val columnKey = composer5.P
                    val columnLocals = composer5.m()
                    val columnModifier = e0.a_2.d(composer5, paddedModifier)
                    val updateBlock = D0.j.b
                    val hasApplier = composer5.a is S.e_2<*>
                    if (!hasApplier) {
                        S.d_2.N()
                        throw NullPointerException()
                    }
                    composer5.e0()
                    if (composer5.O) {
                        composer5.l(updateBlock)
                    } else {
                        composer5.n0()
                    }
                    val setMeasurePolicy = D0.j.f
                    S.d_2.c0(setMeasurePolicy, composer5, columnPolicy)
                    val setLocals = D0.j.e
                    S.d_2.c0(setLocals, composer5, columnLocals)
                    val groupKeyUpdateBlock = D0.j.g
                    if (composer5.O || composer5.P() != columnKey) {
                        r.a_2.j(columnKey, composer5, columnKey, groupKeyUpdateBlock)
                    }
                    val setModifier = D0.j.d
                    S.d_2.c0(setModifier, composer5, columnModifier)
                    val heading = a.a_2.T(2131755671, composer5)
                    val typographyLocal = Q6.a
                    h6.b(
                        heading, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        (composer5.k(typographyLocal) as P6).k, composer5, 0, 0, 65534
                    )
                    val cardModifier = androidx.compose.foundation.layout.c_2.d(defaultModifier, 1.0f)
                    val cardShape = AppShapes.cardShape
                    val colorSchemeLocal = P.E0_2.a
                    val cardColor = (composer5.k(colorSchemeLocal) as P.C0_2).p
                    // The card content is a ClipboardLambda with selector 13 built from captured1,
                    // captured2 and captured3. The casts here make captured3 a Context and
                    // captured2 a nullable String.
                    val context = updateRuntimeAction as Context
                    val clipboard = toggleOptionAction as E0.x0_2
                    val copiedText = updateKeepAwakeAction as String?
                    u5.a(
                        cardModifier,
                        cardShape,
                        cardColor,
                        0L,
                        0.0f,
                        0.0f,
                        null,
                        a0.g_2.b(-1898023447, ClipboardLambda(clipboard, copiedText, context, 13), composer5),
                        composer5,
                        12582966,
                        120
                    )
                    val centerVertically = e0.b_2.r
                    // Row with 10 between children and vertically centered: first a P.d4_2 element
                    // sized 16, then the progress label in the scheme's s color and the
                    // typography's l style.
                    val rowPolicy = y.g0_2.b(y.m_2.g(10f), centerVertically, composer5, 54)
                    val rowKey = composer5.P
                    val rowLocals = composer5.m()
                    val rowModifier = e0.a_2.d(composer5, defaultModifier)
                    if (!hasApplier) {
                        S.d_2.N()
                        throw NullPointerException()
                    }
                    composer5.e0()
                    if (composer5.O) {
                        composer5.l(updateBlock)
                    } else {
                        composer5.n0()
                    }
                    S.d_2.c0(setMeasurePolicy, composer5, rowPolicy)
                    S.d_2.c0(setLocals, composer5, rowLocals)
                    if (composer5.O || composer5.P() != rowKey) {
                        r.a_2.j(rowKey, composer5, rowKey, groupKeyUpdateBlock)
                    }
                    S.d_2.c0(setModifier, composer5, rowModifier)
                    P.d4_2.a(
                        androidx.compose.foundation.layout.c_2.n(defaultModifier, 16f),
                        0L,
                        2f,
                        0L,
                        0,
                        composer5,
                        390,
                        26
                    )
                    val progressLabel = a.a_2.T(2131755696, composer5)
                    val bodyStyle = (composer5.k(typographyLocal) as P6).l
                    h6.b(
                        progressLabel, null, (composer5.k(colorSchemeLocal) as P.C0_2).s, 0L, null, null, null, 0L,
                        null, null, 0L, 0, false, 0, 0, null, bodyStyle, composer5, 0, 0, 65530
                    )
                    // Closes the row. The link group that follows opens inside the column, which
                    // stays open until the final q(true).
                    composer5.q(true)
                    composer5.a0(1193224955)
                    // With no link, only the outer keyed group is opened and closed. With a link,
                    // a full-width button is added whose action is a cached CallbackLambda built
                    // from the link and captured4.
                    val link = accountState as String?
                    if (link != null) {
                        composer5.a0(-67355042)
                        val onLink = dismissAction as Function1<*, *>
                        // The cached action is rebuilt when the callback or the link text changes,
                        // or when nothing is stored yet.
                        val changed = composer5.f(onLink) or composer5.f(link)
                        var remembered = composer5.P()
                        if (changed || remembered === outerComposerValue) {
                            remembered = CallbackLambda(2, link, onLink)
                            composer5.k0(remembered)
                        }
                        val linkAction = remembered as () -> Unit
                        composer5.q(false)
                        P.R2_2.b(
                            linkAction,
                            androidx.compose.foundation.layout.c_2.d(defaultModifier, 1.0f),
                            false,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            SettingsSingletons.linkButtonContent,
                            composer5,
                            805306416,
                            508
                        )
                    }
                    composer5.q(false)
                    composer5.q(true)
                }
                return unitValue
            }
            else -> {
                val composer6 = p1 as S.r_2
                if (((p2 as Number).toInt() and 3) == 2 && composer6.E()) {
                    composer6.U()
                } else {
                    // Session row, full width with 12 between children and vertically centered. It
                    // holds the agent icon, a weighted text column, then either a busy indicator
                    // or a remote action, and finally an optional profile action.
                    val filledModifier = androidx.compose.foundation.layout.c_2.d(defaultModifier, 1.0f)
                    val centerVertically = e0.b_2.r
                    val rowPolicy = y.g0_2.b(y.m_2.g(12f), centerVertically, composer6, 54)
                    val rowKey = composer6.P
                    val rowLocals = composer6.m()
                    val rowModifier = e0.a_2.d(composer6, filledModifier)
                    val updateBlock = D0.j.b
                    val hasApplier = composer6.a is S.e_2<*>
                    if (!hasApplier) {
                        S.d_2.N()
                        throw NullPointerException()
                    }
                    composer6.e0()
                    if (composer6.O) {
                        composer6.l(updateBlock)
                    } else {
                        composer6.n0()
                    }
                    val setMeasurePolicy = D0.j.f
                    S.d_2.c0(setMeasurePolicy, composer6, rowPolicy)
                    val setLocals = D0.j.e
                    S.d_2.c0(setLocals, composer6, rowLocals)
                    val groupKeyUpdateBlock = D0.j.g
                    if (composer6.O || composer6.P() != rowKey) {
                        r.a_2.j(rowKey, composer6, rowKey, groupKeyUpdateBlock)
                    }
                    val setModifier = D0.j.d
                    S.d_2.c0(setModifier, composer6, rowModifier)
                    val session = accountState as AgentEntry
                    // The icon follows session.kind through ChatUi.agentIcon and is tinted with
                    // the scheme's a color.
                    val iconPainter = R4.c_2.B(ChatUi.agentIcon(session.kind), composer6)
                    val iconDescription = a.a_2.T(2131755304, composer6)
                    val colorSchemeLocal = P.E0_2.a
                    P.F2_2.a(
                        iconPainter,
                        iconDescription,
                        null,
                        (composer6.k(colorSchemeLocal) as P.C0_2).a,
                        composer6,
                        0,
                        4
                    )
                    // With the constant 1.0f this check cannot fail, and coerceAtMost leaves the
                    // value at 1.0f. The text column therefore takes the row's remaining width
                    // through LayoutWeightElement with fill set to true.
                    if (!(1.0f > 0.0)) {
                        val message = S.n_2.m("invalid weight ", 1.0f, "; must be greater than zero").toString()
                        throw IllegalArgumentException(message)
                    }
                    val weight = 1.0f.coerceAtMost(Float.MAX_VALUE)
                    val weighted = LayoutWeightElement(weight, true)
                    val columnPolicy = y.u_2.a(y.m_2.c, e0.b_2.t, composer6, 0)
                    val columnKey = composer6.P
                    val columnLocals = composer6.m()
                    val columnModifier = e0.a_2.d(composer6, weighted)
                    if (!hasApplier) {
                        S.d_2.N()
                        throw NullPointerException()
                    }
                    composer6.e0()
                    if (composer6.O) {
                        composer6.l(updateBlock)
                    } else {
                        composer6.n0()
                    }
                    S.d_2.c0(setMeasurePolicy, composer6, columnPolicy)
                    S.d_2.c0(setLocals, composer6, columnLocals)
                    if (composer6.O || composer6.P() != columnKey) {
                        r.a_2.j(columnKey, composer6, columnKey, groupKeyUpdateBlock)
                    }
                    S.d_2.c0(setModifier, composer6, columnModifier)
                    composer6.a0(846503237)
                    val agentKind = session.kind
                    val title: String
                    // A null kind shows session.title; otherwise the title is a formatted string
                    // containing the kind's label resource. The q(false) comes before the
                    // assignment in one arm and after it in the other, but both close the group
                    // opened just above.
                    if (agentKind == null) {
                        composer6.q(false)
                        title = session.title
                    } else {
                        title = a.a_2.U(
                            2131755829,
                            arrayOf<Any?>(a.a_2.T(agentKind.labelRes, composer6)),
                            composer6
                        )
                        composer6.q(false)
                    }
                    h6.b(
                        title, null, 0L, 0L, null, R0.z_2.n, null, 0L, null, null, 0L, 0, false, 0, 0, null, null,
                        composer6, 196608, 0, 131038
                    )
                    // workspaceStatus and the profile's baseUrl are needed only by the
                    // location-based detail text below. A null profile makes baseUrlDisplay null,
                    // and every format call that uses it substitutes an empty string.
                    val workspaceStatus = (updateRuntimeAction as WorkspaceState).status
                    val connectionProfile = updateKeepAwakeAction as ConnectionProfile?
                    val baseUrlDisplay = connectionProfile?.baseUrl
                    composer6.a0(-1579738408)
                    val claudeCode = AgentKind.CLAUDE_CODE
                    val location = session.location
                    val runtime = session.runtime
                    val detailText: String
                    // For each of the three specific agent kinds checked here, the detail line
                    // comes from ChatUi.runtimeLabel applied to the runtime with that kind's own
                    // pair of resource ids, and two of the kinds share the second id. A null or
                    // any other kind falls through to the location switch.
                    if (agentKind == claudeCode) {
                        composer6.a0(2132528748)
                        detailText = ChatUi.runtimeLabel(runtime, 2131755443, 2131755460, composer6)
                        composer6.q(false)
                    } else if (agentKind == AgentKind.CODEX) {
                        composer6.a0(2132692428)
                        detailText = ChatUi.runtimeLabel(runtime, 2131755491, 2131756219, composer6)
                        composer6.q(false)
                    } else if (agentKind == AgentKind.ANTIGRAVITY) {
                        composer6.a0(2132873592)
                        detailText = ChatUi.runtimeLabel(runtime, 2131755146, 2131756219, composer6)
                        composer6.q(false)
                    } else {
                        composer6.a0(2133411008)
                        // Ordinal 0 reads the workspace status and ordinal 1 reads the session
                        // runtime. Any other ordinal throws the value returned by B.u0_2.b.
                        val ordinal = location.ordinal
                        if (ordinal != 0) {
                            if (ordinal != 1) {
                                throw B.u0_2.b(207367346, composer6, false)
                            }
                            composer6.a0(2133450006)
                            // Runtime cases: ready formats its name together with the base URL;
                            // starting formats only the base URL; failed uses ChatUi.errorText; a
                            // message shows its text as is; stopped shows the bare base URL or an
                            // empty string. Any other runtime throws, so each new runtime type
                            // needs its own arm here.
                            if (runtime is RuntimeReady) {
                                composer6.a0(207370737)
                                val runtimeName = runtime.name
                                detailText = a.a_2.U(
                                    2131755515,
                                    arrayOf<Any?>(runtimeName, baseUrlDisplay ?: ""),
                                    composer6
                                )
                                composer6.q(false)
                            } else if (runtime == RuntimeStarting) {
                                // RuntimeStarting and RuntimeStopped are compared with == as
                                // single values, while the other runtime cases are matched by type
                                // with is.
                                composer6.a0(207374936)
                                detailText = a.a_2.U(2131755518, arrayOf<Any?>(baseUrlDisplay ?: ""), composer6)
                                composer6.q(false)
                            } else if (runtime is RuntimeFailed) {
                                composer6.a0(207378310)
                                detailText = ChatUi.errorText(runtime.error, composer6)
                                composer6.q(false)
                            } else if (runtime is RuntimeMessage) {
                                composer6.a0(207381667)
                                composer6.q(false)
                                detailText = runtime.message
                            } else {
                                if (runtime != RuntimeStopped) {
                                    throw B.u0_2.b(207368300, composer6, false)
                                }
                                composer6.a0(207383782)
                                composer6.q(false)
                                detailText = baseUrlDisplay ?: ""
                            }
                            composer6.q(false)
                        } else {
                            composer6.a0(2134042850)
                            // Workspace cases: offline comes from one S.n_2.l call with no a0/q
                            // pair written here; pending shows its detail; detailed passes name,
                            // version and latest version as three format arguments; linked and
                            // online share one format resource with the name; failed uses
                            // ChatUi.errorText; waiting uses its own format. Any other status
                            // throws.
                            if (workspaceStatus == StatusOffline) {
                                detailText = S.n_2.l(composer6, 207388722, 2131756219, composer6, false)
                            } else if (workspaceStatus is StatusPending) {
                                composer6.a0(207392252)
                                detailText = a.a_2.U(2131756358, arrayOf<Any?>(workspaceStatus.detail), composer6)
                                composer6.q(false)
                            } else if (workspaceStatus is StatusActive) {
                                composer6.a0(207396036)
                                detailText = a.a_2.U(2131756431, arrayOf<Any?>(workspaceStatus.name), composer6)
                                composer6.q(false)
                            } else if (workspaceStatus is StatusDetailed) {
                                composer6.a0(207401020)
                                val formatArgs = arrayOfNulls<Any>(3)
                                formatArgs[0] = workspaceStatus.name
                                formatArgs[1] = workspaceStatus.version
                                formatArgs[2] = workspaceStatus.latestVersion
                                detailText = a.a_2.U(2131756560, formatArgs, composer6)
                                composer6.q(false)
                            } else if (workspaceStatus is StatusLinked) {
                                composer6.a0(207410725)
                                detailText = a.a_2.U(2131756010, arrayOf<Any?>(workspaceStatus.name), composer6)
                                composer6.q(false)
                            } else if (workspaceStatus is StatusOnline) {
                                composer6.a0(207414693)
                                detailText = a.a_2.U(2131756010, arrayOf<Any?>(workspaceStatus.name), composer6)
                                composer6.q(false)
                            } else if (workspaceStatus is StatusFailed) {
                                composer6.a0(207418660)
                                detailText = ChatUi.errorText(workspaceStatus.error, composer6)
                                composer6.q(false)
                            } else {
                                if (workspaceStatus !is StatusWaiting) {
                                    throw B.u0_2.b(207387424, composer6, false)
                                }
                                composer6.a0(207421878)
                                detailText = a.a_2.U(2131756550, arrayOf<Any?>(workspaceStatus.name), composer6)
                                composer6.q(false)
                            }
                            composer6.q(false)
                        }
                        composer6.q(false)
                    }
                    // Closes the group opened before the detail switch. Every arm above opened and
                    // closed its own nested pair, so the counts match on every path.
                    composer6.q(false)
                    val detailStyle = (composer6.k(Q6.a) as P6).l
                    // The detail text uses the scheme's s color and the typography's l style, the
                    // same pair used for the progress label in kind 5.
                    h6.b(
                        detailText, null, (composer6.k(colorSchemeLocal) as P.C0_2).s, 0L, null, null, null, 0L,
                        null, null, 0L, 0, false, 0, 0, null, detailStyle, composer6, 0, 0, 65530
                    )
                    // Closes the text column, so the trailing controls that follow are children of
                    // the row.
                    composer6.q(true)
                    // A busy session shows only the i0.a_2.m element with a fixed label and true.
                    // A remote session that is not busy shows the session action button, and any
                    // other session emits an empty keyed group.
                    if (session.busy) {
                        composer6.a0(2075348914)
                        i0.a_2.m(a.a_2.T(2131755730, composer6), true, null, composer6, 48)
                        composer6.q(false)
                    } else if (location == SessionLocation.REMOTE) {
                        composer6.a0(2075513524)
                        composer6.a0(1036784886)
                        val onSessionAction = toggleOptionAction as Function1<*, *>
                        // The session is checked with composer6.h rather than f, and both checks
                        // always run because or does not short-circuit. A change in either input,
                        // or an empty slot, rebuilds the SessionActionLambda around captured1 and
                        // the session.
                        val changed = composer6.f(onSessionAction) or composer6.h(session)
                        var remembered = composer6.P()
                        if (changed || remembered === outerComposerValue) {
                            remembered = SessionActionLambda(onSessionAction, session, 1)
                            composer6.k0(remembered)
                        }
                        val sessionAction = remembered as () -> Unit
                        composer6.q(false)
                        P.R2_2.m(
                            sessionAction,
                            null,
                            false,
                            null,
                            null,
                            null,
                            null,
                            null,
                            null,
                            SessionSingletons.remoteActionContent,
                            composer6,
                            805306368,
                            510
                        )
                        composer6.q(false)
                    } else {
                        composer6.a0(2075657674)
                        composer6.q(false)
                    }
                    composer6.a0(1036789135)
                    // The profile action appears only when captured2 is non-null. Its cached
                    // ProfileActionLambda pairs the profile with the captured4 state and is
                    // rebuilt only when composer6.f reports that the profile changed or when
                    // nothing is stored yet.
                    if (connectionProfile != null) {
                        composer6.a0(1036791373)
                        val changed = composer6.f(connectionProfile)
                        var remembered = composer6.P()
                        if (changed || remembered === outerComposerValue) {
                            val profileState = dismissAction as S.Z_2<*>
                            remembered = ProfileActionLambda(connectionProfile, profileState, 0)
                            composer6.k0(remembered)
                        }
                        val profileAction = remembered as () -> Unit
                        composer6.q(false)
                        P.R2_2.i(
                            profileAction,
                            null,
                            false,
                            null,
                            null,
                            SessionSingletons.profileActionContent,
                            composer6,
                            196608,
                            30
                        )
                    }
                    // Closes the profile group opened at the top of this block, which happens even
                    // when no profile exists, and then closes the row.
                    composer6.q(false)
                    composer6.q(true)
                }
                return unitValue
            }
        }
    }
}
