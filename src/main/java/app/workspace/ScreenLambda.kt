/*
 * Serves as one function object for three kinds of composable content, chosen by kind. Kind 0
 * draws one source line with token colours and search highlights, kind 1 builds the usage screen
 * from its view model, and any other value builds the detail screen. The five fields are untyped
 * and read with casts that differ per kind, so kind must be paired with fields of the matching
 * types or the casts throw. In the non-zero kinds, each callback is remade and passed to k0 only
 * when a change check reports true or P() returns the sentinel S.m_2.a.
 */
package app.workspace

import P.h6
import android.content.Context
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import com.dalvaro.andcode.AndCodeApplication

class ScreenLambda(
    private val itemsOrApp: Any?,
    private val themeOrViewState: Any?,
    private val searchState: Any?,
    private val contextOrValue: Any?,
    private val kind: Int,
) : (Any?, Any?, Any?, Any?) -> Unit {
    /**
     * Builds a kind 1 instance, with navigator placed in contextOrValue and searchState kept in
     * searchState, which is where kind 1 reads them.
     */
    constructor(app: AndCodeApplication, themeState: S.Z_2, navigator: F1.I_2, searchState: S.Z_2) :
        this(app, themeState, searchState, navigator, 1)

    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?) {
        val empty = S.m_2.a
        when (kind) {
            0 -> {
                // In kind 0, p2 is the line index, p3 the composer and p4 the changed flags.
                val index = (p2 as Number).toInt()
                val composer = p3 as S.r_2
                val changed = (p4 as Number).toInt()
                // When bits 0x30 of changed are clear, 32 or 16 is added depending on
                // composer.d(index). For example, changed 0 with d false gives dirty 16, and 16
                // and 0x91 is 16, not 144, so the line is drawn.
                val dirty = if ((changed and 0x30) == 0) changed or (if (composer.d(index)) 32 else 16) else changed
                // Nothing to recompose when the index is unchanged and the composer may skip.
                if ((dirty and 0x91) == 144 && composer.E()) {
                    composer.U()
                } else {
                    val line = (itemsOrApp as List<*>)[index] as String
                    val searchQuery = (searchState as S.Z_2).value as String
                    val theme = themeOrViewState as app.theme.CodeTheme
                    val builder = M0.c_2()
                    // Over-long lines get no token colouring and at most this many search highlights.
                    var limit = 2000
                    // Text between matches is appended with no style. Each match is appended
                    // between builder.f and builder.d, using the colour of the first non-null
                    // group among 1, 2 and 3, or the default colour. The text after the last match
                    // is appended at the end.
                    if (line.length <= 2000) {
                        var last = 0
                        for (match in LineStyles.tokenPattern.findAll(line)) {
                            if (match.range.first > last) {
                                builder.c(line.substring(last, match.range.first))
                            }
                            val groups = match.groups
                            val style = if (groups[1] != null) {
                                M0.D_2(theme.firstGroupColor, 0L, null, null, null, null, null, 0L, null, null, null, 0L,
                                    null, null, 65534)
                            } else if (groups[2] != null) {
                                M0.D_2(theme.secondGroupColor, 0L, null, null, null, null, null, 0L, null, null, null, 0L,
                                    null, null, 65534)
                            } else if (groups[3] != null) {
                                M0.D_2(theme.thirdGroupColor, 0L, null, null, null, null, null, 0L, null, null, null, 0L,
                                    null, null, 65534)
                            } else {
                                M0.D_2(theme.defaultColor, 0L, null, null, null, null, null, 0L, null, null, null, 0L,
                                    null, null, 65534)
                            }
                            val styleIndex = builder.f(style)
                            // The finally block calls builder.d with the index from builder.f even
                            // if appending throws.
                            try {
                                builder.c(match.value)
                            } finally {
                                builder.d(styleIndex)
                            }
                            // Moves past the match, so for a match covering 4..7 the next plain
                            // text starts at 8.
                            last = match.range.last + 1
                        }
                        if (last < line.length) {
                            builder.c(line.substring(last))
                        }
                    } else {
                        builder.c(line)
                    }
                    // An empty query skips highlighting; otherwise indexOf would match at every
                    // position.
                    if (searchQuery.length > 0) {
                        if (line.length <= 2000) {
                            limit = Int.MAX_VALUE
                        }
                        // Each search starts at the end of the previous hit, so overlapping hits
                        // are skipped: the query "aa" in "aaaa" marks 0..2 and 2..4 but not 1..3.
                        var start = line.indexOf(searchQuery)
                        var count = 0
                        while (start >= 0 && count < limit) {
                            builder.a(
                                M0.D_2(LineStyles.matchColor, 0L, null, null, null, null, null, 0L, null, null, null,
                                    LineStyles.matchBackground, null, null, 63486),
                                start, searchQuery.length + start,
                            )
                            count++
                            start = line.indexOf(searchQuery, searchQuery.length + start)
                        }
                    }
                    val text = builder.g()
                    val wrap = contextOrValue as S.Z_2
                    // wrap.value sets both the Boolean argument and the line count: Int.MAX_VALUE
                    // when true, 1 when false.
                    h6.c(text, null, LineStyles.textColor, a.a_2.D(12), null, null, app.theme.AppFonts.fontFamily, 0L, null,
                        null, a.a_2.D(18), 0, wrap.value as Boolean,
                        if (wrap.value as Boolean) Int.MAX_VALUE else 1, 0, null, null, null,
                        composer, 1576320, 6, 248754)
                }
            }
            1 -> {
                val composer = p3 as S.r_2
                composer.a0(-2031236043)
                val application = itemsOrApp as AndCodeApplication
                val appChanged = composer.h(application)
                var creator = composer.P()
                if (appChanged || creator === empty) {
                    creator = app.chat2.ViewModelCreator(application, 7)
                    composer.k0(creator)
                }
                val createViewModel = creator as () -> Any?
                composer.q(false)
                val factory = app.chat2.ViewModelFactory(createViewModel)
                composer.b0(1729797275)
                // A missing owner fails with the IllegalStateException below. Owners that
                // implement HasDefaultViewModelProviderFactory supply their own creation extras,
                // and all others get C1.a_2.b.
                val owner = D1.b_2.a(composer)
                    ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
                val extras = if (owner is HasDefaultViewModelProviderFactory) {
                    owner.defaultViewModelCreationExtras
                } else {
                    C1.a_2.b
                }
                // The view model is requested by class with the factory that wraps the creator
                // above. Its uiState is then read as a UsageState for this pass.
                val model = g3.b_2.K(app.usage.UsageViewModel::class, owner, null, factory, extras, composer)
                composer.q(false)
                val viewModel = model as app.usage.UsageViewModel
                val usageState = S.d_2.z(viewModel.uiState, composer).value as app.usage.UsageState
                composer.a0(-2031217499)
                val rangeChanged = composer.h(viewModel)
                var setRange = composer.P()
                if (rangeChanged || setRange === empty) {
                    setRange = viewModel::setRange
                    composer.k0(setRange)
                }
                composer.q(false)
                val onRangeChange = setRange as Function1<*, *>
                composer.a0(-2031215261)
                val reloadChanged = composer.h(viewModel)
                var reload = composer.P()
                if (reloadChanged || reload === empty) {
                    reload = viewModel::reload
                    composer.k0(reload)
                }
                composer.q(false)
                val onReload = reload as () -> Any?
                composer.a0(-2031212985)
                val themeState = themeOrViewState as S.V0_2
                val navController = contextOrValue as F1.I_2
                // The navigate action depends on three inputs, so a change to themeState,
                // application or navController rebuilds it. Using or rather than || means every
                // check is called.
                val invalid = composer.f(themeState) or composer.h(application) or composer.h(navController)
                var navigate = composer.P()
                if (invalid || navigate === empty) {
                    // themeState is cast from S.V0_2 to S.Z_2 here, so the value passed must be of
                    // both types.
                    navigate = app.chat2.AppNavAction(application, navController, themeState as S.Z_2, searchState as S.Z_2, 0)
                    composer.k0(navigate)
                }
                val onNavigate = navigate as (Any?) -> Any?
                val navChanged = r.a_2.o(composer, false, -2031208787, navController)
                var back = composer.P()
                if (navChanged || back === empty) {
                    back = app.chat2.NavAction(navController, 1)
                    composer.k0(back)
                }
                val onBack = back as () -> Any?
                composer.q(false)
                app.usage.UsageScreen.render(usageState, onRangeChange, onReload, onNavigate, onBack, composer, 0)
            }
            else -> {
                val composer = p3 as S.r_2
                // The screen data comes from calling itemsOrApp on every pass, not from a stored
                // value.
                val screenData = (itemsOrApp as () -> Any?).invoke() as app.runtime2.ScreenData
                val actions = themeOrViewState as app.settings2.ScreenActions
                val startAction = actions.startAction
                composer.a0(1553585642)
                val navController = searchState as F1.I_2
                val firstChanged = composer.h(navController)
                var first = composer.P()
                if (firstChanged || first === empty) {
                    // Both navigation actions use the same navController, with 26 and 27, and are
                    // kept separately. The open action is remade only when context changes.
                    first = app.chat2.NavAction(navController, 26)
                    composer.k0(first)
                }
                val onFirst = first as () -> Any?
                composer.q(false)
                composer.a0(1553588344)
                val context = contextOrValue as Context
                val contextChanged = composer.h(context)
                var open = composer.P()
                if (contextChanged || open === empty) {
                    open = M4.ContextAction(context, 10)
                    composer.k0(open)
                }
                val onOpen = open as (Any?) -> Any?
                val secondChanged = r.a_2.o(composer, false, 1553591344, navController)
                var second = composer.P()
                if (secondChanged || second === empty) {
                    second = app.chat2.NavAction(navController, 27)
                    composer.k0(second)
                }
                val onSecond = second as () -> Any?
                composer.q(false)
                // The fields of actions are cast to their screen types at this call, so a
                // mismatched ScreenActions fails here.
                app.inbox.DetailScreen.render(
                    screenData, startAction as app.chat2.ScreenAction, actions.reference as app.runtime2.BoundMethodRef,
                    actions.callback as app.chat2.ScreenCallback, actions.firstHandler as app.chat2.ScreenHandler,
                    actions.listener as app.chat2.ScreenListener, actions.secondHandler as app.chat2.ScreenHandler,
                    actions.thirdHandler as app.chat2.ScreenHandler, onFirst, onOpen, onSecond, actions.extra,
                    composer, 0, 0,
                )
            }
        }
    }
}
