/*
 * Serves as one function object for three kinds of composable content, chosen by kind. Kind 0
 * draws one source line with token colours and search highlights, kind 1 builds the usage screen
 * from its view model, and any other value builds the detail screen. The five fields are untyped
 * and read with casts that differ per kind, so kind must be paired with fields of the matching
 * types or the casts throw. In the non-zero kinds, each callback is remade and passed to k0 only
 * when a change check reports true or P() returns the sentinel Composer.Empty.
 */
package app.workspace

import androidx.compose.material3.Text
import android.content.Context
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import com.dalvaro.andcode.AndCodeApplication
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.NavHostController
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.unit.sp
import app.compose.composeCall
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.settings2.callback
import app.settings2.extra
import app.settings2.firstHandler
import app.settings2.listener
import app.settings2.reference
import app.settings2.secondHandler
import app.settings2.startAction
import app.settings2.thirdHandler
import app.theme.defaultColor
import app.theme.firstGroupColor
import app.theme.secondGroupColor
import app.theme.thirdGroupColor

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
    constructor(app: AndCodeApplication, themeState: MutableState<Any?>, navigator: NavHostController, searchState: MutableState<Any?>) :
        this(app, themeState, searchState, navigator, 1)

    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?) {
        val empty = Composer.Empty
        when (kind) {
            0 -> {
                // In kind 0, p2 is the line index, p3 the composer and p4 the changed flags.
                val index = (p2 as Number).toInt()
                val composer = p3 as Composer
                val changed = (p4 as Number).toInt()
                // When bits 0x30 of changed are clear, 32 or 16 is added depending on
                // composer.changed(index). For example, changed 0 with d false gives dirty 16, and 16
                // and 0x91 is 16, not 144, so the line is drawn.
                val dirty = if ((changed and 0x30) == 0) changed or (if (composer.changed(index)) 32 else 16) else changed
                // Nothing to recompose when the index is unchanged and the composer may skip.
                if ((dirty and 0x91) == 144 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val line = (itemsOrApp as List<*>)[index] as String
                    val searchQuery = (searchState as MutableState<Any?>).value as String
                    val theme = themeOrViewState as app.theme.CodeTheme
                    val builder = AnnotatedString.Builder()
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
                                builder.append(line.substring(last, match.range.first))
                            }
                            val groups = match.groups
                            val style = if (groups[1] != null) {
                                SpanStyle(color = theme.firstGroupColor)
                            } else if (groups[2] != null) {
                                SpanStyle(color = theme.secondGroupColor)
                            } else if (groups[3] != null) {
                                SpanStyle(color = theme.thirdGroupColor)
                            } else {
                                SpanStyle(color = theme.defaultColor)
                            }
                            val styleIndex = builder.pushStyle(style)
                            // The finally block calls builder.d with the index from builder.f even
                            // if appending throws.
                            try {
                                builder.append(match.value)
                            } finally {
                                builder.pop(styleIndex)
                            }
                            // Moves past the match, so for a match covering 4..7 the next plain
                            // text starts at 8.
                            last = match.range.last + 1
                        }
                        if (last < line.length) {
                            builder.append(line.substring(last))
                        }
                    } else {
                        builder.append(line)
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
                            builder.addStyle(
                                SpanStyle(color = LineStyles.matchColor, background = LineStyles.matchBackground),
                                start, searchQuery.length + start,
                            )
                            count++
                            start = line.indexOf(searchQuery, searchQuery.length + start)
                        }
                    }
                    val text = builder.toAnnotatedString()
                    val wrap = contextOrValue as MutableState<Any?>
                    // wrap.value sets both the Boolean argument and the line count: Int.MAX_VALUE
                    // when true, 1 when false.
                    composeCall(composer, 0) { Text(text, color = LineStyles.textColor, fontSize = (12).sp, fontFamily = app.theme.AppFonts.fontFamily,
                        lineHeight = (18).sp, softWrap = wrap.value as Boolean,
                        maxLines = if (wrap.value as Boolean) Int.MAX_VALUE else 1,
                    ) }
                }
            }
            1 -> {
                val composer = p3 as Composer
                composer.startReplaceGroup(-2031236043)
                val application = itemsOrApp as AndCodeApplication
                val appChanged = composer.changedInstance(application)
                var creator = composer.rememberedValue()
                if (appChanged || creator === empty) {
                    creator = app.chat2.ViewModelCreator(application, 7)
                    composer.updateRememberedValue(creator)
                }
                val createViewModel = creator as () -> androidx.lifecycle.ViewModel
                composer.endReplaceGroup()
                val factory = app.chat2.ViewModelFactory(createViewModel)
                composer.startReplaceableGroup(1729797275)
                // A missing owner fails with the IllegalStateException below. Owners that
                // implement HasDefaultViewModelProviderFactory supply their own creation extras,
                // and all others get CreationExtras.Empty.
                val owner = composeCall(composer, 0) { LocalViewModelStoreOwner.current }
                    ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")
                val extras = if (owner is HasDefaultViewModelProviderFactory) {
                    owner.defaultViewModelCreationExtras
                } else {
                    CreationExtras.Empty
                }
                // The view model is requested by class with the factory that wraps the creator
                // above. Its uiState is then read as a UsageState for this pass.
                val model = composeCall(composer, 0) { viewModel(app.usage.UsageViewModel::class, owner, null, factory, extras) }
                composer.endReplaceGroup()
                val viewModel = model as app.usage.UsageViewModel
                val usageState = composeCall(composer, 0) { (viewModel.uiState).collectAsState() }.value as app.usage.UsageState
                composer.startReplaceGroup(-2031217499)
                val rangeChanged = composer.changedInstance(viewModel)
                var setRange = composer.rememberedValue()
                if (rangeChanged || setRange === empty) {
                    setRange = viewModel::setRange
                    composer.updateRememberedValue(setRange)
                }
                composer.endReplaceGroup()
                val onRangeChange = setRange as Function1<*, *>
                composer.startReplaceGroup(-2031215261)
                val reloadChanged = composer.changedInstance(viewModel)
                var reload = composer.rememberedValue()
                if (reloadChanged || reload === empty) {
                    reload = viewModel::reload
                    composer.updateRememberedValue(reload)
                }
                composer.endReplaceGroup()
                val onReload = reload as () -> Any?
                composer.startReplaceGroup(-2031212985)
                val themeState = themeOrViewState as State<Any?>
                val navController = contextOrValue as NavHostController
                // The navigate action depends on three inputs, so a change to themeState,
                // application or navController rebuilds it. Using or rather than || means every
                // check is called.
                val invalid = composer.changed(themeState) or composer.changedInstance(application) or composer.changedInstance(navController)
                var navigate = composer.rememberedValue()
                if (invalid || navigate === empty) {
                    // themeState is cast from State<Any?> to MutableState<Any?> here, so the value passed must be of
                    // both types.
                    navigate = app.chat2.AppNavAction(application, navController, themeState as MutableState<Any?>, searchState as MutableState<Any?>, 0)
                    composer.updateRememberedValue(navigate)
                }
                val onNavigate = navigate as (Any?) -> Any?
                val navChanged = composer.run { endReplaceGroup(); startReplaceGroup(-2031208787); changedInstance(navController) }
                var back = composer.rememberedValue()
                if (navChanged || back === empty) {
                    back = app.chat2.NavAction(navController, 1)
                    composer.updateRememberedValue(back)
                }
                val onBack = back as () -> Any?
                composer.endReplaceGroup()
                app.usage.UsageScreen.render(usageState, onRangeChange, onReload, onNavigate, onBack, composer, 0)
            }
            else -> {
                val composer = p3 as Composer
                // The screen data comes from calling itemsOrApp on every pass, not from a stored
                // value.
                val screenData = (itemsOrApp as () -> Any?).invoke() as app.runtime2.ScreenData
                val actions = themeOrViewState as app.settings2.ScreenActions
                val startAction = actions.startAction
                composer.startReplaceGroup(1553585642)
                val navController = searchState as NavHostController
                val firstChanged = composer.changedInstance(navController)
                var first = composer.rememberedValue()
                if (firstChanged || first === empty) {
                    // Both navigation actions use the same navController, with 26 and 27, and are
                    // kept separately. The open action is remade only when context changes.
                    first = app.chat2.NavAction(navController, 26)
                    composer.updateRememberedValue(first)
                }
                val onFirst = first as () -> Any?
                composer.endReplaceGroup()
                composer.startReplaceGroup(1553588344)
                val context = contextOrValue as Context
                val contextChanged = composer.changedInstance(context)
                var open = composer.rememberedValue()
                if (contextChanged || open === empty) {
                    open = app.actions.ContextAction(context, 10)
                    composer.updateRememberedValue(open)
                }
                val onOpen = open as (Any?) -> Any?
                val secondChanged = composer.run { endReplaceGroup(); startReplaceGroup(1553591344); changedInstance(navController) }
                var second = composer.rememberedValue()
                if (secondChanged || second === empty) {
                    second = app.chat2.NavAction(navController, 27)
                    composer.updateRememberedValue(second)
                }
                val onSecond = second as () -> Any?
                composer.endReplaceGroup()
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
