/*
 * Draws one of five Compose layouts, chosen by kind, each time it is invoked with a composer and a
 * changed-flags number. Kind 0 is an onboarding welcome screen, 1 a session card, 2 a block of
 * settings rows, 3 a file-change row with an expandable patch, and any other kind a folder picker.
 * The constructors only store six untyped slots, and each branch casts payload, state, callback
 * and extra to the types it needs, so the caller must pair kind with matching values or a
 * ClassCastException is thrown at draw time. Every branch first tests the changed flags together
 * with composer.E(), then either calls composer.U() alone or builds its containers with one
 * repeated sequence. Lambdas handed to buttons and lists are kept through composer.P() and
 * composer.k0(), and are rebuilt only when their inputs are flagged.
 */
package app.actions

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
import branching.WhenOutlines
import com.dalvaro.andcode.core.api.OpenCodeFileChange
import synthetic.Outlines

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
     * switch callback in 2, and the S.Z_2 holder in 3 and in the folder picker.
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
     * Takes extra as the S.Z_2 that branch 3 and the folder picker cast it to. callback accepts
     * any Function, so the one-argument change callback of branch 3 fits.
     */
    constructor(
        enabled: Boolean,
        payload: Any,
        state: Any,
        callback: Function<*>,
        extra: S.Z_2,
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
     * composerValue must be an S.r_2 and changedValue a Number, because every branch casts both
     * before anything else. Only the low two bits of changedValue are ever examined.
     */
    override fun invoke(
        composerValue: Any?,
        changedValue: Any?,
    ) {
        // The marker compared with composer.P(). A remembered lambda is built for the first time
        // when the stored value is this marker.
        val empty = S.m_2.a
        val flag = this.enabled
        // The starting value that every c_2 and a_2 helper below extends. It is also the modifier
        // of containers that need nothing more.
        val base = e0.n_2.b
        when (this.kind) {
            0 -> {
                val composer = composerValue as S.r_2
                // Only when the low two bits equal 2 and composer.E() is true does the branch call
                // composer.U() and draw nothing. For example, changedValue 6 (binary 110) gives 2
                // and may skip, while 7 gives 3 and always draws.
                if (((changedValue as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.U()
                } else {
                    // The base value goes through three nested y.e_2 calls and then verticalScroll
                    // with a remembered scroll state. The padding follows, so the padding scrolls
                    // with the content.
                    val scrolled =
                        SettingsComponents.verticalScroll(
                            y.e_2.h(y.e_2.j(y.e_2.k(androidx.compose.foundation.layout.c_2.c))),
                            SettingsComponents.rememberScrollState(composer),
                        )
                    // The same 24 serves as the padding of the column and the height of the spacer
                    // above the app image.
                    val spacing = 24f
                    val padded = androidx.compose.foundation.layout.a_2.k(scrolled, spacing)
                    val measurePolicy = y.u_2.a(y.m_2.g(20f), e0.b_2.t, composer, 6)
                    // The container sequence used for every container here: read composer.P and
                    // composer.m() first, then call composer.e0(), then composer.l(factory) when
                    // composer.O is set or composer.n0() otherwise, then hand policy, locals and
                    // modifier to S.d_2.c0 in that order.
                    val keyHash = composer.P
                    val locals = composer.m()
                    val materialized = e0.a_2.d(composer, padded)
                    val factory = D0.j.b
                    // S.d_2.N() runs whenever composer.a is not an S.e_2, before the container is
                    // started.
                    if (composer.a !is S.e_2<*>) {
                        S.d_2.N()
                    }
                    composer.e0()
                    if (composer.O) {
                        composer.l(factory)
                    } else {
                        composer.n0()
                    }
                    S.d_2.c0(D0.j.f, composer, measurePolicy)
                    S.d_2.c0(D0.j.e, composer, locals)
                    val setKeyHash = D0.j.g
                    // The key hash is written only when composer.O is set or the value returned by
                    // composer.P() no longer equals the one read before the container started.
                    if (composer.O || composer.P() != keyHash) {
                        Outlines.updateKeyHash(keyHash, composer, keyHash, setKeyHash)
                    }
                    S.d_2.c0(D0.j.d, composer, materialized)
                    y.e_2.b(composer, androidx.compose.foundation.layout.c_2.f(base, spacing))
                    ImageComponents.image(
                        R4.c_2.B(R.drawable.ic_app, composer),
                        null,
                        androidx.compose.foundation.layout.c_2.n(base, 56f),
                        null,
                        null,
                        0.0f,
                        null,
                        composer,
                        432,
                        120,
                    )
                    // Title and body both take their style from the typography at P.Q6.a: the
                    // title uses its e style plus weight R0.z_2.o, the body its j style and the s
                    // colour of P.E0_2.a.
                    val title = a.a_2.T(R.string.onboarding_welcome_title, composer)
                    val typographyLocal = P.Q6.a
                    val titleStyle = (composer.k(typographyLocal) as P.P6).e
                    P.h6.b(
                        title, null, 0L, 0L, null, R0.z_2.o, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        titleStyle, composer, 196608, 0, 65502,
                    )
                    val body = a.a_2.T(R.string.onboarding_welcome_body, composer)
                    val bodyStyle = (composer.k(typographyLocal) as P.P6).j
                    P.h6.b(
                        body, null, (composer.k(P.E0_2.a) as P.C0_2).s, 0L, null, null, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, bodyStyle, composer, 0, 0, 65530,
                    )
                    // The first option row receives flag as its second argument. The connection
                    // row below receives flag as its third.
                    SetupComponents.optionRow(
                        a.a_2.T(R.string.onboarding_start, composer),
                        flag,
                        true,
                        composer,
                        384,
                    )
                    composer.a0(1364593602)
                    // While flag is false, the status of the onboarding connection is drawn under
                    // the first row from the current LoadState in extra, for example a
                    // ConnectedState carrying a name.
                    if (!flag) {
                        val value = (this.extra as S.V0_2).value as LoadState
                        SetupComponents.connectionStatus(this.payload as OnboardingConnection, value, composer, 0)
                    }
                    composer.q(false)
                    val nextLabel = a.a_2.T(R.string.onboarding_next_connection, composer)
                    // The second argument of the connection row is true only for a RemoteMode, so
                    // any other ConnectionMode passes false.
                    val mode = this.state as ConnectionMode
                    SetupComponents.optionRow(nextLabel, mode is RemoteMode, flag, composer, 0)
                    composer.a0(1364599304)
                    // The mode picker appears only while flag is true, so it and the status view
                    // above never show together.
                    if (flag) {
                        SetupComponents.modePicker(mode, this.callback as Function0<*>, composer, 0)
                    }
                    composer.q(false)
                    // Pairs with the column container, after the two a0 calls have each had their
                    // q(false).
                    composer.q(true)
                }
                return
            }
            1 -> {
                val composer = composerValue as S.r_2
                if (((changedValue as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.U()
                } else {
                    // Session card: a column padded by 16 with a gap of 8 between children. The
                    // same gap is reused by the button row.
                    val padded = androidx.compose.foundation.layout.a_2.k(base, 16f)
                    val gap = 8f
                    val columnPolicy = y.u_2.a(y.m_2.g(gap), e0.b_2.t, composer, 6)
                    val keyHash = composer.P
                    val locals = composer.m()
                    val materialized = e0.a_2.d(composer, padded)
                    val factory = D0.j.b
                    // Computed once and reused for all three containers of the card.
                    val validApplier = composer.a is S.e_2<*>
                    if (!validApplier) {
                        S.d_2.N()
                    }
                    composer.e0()
                    if (composer.O) {
                        composer.l(factory)
                    } else {
                        composer.n0()
                    }
                    val setMeasurePolicy = D0.j.f
                    S.d_2.c0(setMeasurePolicy, composer, columnPolicy)
                    val setLocals = D0.j.e
                    S.d_2.c0(setLocals, composer, locals)
                    val setKeyHash = D0.j.g
                    if (composer.O || composer.P() != keyHash) {
                        Outlines.updateKeyHash(keyHash, composer, keyHash, setKeyHash)
                    }
                    val setModifier = D0.j.d
                    S.d_2.c0(setModifier, composer, materialized)
                    // The title row receives 1.0 through c_2.d. The title text gets
                    // rowScope.a(1.0f, true), so the badge, when drawn, follows it in the same
                    // row.
                    val titleRowModifier = androidx.compose.foundation.layout.c_2.d(base, 1.0f)
                    val titleRowPolicy = y.g0_2.b(y.m_2.a, e0.b_2.r, composer, 48)
                    val titleRowKeyHash = composer.P
                    val titleRowLocals = composer.m()
                    val titleRowMaterialized = e0.a_2.d(composer, titleRowModifier)
                    if (!validApplier) {
                        S.d_2.N()
                    }
                    composer.e0()
                    if (composer.O) {
                        composer.l(factory)
                    } else {
                        composer.n0()
                    }
                    S.d_2.c0(setMeasurePolicy, composer, titleRowPolicy)
                    S.d_2.c0(setLocals, composer, titleRowLocals)
                    if (composer.O || composer.P() != titleRowKeyHash) {
                        Outlines.updateKeyHash(titleRowKeyHash, composer, titleRowKeyHash, setKeyHash)
                    }
                    S.d_2.c0(setModifier, composer, titleRowMaterialized)
                    val rowScope = y.j0_2.a
                    val typographyLocal = P.Q6.a
                    val titleStyle = (composer.k(typographyLocal) as P.P6).i
                    val titleWeight = R0.z_2.m
                    val titleModifier = rowScope.a(1.0f, true)
                    P.h6.b(
                        this.state as String, titleModifier, 0L, 0L, null, titleWeight, null, 0L, null, null, 0L,
                        0, false, 0, 0, null, titleStyle, composer, 196608, 0, 65500,
                    )
                    composer.a0(1484505800)
                    // With flag true, SessionCardContent.badge is drawn inside P.u5.a after the
                    // title, coloured from the a slot of P.E0_2.a.
                    if (flag) {
                        val shape = E.e_2.a(100)
                        val colorsLocal = P.E0_2.a
                        P.u5.a(
                            null,
                            shape,
                            l0.t_2.b((composer.k(colorsLocal) as P.C0_2).a, 0.14f),
                            (composer.k(colorsLocal) as P.C0_2).a,
                            0.0f,
                            0.0f,
                            null,
                            SessionCardContent.badge,
                            composer,
                            12582912,
                            113,
                        )
                    }
                    composer.q(false)
                    // Pairs with the title row, so the subtitle that follows is placed in the
                    // outer column.
                    composer.q(true)
                    val subtitleStyle = (composer.k(typographyLocal) as P.P6).o
                    val subtitleColor = (composer.k(P.E0_2.a) as P.C0_2).s
                    P.h6.b(
                        this.payload as String, null, subtitleColor, 0L, null, null, null, 0L, null, null, 0L, 0,
                        false, 0, 0, null, subtitleStyle, composer, 0, 0, 65530,
                    )
                    val onClick = this.callback as Function0<*>
                    // With flag true, two buttons share a row: the primary one runs callback and
                    // takes rowScope.a(1.0f, true), and the secondary one runs extra. Without
                    // flag, one button runs callback, and extra is never cast, so it may then hold
                    // any value.
                    if (flag) {
                        composer.a0(-274327478)
                        val buttonRowPolicy = y.g0_2.b(y.m_2.g(gap), e0.b_2.q, composer, 6)
                        val buttonRowKeyHash = composer.P
                        val buttonRowLocals = composer.m()
                        val buttonRowMaterialized = e0.a_2.d(composer, base)
                        if (!validApplier) {
                            S.d_2.N()
                        }
                        composer.e0()
                        if (composer.O) {
                            composer.l(factory)
                        } else {
                            composer.n0()
                        }
                        S.d_2.c0(setMeasurePolicy, composer, buttonRowPolicy)
                        S.d_2.c0(setLocals, composer, buttonRowLocals)
                        if (composer.O || composer.P() != buttonRowKeyHash) {
                            Outlines.updateKeyHash(buttonRowKeyHash, composer, buttonRowKeyHash, setKeyHash)
                        }
                        S.d_2.c0(setModifier, composer, buttonRowMaterialized)
                        P.R2_2.k(
                            onClick, rowScope.a(1.0f, true), false, null, null, null, null, null, null,
                            SessionCardContent.primaryAction, composer, 805306368, 508,
                        )
                        val secondaryContent = SessionCardContent.secondaryAction
                        P.R2_2.m(
                            this.extra as Function0<*>, null, false, null, null, null, null, null, null,
                            secondaryContent, composer, 805306368, 510,
                        )
                        // q(true) pairs with the button row and q(false) with the a0 call made for
                        // the flag case.
                        composer.q(true)
                        composer.q(false)
                    } else {
                        composer.a0(-273878350)
                        // The single button receives c_2.d(base, 1.0f), the same call used for the
                        // title row.
                        P.R2_2.k(
                            onClick, androidx.compose.foundation.layout.c_2.d(base, 1.0f), false, null, null, null,
                            null, null, null, SessionCardContent.singleAction, composer, 805306416, 508,
                        )
                        composer.q(false)
                    }
                    composer.q(true)
                }
                return
            }
            2 -> {
                val composer = composerValue as S.r_2
                // The same skip test, inverted. The rows are drawn and the branch returns, unless
                // the low two bits are 2 and composer.E() is true, in which case only composer.U()
                // runs.
                if (((changedValue as Number).toInt() and 3) != 2 || !composer.E()) {
                    val icon = B3.p_2.F0()
                    val title = a.a_2.T(R.string.settings_model, composer)
                    val provider = this.payload as ConnectedProvider
                    // The row names the model whose id equals provider.selected. With no match,
                    // for example an id absent from models, modelName stays null and the
                    // settings_model_automatic text is shown instead.
                    val selectedModel = provider.models.firstOrNull { it.id == provider.selected }
                    composer.a0(804816506)
                    val modelName =
                        if (selectedModel == null) {
                            null
                        } else {
                            ModelLabels.displayName(selectedModel, composer)
                        }
                    composer.q(false)
                    composer.a0(804813477)
                    val description = modelName ?: a.a_2.T(R.string.settings_model_automatic, composer)
                    composer.q(false)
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
                    val switchTitle = a.a_2.T(R.string.settings_appearance, composer)
                    val switchSubtitle = a.a_2.T(R.string.settings_appearance_dark, composer)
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
                composer.U()
                return
            }
            3 -> {
                val composer = composerValue as S.r_2
                if (((changedValue as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.U()
                } else {
                    // File-change row: a full-width row with 10 between the icon and the text
                    // column. The action buttons and patch view are emitted after this row ends,
                    // so they follow it in the caller's layout.
                    val rowModifier = androidx.compose.foundation.layout.c_2.d(base, 1.0f)
                    val rowPolicy = y.g0_2.b(y.m_2.g(10f), e0.b_2.r, composer, 54)
                    val keyHash = composer.P
                    val locals = composer.m()
                    val materialized = e0.a_2.d(composer, rowModifier)
                    val factory = D0.j.b
                    val validApplier = composer.a is S.e_2<*>
                    if (!validApplier) {
                        S.d_2.N()
                    }
                    composer.e0()
                    if (composer.O) {
                        composer.l(factory)
                    } else {
                        composer.n0()
                    }
                    val setMeasurePolicy = D0.j.f
                    S.d_2.c0(setMeasurePolicy, composer, rowPolicy)
                    val setLocals = D0.j.e
                    S.d_2.c0(setLocals, composer, locals)
                    val setKeyHash = D0.j.g
                    if (composer.O || composer.P() != keyHash) {
                        Outlines.updateKeyHash(keyHash, composer, keyHash, setKeyHash)
                    }
                    val setModifier = D0.j.d
                    S.d_2.c0(setModifier, composer, materialized)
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
                    val columnPolicy = y.u_2.a(y.m_2.c, e0.b_2.t, composer, 0)
                    val columnKeyHash = composer.P
                    val columnLocals = composer.m()
                    val columnMaterialized = e0.a_2.d(composer, weightElement)
                    if (!validApplier) {
                        S.d_2.N()
                    }
                    composer.e0()
                    if (composer.O) {
                        composer.l(factory)
                    } else {
                        composer.n0()
                    }
                    S.d_2.c0(setMeasurePolicy, composer, columnPolicy)
                    S.d_2.c0(setLocals, composer, columnLocals)
                    if (composer.O || composer.P() != columnKeyHash) {
                        Outlines.updateKeyHash(columnKeyHash, composer, columnKeyHash, setKeyHash)
                    }
                    S.d_2.c0(setModifier, composer, columnMaterialized)
                    P.h6.b(
                        change.displayPath, null, 0L, 0L, null, R0.z_2.n, null, 0L, null, null, 0L, 2, false, 2,
                        0, null, null, composer, 196608, 3120, 120798,
                    )
                    // additions and deletions are converted to Int and passed as the two format
                    // arguments of agent_file_change_summary.
                    val counts =
                        a.a_2.U(
                            R.string.agent_file_change_summary,
                            arrayOf<Any?>(change.additions.toInt(), change.deletions.toInt()),
                            composer,
                        )
                    // A null status becomes "", and blank parts are dropped before joining with a
                    // spaced middle dot. So with counts C and status modified the result is C ·
                    // modified, and with a null status it is C alone, with no trailing separator.
                    val status = change.status
                    // Joins the non-blank parts of "counts" and "status".
                    val summary =
                        listOf(counts, status ?: "")
                            .filter { !it.isBlank() }
                            .joinToString("  \u00b7  ")
                    val summaryStyle = (composer.k(P.Q6.a) as P.P6).l
                    P.h6.b(
                        summary, null, (composer.k(P.E0_2.a) as P.C0_2).s, 0L, null, null, null, 0L, null, null, 0L,
                        2, false, 1, 0, null, summaryStyle, composer, 0, 3120, 55290,
                    )
                    composer.q(true)
                    composer.q(true)
                    composer.a0(-551956102)
                    // This holder's value decides whether the patch view is drawn. The same holder
                    // is given to ToggleAction and to ExpandToggleContent, which renders the
                    // toggle label.
                    val expanded = this.extra as S.Z_2
                    // The actions row appears when flag is true or the patch has text. With flag
                    // and a blank patch it holds only the change action, and with a patch but no
                    // flag it holds only the toggle.
                    if (flag || !change.patch.isNullOrBlank()) {
                        val actionsModifier =
                            androidx.compose.foundation.layout.a_2.o(
                                androidx.compose.foundation.layout.c_2.d(base, 1.0f),
                                0.0f,
                                8f,
                                0.0f,
                                0.0f,
                                13,
                            )
                        val actionsPolicy = y.g0_2.b(y.m_2.h(8f, e0.b_2.v), e0.b_2.q, composer, 6)
                        val actionsKeyHash = composer.P
                        val actionsLocals = composer.m()
                        val actionsMaterialized = e0.a_2.d(composer, actionsModifier)
                        val actionsFactory = D0.j.b
                        if (!validApplier) {
                            S.d_2.N()
                        }
                        composer.e0()
                        if (composer.O) {
                            composer.l(actionsFactory)
                        } else {
                            composer.n0()
                        }
                        S.d_2.c0(D0.j.f, composer, actionsPolicy)
                        S.d_2.c0(D0.j.e, composer, actionsLocals)
                        val setActionsKeyHash = D0.j.g
                        if (composer.O || composer.P() != actionsKeyHash) {
                            Outlines.updateKeyHash(actionsKeyHash, composer, actionsKeyHash, setActionsKeyHash)
                        }
                        S.d_2.c0(D0.j.d, composer, actionsMaterialized)
                        composer.a0(1023134778)
                        if (flag) {
                            composer.a0(1023136516)
                            val onChange = this.callback as Function1<*, *>
                            // The ChangeAction from composer.P() is reused unless composer.f
                            // reports onChange or change, or the stored value is the empty marker.
                            // In that case a new one is built with 1 and stored through
                            // composer.k0. Infix or evaluates both checks every time.
                            val invalid = composer.f(onChange) or composer.f(change)
                            var action = composer.P()
                            if (invalid || action === empty) {
                                action = ChangeAction(onChange, change, 1)
                                composer.k0(action)
                            }
                            composer.q(false)
                            P.R2_2.k(
                                action as Function0<*>, null, false, null, null, null, null, null, null,
                                ChangeRowContent.actionLabel, composer, 805306368, 510,
                            )
                        }
                        composer.q(false)
                        composer.a0(1023141804)
                        val patch = change.patch
                        if (patch != null && !patch.isBlank()) {
                            composer.a0(1023144170)
                            // The toggle follows the same reuse rule, keyed only on the expanded
                            // holder, and a new ToggleAction is built with 28.
                            val invalid = composer.f(expanded)
                            var toggle = composer.P()
                            if (invalid || toggle === empty) {
                                toggle = ToggleAction(expanded, 28)
                                composer.k0(toggle)
                            }
                            composer.q(false)
                            P.R2_2.k(
                                toggle as Function0<*>, null, false, null, null, null, null, null, null,
                                a0.g_2.b(-1991228627, ExpandToggleContent(expanded, 6), composer), composer,
                                805306368, 510,
                            )
                        }
                        composer.q(false)
                        composer.q(true)
                    }
                    composer.q(false)
                    // Both expanded and a non-blank patch are required, because the button guard
                    // above tests flag as well. A 12-high spacer then precedes the patch.
                    if (expanded.value as Boolean) {
                        val patch = change.patch
                        if (patch != null && !patch.isBlank()) {
                            y.e_2.b(composer, androidx.compose.foundation.layout.c_2.f(base, 12f))
                            // DiffViewMode ordinal 0 draws patchList and ordinal 1 draws
                            // patchText. Any other ordinal throws whatever
                            // WhenOutlines.noBranchMatched returns.
                            val ordinal = (this.state as DiffViewMode).ordinal
                            if (ordinal != 0) {
                                if (ordinal != 1) {
                                    throw WhenOutlines.noBranchMatched(-551928290, composer, false)
                                }
                                composer.a0(-551924274)
                                PatchViews.patchText(change.patch, composer, 0)
                                composer.q(false)
                            } else {
                                composer.a0(-551926448)
                                PatchViews.patchList(change.patch, composer, 0)
                                composer.q(false)
                            }
                        }
                    }
                }
                return
            }
            else -> {
                val composer = composerValue as S.r_2
                if (((changedValue as Number).toInt() and 3) == 2 && composer.E()) {
                    composer.U()
                } else {
                    // Folder picker for every kind outside 0 to 3: a column with base as its
                    // modifier.
                    val columnPolicy = y.u_2.a(y.m_2.c, e0.b_2.t, composer, 0)
                    val keyHash = composer.P
                    val locals = composer.m()
                    val materialized = e0.a_2.d(composer, base)
                    val factory = D0.j.b
                    if (composer.a !is S.e_2<*>) {
                        S.d_2.N()
                    }
                    composer.e0()
                    if (composer.O) {
                        composer.l(factory)
                    } else {
                        composer.n0()
                    }
                    S.d_2.c0(D0.j.f, composer, columnPolicy)
                    S.d_2.c0(D0.j.e, composer, locals)
                    val setKeyHash = D0.j.g
                    if (composer.O || composer.P() != keyHash) {
                        Outlines.updateKeyHash(keyHash, composer, keyHash, setKeyHash)
                    }
                    S.d_2.c0(D0.j.d, composer, materialized)
                    composer.a0(1442880052)
                    composer.a0(1432015029)
                    val loadingState = this.payload as FolderPickerState
                    // When isLocalOnly is true, only the workspace_directory_local_only text is
                    // drawn, in the s colour. Path, loading row and list are all left out.
                    if (loadingState.isLocalOnly) {
                        P.h6.b(
                            a.a_2.T(R.string.workspace_directory_local_only, composer), null,
                            (composer.k(P.E0_2.a) as P.C0_2).s, 0L, null, null, null, 0L, null, null, 0L, 0, false,
                            0, 0, null, null, composer, 0, 0, 131066,
                        )
                        // Each branch pairs a q(false) with both a0 calls made before the check:
                        // this one does both at once, and the other does one at once and the outer
                        // one after the list.
                        composer.q(false)
                        composer.q(false)
                    } else {
                        composer.q(false)
                        val pathStyle = (composer.k(P.Q6.a) as P.P6).l
                        val pathWeight = R0.z_2.m
                        val pathColor = (composer.k(P.E0_2.a) as P.C0_2).s
                        P.h6.b(
                            loadingState.path, null, pathColor, 0L, null, pathWeight, null, 0L, null, null, 0L, 0,
                            false, 0, 0, null, pathStyle, composer, 196608, 0, 65498,
                        )
                        y.e_2.b(composer, androidx.compose.foundation.layout.c_2.f(base, 8f))
                        composer.a0(1432034375)
                        // While isLoading is true, a full-width P.d4_2.c sits between the path and
                        // the list.
                        if (loadingState.isLoading) {
                            P.d4_2.c(
                                androidx.compose.foundation.layout.c_2.d(base, 1.0f),
                                0L,
                                0L,
                                0,
                                0.0f,
                                composer,
                                6,
                            )
                        }
                        composer.q(false)
                        // The list modifier passes 0 and 320 to c_2.h.
                        val listModifier = androidx.compose.foundation.layout.c_2.h(base, 0.0f, 320f, 1)
                        composer.a0(1432041523)
                        val localFlag = this.enabled
                        val flagChanged = composer.g(localFlag)
                        val onDismiss = this.callback as Function0<*>
                        // The checks are joined with non-short-circuit or, so composer.g, both
                        // composer.f calls and composer.h all run on every pass. If any reports
                        // true, or the stored value is the empty marker, a new FolderClickHandler
                        // is built from flag, the picker state, the dismiss callback, the extra
                        // holder and the select callback.
                        val invalid = flagChanged or composer.f(onDismiss) or composer.h(loadingState)
                        val onSelect = this.state as Function1<*, *>
                        val invalidAll = invalid or composer.f(onSelect)
                        var onFolderClick = composer.P()
                        if (invalidAll || onFolderClick === empty) {
                            onFolderClick =
                                FolderClickHandler(localFlag, loadingState, onDismiss, this.extra as S.Z_2, onSelect)
                            composer.k0(onFolderClick)
                        }
                        composer.q(false)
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
                        composer.q(false)
                    }
                    composer.q(true)
                }
                return
            }
        }
    }
}
