/*
 * Collects static helpers used by the chat UI. They cover stream copying, packing two 32-bit ints
 * into one Long, typeface style adjustment, coroutine wrapper creation, trace gating, text
 * joining, and a set of lazily built vector icons. Each icon builder checks a nullable static
 * field, builds the 24x24 vector only when the field is null, stores it, and returns that same
 * instance on every later call. WelcomeSuggestions is the largest piece. It builds change flags,
 * either skips or emits a box containing a column of badge, title, subtitle and idea catalog, and
 * finally registers a CodexRef with the composer's scope. The abstract instance members are
 * separate from all of this and are never called by the companion.
 */
package app.chat.ui

import B.u0_2
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.text.TextStyle
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LocalColorScheme
import androidx.compose.material3.Typography
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.font.Font
import R0.J_2
import R0.v_2
import R0.w_2
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.RecomposeScopeImpl
import androidx.compose.runtime.Composer
import W3.s_2
import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Build
import android.os.Trace
import android.util.Log
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import app.agent.Agent
import app.chat.ChatModifiers
import app.chat.ChatUiState
import app.chat.WelcomeBadgeContent
import app.codex.CodexRef
import app.actions.IdeaCatalog
import app.text.CharSets
import app.theme.Shapes
import app.theme.Spacing
import androidx.compose.ui.Modifier
import app.preview.O_2
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.PathNode
import app.runtime2.ka
import app.runtime2.oa
import app.runtime2.s5
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Applier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.NavGraph.Companion.childHierarchy
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalTypography
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.invalidApplier
import androidx.compose.ui.Alignment
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.materialize
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import app.compose.composeCall
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text

/**
 * Abstract base whose only instance API is the five abstract members at the end. Everything else
 * lives in the companion and is reached statically.
 */
abstract class ComposeUtils {
    companion object {
        @JvmField
        var storedVector: ImageVector? = null

        /**
         * Null until validAutoAwesomeIcon first runs. After that it holds the built icon, which
         * every later call returns.
         */
        @JvmField
        var cachedAutoAwesomeIcon: ImageVector? = null

        /**
         * Cache slot for validCloseIcon, following the same null-until-first-build rule.
         */
        @JvmField
        var cachedCloseIcon: ImageVector? = null

        @JvmField
        var savedVector: ImageVector? = null

        @JvmField
        var heldVector: ImageVector? = null

        /**
         * Cache slot for validImageIcon. Clearing it to null makes the next call rebuild the icon.
         */
        @JvmField
        var cachedImageIcon: ImageVector? = null

        /**
         * Cache slot for validMenuIcon, filled on its first call.
         */
        @JvmField
        var cachedMenuIcon: ImageVector? = null

        @JvmField
        var keptVector: ImageVector? = null

        @JvmField
        var lazyVector: ImageVector? = null

        @JvmField
        var extraVector: ImageVector? = null

        /**
         * Cache slot for validVideoFileIcon, filled on its first call.
         */
        @JvmField
        var cachedVideoFileIcon: ImageVector? = null

        /**
         * Reads the stream to its end and returns every byte. The input is not closed here, and an
         * IOException from reading propagates unchanged.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun readBytes(input: InputStream): ByteArray {
            // The starting capacity is at least 8192 but grows to the stream's reported
            // available() count. For example, 20000 available gives a 20000-byte start, while 100
            // available still gives 8192. The buffer can grow past this if more bytes arrive.
            val initialSize: Int = Math.max(8192, input.available())
            val buffer = ByteArrayOutputStream(initialSize)
            copyStream(input, buffer, 8192)
            return buffer.toByteArray()
        }

        /**
         * Obtains a b0.g_2 through R4.c_2.E, bracketed by a0 with a fixed key at the start and
         * q(false) at the end. Both calls must stay paired around the body.
         */
        @JvmStatic
        fun rememberState(composer: Composer): b0.g_2 {
            composer.startReplaceGroup(-796080049)
            val state = R4.c_2.E(arrayOf<Any?>(), b0.g_2.d, null, b0.h_2.i, composer, 3072, 4) as b0.g_2
            // Field c is reassigned from the composer on every call, not only when the state is
            // first obtained, so it always reflects the current read.
            state.c = composer.consume(b0.l_2.a) as b0.j
            composer.endReplaceGroup()
            return state
        }

        /**
         * Returns the Resources of the Context read from the composer. The first read's result is
         * discarded, but the read still happens before the Context lookup.
         */
        @JvmStatic
        fun currentResources(composer: Composer): Resources {
            composer.consume(AndroidCompositionLocals_androidKt.a)
            return (composer.consume(AndroidCompositionLocals_androidKt.b) as Context).resources
        }

        /**
         * True only when flags g, l and p are all false, Q is null, and collections h, i and j are
         * all empty. Any single set flag, non-null Q or non-empty collection makes it false.
         */
        @JvmStatic
        fun isStateEmpty(state: ChatUiState): Boolean = !state.g && state.h.isEmpty() && !state.l && !state.p && state.Q == null && state.i.isEmpty() && state.j.isEmpty()

        /**
         * Non-Typeface values pass through untouched. For a Typeface, it decides separately
         * whether a heavier weight and a different slant are needed. It returns tf itself when
         * neither is. The weight test requires style.b to differ from resolvedStyle, resolvedStyle
         * to compare at or above FontWeight.k, and style.b's h value to be below k's. The slant test
         * requires end to differ from style.c under v_2.a.
         */
        @JvmStatic
        fun applyTypefaceStyle(start: Int, tf: Any?, style: Font, resolvedStyle: FontWeight, end: Int): Any? {
            if (tf !is Typeface) return tf
            val k = FontWeight.W600
            val isFontWeightNeeded =
                (w_2.a(start, 1) || w_2.a(start, 2)) && style.b != resolvedStyle && resolvedStyle.a(k) >= 0 && style.b.h.compareTo(k.h) < 0
            val isFontStyleNeeded =
                (w_2.a(start, 1) || w_2.a(start, 3)) && !v_2.a(end, style.c)
            // Early return keeps the same Typeface instance when nothing changes, so callers can
            // compare by identity.
            if (!isFontStyleNeeded && !isFontWeightNeeded) return tf
            val needItalic = if (isFontStyleNeeded) v_2.a(end, 1) else false
            // Below API 28 only the four coarse Typeface style constants are available, so any
            // needed weight collapses to BOLD. For example, weight needed plus italic gives
            // BOLD_ITALIC (3). From API 28 the exact weight value and italic flag go to J_2.a.a.
            return if (Build.VERSION.SDK_INT < 28) {
                val styleValue = if (needItalic && isFontWeightNeeded) {
                    Typeface.BOLD_ITALIC // 3
                } else if (isFontWeightNeeded) {
                    Typeface.BOLD // 1
                } else if (needItalic) {
                    Typeface.ITALIC // 2
                } else {
                    Typeface.NORMAL // 0
                }
                Typeface.create(tf, styleValue)
            } else {
                // When weight is not needed, the original weight style.b.h is kept. When slant is
                // not needed, italic follows whether style.c matches 1 under v_2.a, so an
                // untouched axis keeps its existing value.
                val weight =
                    if (isFontWeightNeeded) resolvedStyle.h else style.b.h
                val italic = if (isFontStyleNeeded) needItalic else v_2.a(style.c, 1)
                J_2.a.a(tf, weight, italic)
            }
        }

        /**
         * Always throws IllegalArgumentException with the given message. It returns Unit, so the
         * compiler does not treat code after a call as unreachable.
         */
        @JvmStatic
        fun throwIllegalArgument(message: String) {
            throw IllegalArgumentException(message)
        }

        /**
         * Always throws IllegalStateException with the message.
         */
        @JvmStatic
        fun throwIllegalState(message: String) {
            throw IllegalStateException(message)
        }

        /**
         * Behaves exactly like throwIllegalState: it always throws IllegalStateException.
         */
        @JvmStatic
        fun failIllegalState(message: String) {
            throw IllegalStateException(message)
        }

        /**
         * Splits x into its high 32 bits and its low 32 bits and passes them to i3.v_2.c0 as first
         * and second arguments. The low half keeps its raw bit pattern, so 0xFFFFFFFF arrives as
         * -1.
         */
        @JvmStatic
        fun reorderLongHalves(x: Long): Long = Size((x shr 32).toInt(), (x and 0xFFFFFFFFL).toInt())

        /**
         * Maps 1 to "Clip", 2 to "Ellipsis" and 3 to "Visible". Every other value, including 0 and
         * negatives, yields "Invalid".
         */
        @JvmStatic
        fun clipModeToString(i: Int): String {
            return when {
                isSameInt(i, 1) -> "Clip"
                isSameInt(i, 2) -> "Ellipsis"
                isSameInt(i, 3) -> "Visible"
                else -> "Invalid"
            }
        }

        /**
         * Wraps completion in a G3 object chosen by its context, then calls block directly with
         * value and that wrapper. Whatever block returns is handed back unchanged.
         */
        @JvmStatic
        fun invokeSuspendBlock(
            completion: Continuation<Any?>, block: Function2<Any?, Continuation<Any?>, Any?>, value: Any?): Any? {
            val context: CoroutineContext = completion.context
            val wrapped: BaseContinuationImpl =
                if (context === EmptyCoroutineContext) {
                    G3.d_2(completion)
                } else {
                    G3.e_2(completion, context)
                }
            return block.invoke(value, wrapped)
        }

        /**
         * Builds the 24x24 "Filled.AutoAwesome" vector once from one path and one fill, then
         * returns the cached instance on every later call.
         */
        @JvmStatic
        fun validAutoAwesomeIcon(): ImageVector {
            val cached = cachedAutoAwesomeIcon
            if (cached != null) return cached
            val builder = ImageVector.Builder("Filled.AutoAwesome", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val fillType = DefaultFillType
            val fill = SolidColor(Color.b)
            val path: U0_2 = u0_2.e(19.0f, 9.0f, 1.25f, -2.75f)
            path.f(23.0f, 5.0f)
            path.g(-2.75f, -1.25f)
            path.f(19.0f, 1.0f)
            path.g(-1.25f, 2.75f)
            path.f(15.0f, 5.0f)
            path.g(2.75f, 1.25f)
            path.f(19.0f, 9.0f)
            path.a()
            path.h(11.5f, 9.5f)
            path.f(9.0f, 4.0f)
            path.f(6.5f, 9.5f)
            path.f(1.0f, 12.0f)
            path.g(5.5f, 2.5f)
            path.f(9.0f, 20.0f)
            path.g(2.5f, -5.5f)
            path.f(17.0f, 12.0f)
            path.g(-5.5f, -2.5f)
            path.a()
            path.h(19.0f, 15.0f)
            path.g(-1.25f, 2.75f)
            path.f(15.0f, 19.0f)
            path.g(2.75f, 1.25f)
            path.f(19.0f, 23.0f)
            path.g(1.25f, -2.75f)
            path.f(23.0f, 19.0f)
            path.g(-2.75f, -1.25f)
            path.f(19.0f, 15.0f)
            path.a()
            // All path data must be added to builder before b() is called. b()'s result is what
            // gets cached and returned.
            ImageVector.Builder.a(builder, path.h, 0, fill)
            // also stores the built icon into the cache before returning it, so the first caller
            // and later callers receive the same object.
            return builder.b().also { cachedAutoAwesomeIcon = it }
        }

        /**
         * Same cache-then-build pattern as validAutoAwesomeIcon, for "Filled.Close". The final
         * commands come from u0_2.q instead of direct path calls.
         */
        @JvmStatic
        fun validCloseIcon(): ImageVector {
            val cached = cachedCloseIcon
            if (cached != null) return cached
            val builder = ImageVector.Builder("Filled.Close", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val fillType = DefaultFillType
            val fill = SolidColor(Color.b)
            val path = PathBuilder(1)
            path.h(19.0f, 6.41f)
            path.f(17.59f, 5.0f)
            path.f(12.0f, 10.59f)
            path.f(6.41f, 5.0f)
            path.f(5.0f, 6.41f)
            path.f(10.59f, 12.0f)
            path.f(5.0f, 17.59f)
            path.f(6.41f, 19.0f)
            path.f(12.0f, 13.41f)
            path.f(17.59f, 19.0f)
            u0_2.q(path, 19.0f, 17.59f, 13.41f, 12.0f)
            ImageVector.Builder.a(builder, path.h, 0, fill)
            return builder.b().also { cachedCloseIcon = it }
        }

        /**
         * Same cache-then-build pattern for "Filled.Image", using a single path with curved
         * corners plus a u0_2.v segment.
         */
        @JvmStatic
        fun validImageIcon(): ImageVector {
            val cached = cachedImageIcon
            if (cached != null) return cached
            val builder = ImageVector.Builder("Filled.Image", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val fillType = DefaultFillType
            val fill = SolidColor(Color.b)
            val path = PathBuilder(1)
            path.h(21.0f, 19.0f)
            path.k(5.0f)
            path.c(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
            path.d(5.0f)
            path.c(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f)
            path.l(14.0f)
            path.c(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
            path.e(14.0f)
            path.c(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
            u0_2.v(path, 8.5f, 13.5f, 2.5f, 3.01f)
            path.f(14.5f, 12.0f)
            path.g(4.5f, 6.0f)
            path.d(5.0f)
            path.g(3.5f, -4.5f)
            path.a()
            ImageVector.Builder.a(builder, path.h, 0, fill)
            return builder.b().also { cachedImageIcon = it }
        }

        /**
         * Same cache-then-build pattern for "Filled.Menu". It has three path segments, the last
         * finished through u0_2.q.
         */
        @JvmStatic
        fun validMenuIcon(): ImageVector {
            val cached = cachedMenuIcon
            if (cached != null) return cached
            val builder = ImageVector.Builder("Filled.Menu", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val fillType = DefaultFillType
            val fill = SolidColor(Color.b)
            val path = PathBuilder(1)
            path.h(3.0f, 18.0f)
            path.e(18.0f)
            path.l(-2.0f)
            path.f(3.0f, 16.0f)
            path.l(2.0f)
            path.a()
            path.h(3.0f, 13.0f)
            path.e(18.0f)
            path.l(-2.0f)
            path.f(3.0f, 11.0f)
            path.l(2.0f)
            path.a()
            path.h(3.0f, 6.0f)
            path.l(2.0f)
            path.e(18.0f)
            u0_2.q(path, 21.0f, 6.0f, 3.0f, 6.0f)
            ImageVector.Builder.a(builder, path.h, 0, fill)
            return builder.b().also { cachedMenuIcon = it }
        }

        /**
         * Same cache-then-build pattern for "Filled.VideoFile", drawn as one path with three
         * segments.
         */
        @JvmStatic
        fun validVideoFileIcon(): ImageVector {
            val cached = cachedVideoFileIcon
            if (cached != null) return cached
            val builder = ImageVector.Builder("Filled.VideoFile", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
            val fillType = DefaultFillType
            val fill = SolidColor(Color.b)
            val path = PathBuilder(1)
            path.h(14.0f, 2.0f)
            path.d(6.01f)
            path.c(-1.1f, 0.0f, -2.0f, 0.89f, -2.0f, 2.0f)
            path.f(4.0f, 20.0f)
            path.c(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
            path.e(12.0f)
            path.c(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
            path.k(8.0f)
            path.f(14.0f, 2.0f)
            path.a()
            path.h(13.0f, 9.0f)
            path.k(3.5f)
            path.f(18.5f, 9.0f)
            path.d(13.0f)
            path.a()
            path.h(14.0f, 14.0f)
            path.g(2.0f, -1.06f)
            path.l(4.12f)
            path.f(14.0f, 16.0f)
            path.l(1.0f)
            path.c(0.0f, 0.55f, -0.45f, 1.0f, -1.0f, 1.0f)
            path.d(9.0f)
            path.c(-0.55f, 0.0f, -1.0f, -0.45f, -1.0f, -1.0f)
            path.l(-4.0f)
            path.c(0.0f, -0.55f, 0.45f, -1.0f, 1.0f, -1.0f)
            path.e(4.0f)
            path.c(0.55f, 0.0f, 1.0f, 0.45f, 1.0f, 1.0f)
            path.k(14.0f)
            path.a()
            ImageVector.Builder.a(builder, path.h, 0, fill)
            return builder.b().also { cachedVideoFileIcon = it }
        }

        /**
         * Looks up key in config.h and returns null when the key is absent.
         */
        @JvmStatic
        fun getMapValue(config: SemanticsPropertyReceiver, key: SemanticsPropertyKey<*>): Any? = config.h.get(key) ?: null

        /**
         * Renders the chat welcome screen. The composer and change bits are passed explicitly.
         * When nothing relevant changed and the composer allows skipping, the body is skipped.
         * Otherwise it builds four icon-label suggestion pairs, then emits an outer box holding a
         * column with badge, title, subtitle, spacers and the idea catalog. It always ends by
         * registering a restart CodexRef.
         */
        @JvmStatic
        fun WelcomeSuggestions(
            agent: Agent,
            onSuggestion: Function1<*, *>,
            modifier: Modifier,
            composer: Composer,
            changed: Int
        ) {
            // Opened with a fixed key. The v() scope read at the end is where the restart lambda
            // is attached.
            composer.startRestartGroup(1047771285)
            // Change flags for agent and onSuggestion; the modifier slot is always marked as defaulted.
            val agentDirty = if ((changed and 6) == 0) changed or (if (composer.changed(agent)) 4 else 2) else changed
            val dirty =
                (if ((changed and 0x30) == 0) agentDirty or (if (composer.changedInstance(onSuggestion)) 32 else 16) else agentDirty) or 0x180
            val usedModifier: Modifier
            // With dirty 0x192, 0x192 and 0x93 is 0x92 (146), so skipping is possible when
            // composer.skipping agrees. If agent differs, dirty is 0x194, the masked value is 0x90
            // (144), and the full body runs.
            if ((dirty and 0x93) == 146 && composer.skipping) {
                composer.skipToGroupEnd()
                // When skipped, the caller's modifier is kept so the restart lambda receives it
                // again.
                usedModifier = modifier
            } else {
                // In this branch the modifier argument is not read. Layout starts from base, and
                // usedModifier ends up as base.
                val base = Modifier
                // The icon is cached in ka.m, shared with any other reader of that field, and
                // built only when that field is null. The bug, science and fact-check icons follow
                // the same rule with oa.m, R4.c_2.m_3 and s5.b.
                var accountTreeIcon: ImageVector? = ka.m
                if (accountTreeIcon == null) {
                    val builder = ImageVector.Builder("Outlined.AccountTree", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                    val fillType = DefaultFillType
                    val fill = SolidColor(Color.b)
                    val path = PathBuilder(1)
                    path.h(22.0f, 11.0f)
                    path.k(3.0f)
                    path.e(-7.0f)
                    path.l(3.0f)
                    path.d(9.0f)
                    path.k(3.0f)
                    path.d(2.0f)
                    path.l(8.0f)
                    path.e(7.0f)
                    path.k(8.0f)
                    path.e(2.0f)
                    path.l(10.0f)
                    path.e(4.0f)
                    path.l(3.0f)
                    path.e(7.0f)
                    path.l(-8.0f)
                    path.e(-7.0f)
                    path.l(3.0f)
                    path.e(-2.0f)
                    path.k(8.0f)
                    path.e(2.0f)
                    path.l(3.0f)
                    path.d(22.0f)
                    path.a()
                    path.h(7.0f, 9.0f)
                    path.d(4.0f)
                    path.k(5.0f)
                    path.e(3.0f)
                    path.k(9.0f)
                    path.a()
                    path.h(17.0f, 15.0f)
                    path.e(3.0f)
                    path.l(4.0f)
                    path.e(-3.0f)
                    path.k(15.0f)
                    path.a()
                    path.h(17.0f, 5.0f)
                    path.e(3.0f)
                    path.l(4.0f)
                    path.e(-3.0f)
                    path.k(5.0f)
                    path.a()
                    ImageVector.Builder.a(builder, path.h, 0, fill)
                    accountTreeIcon = builder.b()
                    ka.m = accountTreeIcon
                }
                // The label is resolved through a.a_2.T using a resource id and the composer, then
                // paired with the icon in an Pair.
                val accountTreeLabel = composeCall(composer, 0) { stringResource(2131755397) }
                val accountTreeSuggestion = Pair(accountTreeIcon, accountTreeLabel)
                var bugReportIcon: ImageVector? = oa.m
                if (bugReportIcon == null) {
                    val builder = ImageVector.Builder("Outlined.BugReport", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                    val fillType = DefaultFillType
                    val fill = SolidColor(Color.b)
                    val path = PathBuilder(1)
                    path.h(20.0f, 8.0f)
                    path.e(-2.81f)
                    path.c(-0.45f, -0.78f, -1.07f, -1.45f, -1.82f, -1.96f)
                    path.f(17.0f, 4.41f)
                    path.f(15.59f, 3.0f)
                    path.g(-2.17f, 2.17f)
                    path.b(12.96f, 5.06f, 12.49f, 5.0f, 12.0f, 5.0f)
                    path.j(-0.96f, 0.06f, -1.41f, 0.17f)
                    path.f(8.41f, 3.0f)
                    path.f(7.0f, 4.41f)
                    path.g(1.62f, 1.63f)
                    path.b(7.88f, 6.55f, 7.26f, 7.22f, 6.81f, 8.0f)
                    path.f(4.0f, 8.0f)
                    path.l(2.0f)
                    path.e(2.09f)
                    path.c(-0.05f, 0.33f, -0.09f, 0.66f, -0.09f, 1.0f)
                    path.l(1.0f)
                    path.f(4.0f, 12.0f)
                    path.l(2.0f)
                    path.e(2.0f)
                    path.l(1.0f)
                    path.c(0.0f, 0.34f, 0.04f, 0.67f, 0.09f, 1.0f)
                    path.f(4.0f, 16.0f)
                    path.l(2.0f)
                    path.e(2.81f)
                    path.c(1.04f, 1.79f, 2.97f, 3.0f, 5.19f, 3.0f)
                    path.j(4.15f, -1.21f, 5.19f, -3.0f)
                    path.f(20.0f, 18.0f)
                    path.l(-2.0f)
                    path.e(-2.09f)
                    path.c(0.05f, -0.33f, 0.09f, -0.66f, 0.09f, -1.0f)
                    path.l(-1.0f)
                    path.e(2.0f)
                    path.l(-2.0f)
                    path.e(-2.0f)
                    path.l(-1.0f)
                    path.c(0.0f, -0.34f, -0.04f, -0.67f, -0.09f, -1.0f)
                    u0_2.q(path, 20.0f, 10.0f, 20.0f, 8.0f)
                    path.h(16.0f, 12.0f)
                    path.l(3.0f)
                    path.c(0.0f, 0.22f, -0.03f, 0.47f, -0.07f, 0.7f)
                    path.g(-0.1f, 0.65f)
                    path.g(-0.37f, 0.65f)
                    path.c(-0.72f, 1.24f, -2.04f, 2.0f, -3.46f, 2.0f)
                    path.j(-2.74f, -0.77f, -3.46f, -2.0f)
                    path.g(-0.37f, -0.64f)
                    path.g(-0.1f, -0.65f)
                    path.b(8.03f, 15.48f, 8.0f, 15.23f, 8.0f, 15.0f)
                    path.l(-4.0f)
                    path.c(0.0f, -0.23f, 0.03f, -0.48f, 0.07f, -0.7f)
                    path.g(0.1f, -0.65f)
                    path.g(0.37f, -0.65f)
                    path.c(0.3f, -0.52f, 0.72f, -0.97f, 1.21f, -1.31f)
                    path.g(0.57f, -0.39f)
                    path.g(0.74f, -0.18f)
                    path.c(0.31f, -0.08f, 0.63f, -0.12f, 0.94f, -0.12f)
                    path.c(0.32f, 0.0f, 0.63f, 0.04f, 0.95f, 0.12f)
                    path.g(0.68f, 0.16f)
                    path.g(0.61f, 0.42f)
                    path.c(0.5f, 0.34f, 0.91f, 0.78f, 1.21f, 1.31f)
                    path.g(0.38f, 0.65f)
                    path.g(0.1f, 0.65f)
                    path.c(0.04f, 0.22f, 0.07f, 0.47f, 0.07f, 0.69f)
                    path.l(1.0f)
                    path.a()
                    path.h(10.0f, 14.0f)
                    path.e(4.0f)
                    path.l(2.0f)
                    path.e(-4.0f)
                    path.a()
                    path.h(10.0f, 10.0f)
                    path.e(4.0f)
                    path.l(2.0f)
                    path.e(-4.0f)
                    path.a()
                    ImageVector.Builder.a(builder, path.h, 0, fill)
                    bugReportIcon = builder.b()
                    oa.m = bugReportIcon
                }
                val bugReportLabel = composeCall(composer, 0) { stringResource(2131755398) }
                val bugReportSuggestion = Pair(bugReportIcon, bugReportLabel)
                var scienceIcon: ImageVector? = R4.c_2.m_3
                if (scienceIcon == null) {
                    val builder = ImageVector.Builder("Outlined.Science", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                    val fillType = DefaultFillType
                    val fill = SolidColor(Color.b)
                    val path = PathBuilder(1)
                    path.h(13.0f, 11.33f)
                    path.f(18.0f, 18.0f)
                    path.d(6.0f)
                    path.g(5.0f, -6.67f)
                    path.k(6.0f)
                    path.e(2.0f)
                    path.h(15.96f, 4.0f)
                    path.d(8.04f)
                    path.b(7.62f, 4.0f, 7.39f, 4.48f, 7.65f, 4.81f)
                    path.f(9.0f, 6.5f)
                    path.l(4.17f)
                    path.f(3.2f, 18.4f)
                    path.b(2.71f, 19.06f, 3.18f, 20.0f, 4.0f, 20.0f)
                    path.e(16.0f)
                    path.c(0.82f, 0.0f, 1.29f, -0.94f, 0.8f, -1.6f)
                    path.f(15.0f, 10.67f)
                    path.k(6.5f)
                    path.g(1.35f, -1.69f)
                    path.b(16.61f, 4.48f, 16.38f, 4.0f, 15.96f, 4.0f)
                    path.f(15.96f, 4.0f)
                    path.a()
                    ImageVector.Builder.a(builder, path.h, 0, fill)
                    scienceIcon = builder.b()
                    R4.c_2.m_3 = scienceIcon
                }
                val scienceLabel = composeCall(composer, 0) { stringResource(2131755400) }
                val scienceSuggestion = Pair(scienceIcon, scienceLabel)
                var factCheckIcon: ImageVector? = s5.b
                if (factCheckIcon == null) {
                    // This is the only builder here passing true in the eighth argument, matching
                    // its "AutoMirrored" name. Its paths are added with 1 instead of 0 in
                    // ImageVector.Builder.a.
                    val builder = ImageVector.Builder("AutoMirrored.Outlined.FactCheck", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, true, 96)
                    val black: Long = Color.b
                    val fill = SolidColor(black)
                    val path = PathBuilder(1)
                    path.h(20.0f, 3.0f)
                    path.d(4.0f)
                    path.b(2.9f, 3.0f, 2.0f, 3.9f, 2.0f, 5.0f)
                    path.l(14.0f)
                    path.c(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
                    path.e(16.0f)
                    path.c(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                    path.k(5.0f)
                    path.b(22.0f, 3.9f, 21.1f, 3.0f, 20.0f, 3.0f)
                    path.a()
                    path.h(20.0f, 19.0f)
                    path.d(4.0f)
                    path.k(5.0f)
                    path.e(16.0f)
                    path.k(19.0f)
                    path.a()
                    ImageVector.Builder.a(builder, path.h, 1, fill)
                    val checkFill = SolidColor(black)
                    // The check mark and three short bars are built as explicit node lists rather
                    // than through PathBuilder. Each list ends with the same shared r0.j.c instance.
                    val checkNodes = ArrayList<Any>(32)
                    checkNodes.add(PathNode.MoveTo(19.41f, 10.42f))
                    checkNodes.add(PathNode.RelativeLineTo(-1.42f, -1.42f))
                    checkNodes.add(PathNode.RelativeLineTo(-3.17f, 3.17f))
                    checkNodes.add(PathNode.RelativeLineTo(-1.41f, -1.42f))
                    checkNodes.add(PathNode.RelativeLineTo(-1.41f, 1.41f))
                    checkNodes.add(PathNode.RelativeLineTo(2.82f, 2.84f))
                    val close = PathNode.Close
                    checkNodes.add(close)
                    ImageVector.Builder.a(builder, checkNodes, 1, checkFill)
                    val firstLineFill = SolidColor(black)
                    val firstLine = ArrayList<Any>(32)
                    firstLine.add(PathNode.MoveTo(5.0f, 7.0f))
                    firstLine.add(PathNode.RelativeHorizontalTo(5.0f))
                    firstLine.add(PathNode.RelativeVerticalTo(2.0f))
                    firstLine.add(PathNode.RelativeHorizontalTo(-5.0f))
                    firstLine.add(close)
                    ImageVector.Builder.a(builder, firstLine, 1, firstLineFill)
                    val secondLineFill = SolidColor(black)
                    val secondLine = ArrayList<Any>(32)
                    secondLine.add(PathNode.MoveTo(5.0f, 11.0f))
                    secondLine.add(PathNode.RelativeHorizontalTo(5.0f))
                    secondLine.add(PathNode.RelativeVerticalTo(2.0f))
                    secondLine.add(PathNode.RelativeHorizontalTo(-5.0f))
                    secondLine.add(close)
                    ImageVector.Builder.a(builder, secondLine, 1, secondLineFill)
                    val thirdLineFill = SolidColor(black)
                    val thirdLine = ArrayList<Any>(32)
                    thirdLine.add(PathNode.MoveTo(5.0f, 15.0f))
                    thirdLine.add(PathNode.RelativeHorizontalTo(5.0f))
                    thirdLine.add(PathNode.RelativeVerticalTo(2.0f))
                    thirdLine.add(PathNode.RelativeHorizontalTo(-5.0f))
                    thirdLine.add(close)
                    ImageVector.Builder.a(builder, thirdLine, 1, thirdLineFill)
                    factCheckIcon = builder.b()
                    s5.b = factCheckIcon
                }
                // The order is fixed: account tree, bug report, science, then fact check. The
                // fourth label is resolved only after the first three pairs exist.
                val suggestions = arrayOfNulls<Pair<*, *>>(4)
                suggestions[0] = accountTreeSuggestion
                suggestions[1] = bugReportSuggestion
                suggestions[2] = scienceSuggestion
                val factCheckLabel = composeCall(composer, 0) { stringResource(2131755399) }
                suggestions[3] = Pair(factCheckIcon, factCheckLabel)
                listOf(*suggestions)

                // Outer box tagged "chat-welcome".
                val rootModifier = ChatModifiers.decorate(Modifier.fillMaxSize(), ChatModifiers.rememberDecoration(composer)).testTag("chat-welcome")
                // Box measure policy, composite key hash, locals and modifier are all read before
                // the node is emitted, because the setters below apply these captured values.
                val boxPolicy = maybeCachedBoxMeasurePolicy(Alignment.BottomCenter, false)
                val boxHash = composer.compoundKeyHash
                val boxLocals: CompositionLocalMap = composer.currentCompositionLocalMap
                val boxModifier = composer.materialize(rootModifier)
                val nodeConstructor = ComposeUiNode.Constructor
                val applier = composer.applier
                // Any applier that is not an Applier<*> leads to invalidApplier() and a NullPointerException,
                // so no setter below runs.
                if (applier !is Applier<*>) {
                    invalidApplier()
                    throw NullPointerException()
                }
                composer.startReusableNode()
                // composer.inserting chooses between l(nodeConstructor) and n0(). The same flag also
                // forces the key-hash setter further down.
                if (composer.inserting) {
                    composer.createNode(nodeConstructor)
                } else {
                    composer.useNode()
                }
                val setMeasurePolicy = ComposeUiNode.SetMeasurePolicy
                // Setters run in a fixed order: measure policy, locals, key hash, then modifier.
                // The column repeats the same sequence.
                Updater<ComposeUiNode>(composer).set(boxPolicy, setMeasurePolicy)
                val setLocals = ComposeUiNode.SetResolvedCompositionLocals
                Updater<ComposeUiNode>(composer).set(boxLocals, setLocals)
                val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
                // The key-hash setter runs when composer.inserting is set or when composer.rememberedValue() no longer
                // equals the hash captured above.
                if (composer.inserting || composer.rememberedValue() != boxHash) {
                    composer.updateRememberedValue(boxHash); composer.apply(boxHash, setCompositeKeyHash)
                }
                val setModifier = ComposeUiNode.SetModifier
                Updater<ComposeUiNode>(composer).set(boxModifier, setModifier)

                // Inner column.
                val columnModifier = base.fillMaxWidth(1.0f).padding(Spacing.screenHorizontal, Spacing.screenVertical)
                val horizontal: Alignment.Horizontal = Alignment.CenterHorizontally
                // The column uses Arrangement.Top vertically and Alignment.CenterHorizontally horizontally, with flag value 48
                // passed to y.u_2.a.
                val columnPolicy = composeCall(composer, 0) { columnMeasurePolicy(Arrangement.Top, horizontal) }
                val columnHash = composer.compoundKeyHash
                val columnLocals: CompositionLocalMap = composer.currentCompositionLocalMap
                val columnContentModifier = composer.materialize(columnModifier)
                // Same applier check as for the box. It is repeated because the column emits its
                // own node.
                if (applier !is Applier<*>) {
                    invalidApplier()
                    throw NullPointerException()
                }
                composer.startReusableNode()
                if (composer.inserting) {
                    composer.createNode(nodeConstructor)
                } else {
                    composer.useNode()
                }
                Updater<ComposeUiNode>(composer).set(columnPolicy, setMeasurePolicy)
                Updater<ComposeUiNode>(composer).set(columnLocals, setLocals)
                if (composer.inserting || composer.rememberedValue() != columnHash) {
                    composer.updateRememberedValue(columnHash); composer.apply(columnHash, setCompositeKeyHash)
                }
                Updater<ComposeUiNode>(composer).set(columnContentModifier, setModifier)

                val badgeShape: RoundedCornerShape = Shapes.badge
                val colorScheme = LocalColorScheme
                // Container and content colors come from fields c and a of the same color-scheme
                // object read from the composer.
                val badgeContainerColor = (composer.consume(colorScheme) as ColorScheme).primaryContainer
                val badgeContentColor = (composer.consume(colorScheme) as ColorScheme).primary
                // The badge is sized through c_2.n(base, 56.0f), shaped by Shapes.badge, and
                // filled with WelcomeBadgeContent(agent, 0) wrapped under a fixed key.
                composeCall(composer, 0) { Surface(
                    base.size(56.0.dp),
                    shape = badgeShape,
                    color = badgeContainerColor,
                    contentColor = badgeContentColor,
                    content = composableLambda(composer, 1385903596, true, WelcomeBadgeContent(agent, 0)) as @Composable () -> Unit,
                ) }
                // Fixed-size gaps from Spacing separate badge, title, subtitle and catalog.
                // Changing these values changes only vertical rhythm.
                composeCall(composer, 0) { Spacer(base.height(Spacing.afterBadge)) }
                val title = composeCall(composer, 0) { stringResource(2131755415) }
                val typography = LocalTypography
                // The title uses typography field f with default color. The subtitle below uses
                // field k and color-scheme field s. Both pass X0.i_2(3) in the same argument slot.
                val titleStyle = (composer.consume(typography) as Typography).headlineSmall
                composeCall(composer, 0) { Text(title, textAlign = TextAlign.Center, style = titleStyle) }
                composeCall(composer, 0) { Spacer(base.height(Spacing.afterTitle)) }
                val subtitle = composeCall(composer, 0) { stringResource(2131755414) }
                val subtitleStyle = (composer.consume(typography) as Typography).bodyMedium
                composeCall(composer, 0) { Text(subtitle, color = (composer.consume(colorScheme) as ColorScheme).onSurfaceVariant, textAlign = TextAlign.Center, style = subtitleStyle) }
                val subtitleGap = Spacing.afterSubtitle
                usedModifier = base
                composeCall(composer, 0) { Spacer(usedModifier.height(subtitleGap)) }
                // Shifting dirty right by 3 and masking with 0xe moves onSuggestion's bits into
                // the callee's first slot. For example, 0x194 becomes 0x2, and 0x1A2 (onSuggestion
                // changed) becomes 0x4.
                IdeaCatalog.render(onSuggestion, composer, (dirty shr 3) and 0xe)
                // There is one q(true) per e0() above, taking the inner column first and the outer
                // box second. Dropping or reordering either breaks the pairing.
                composer.endNode()
                composer.endNode()
            }
            // Runs on both paths. The restart receives the original changed value, not dirty, plus
            // usedModifier, which is the caller's modifier when skipped and base otherwise.
            val scope = composer.endRestartGroup()
            if (scope != null) {
                scope.updateScope(CodexRef(agent, onSuggestion, usedModifier, changed, 11) as (Composer, Int) -> Unit)
            }
        }

        /** Packs [first] into the high and [second] into the low 32 bits. */
        @JvmStatic
        fun packTwoInts(first: Int, second: Int): Long = second.toLong() and 0xFFFFFFFFL or (first.toLong() shl 32)

        /**
         * Returns null for an accepted id. Otherwise it returns a fixed message, produced when
         * either piece derived from modelId around '/' satisfies s_2.h1.
         */
        @JvmStatic
        fun validateModelId(modelId: String): String? {
            val slash = s_2.C1(modelId, '/', "")
            val rightPart = s_2.y1(modelId, '/', "")

            if (s_2.h1(slash) || s_2.h1(rightPart)) {
                return "must look like \"providerId/modelId\""
            }
            return null // valid
        }

        /**
         * Android's Trace.beginSection rejects names longer than 127 characters, so longer names
         * are cut. A 200-character name becomes its first 127 characters. Every call must be
         * matched by Trace.endSection on the same thread.
         */
        @JvmStatic
        fun beginTrace(name: String) {
            val label: String =
                if (name.length <= 127) {
                    name
                } else {
                    name.substring(0, 127)
                }
            Trace.beginSection(label)
        }

        /**
         * Copies until read returns a negative value and returns the total count. A read of 0
         * writes nothing and loops again. Neither stream is flushed or closed here.
         */
        @JvmStatic
        fun copyStream(input: InputStream, output: OutputStream, bufferSize: Int): Long {
            var count: Long = 0L
            var n: Int
            val buffer = ByteArray(bufferSize)
            n = input.read(buffer)
            while (n >= 0) {
                output.write(buffer, 0, n)
                count += n
                n = input.read(buffer)
            }
            return count
        }

        /**
         * Creates a continuation without starting it. A block that is already an BaseContinuationImpl creates
         * its own. Otherwise the block is wrapped in G3.b_2 for the exact EmptyCoroutineContext context or in
         * G3.c_2 with the context, using the same identity test as invokeSuspendBlock.
         */
        @JvmStatic
        fun createCoroutine(completion: Continuation<Any?>, block: Function2<Any?, Continuation<Any?>, Any?>, value: Any?): Continuation<*> {
            when (block) {
                is BaseContinuationImpl -> return block.create(value, completion)
                else -> {
                    val context: CoroutineContext = completion.context
                    if (context === EmptyCoroutineContext) {
                        return G3.b_2(completion, block, value)
                    }
                    return G3.c_2(completion, context, block, value)
                }
            }
        }

        /**
         * Plain Int equality, the same as isSameInt.
         */
        @JvmStatic
        fun intsEqual(a: Int, b: Int): Boolean = a == b

        /**
         * Plain Int equality. clipModeToString uses it for each case.
         */
        @JvmStatic
        fun isSameInt(a: Int, b: Int): Boolean = a == b

        /**
         * Walks the whole sequence from V3.n_2.P(graph, F1.b_2.o), so cost grows with its length.
         * An empty sequence throws NoSuchElementException, and the final element is cast to
         * NavDestination.
         */
        @JvmStatic
        fun lastElement(graph: NavGraph): NavDestination {
            val iterator = graph.childHierarchy().iterator()
            if (!iterator.hasNext()) {
                throw NoSuchElementException("Sequence is empty.")
            }
            var last = iterator.next()
            while (iterator.hasNext()) {
                last = iterator.next()
            }
            return last as NavDestination
        }

        /** Halves both packed 32-bit halves with an arithmetic shift. */
        @JvmStatic
        fun shiftPackedLong(value: Long): Long {
            // Each half is shifted on its own, so no bit crosses between them. Arithmetic shift
            // rounds toward negative infinity: high -3 becomes -2 and low 5 becomes 2.
            val high = (value shr 32).toInt()
            val low = (value and 0xFFFFFFFFL).toInt()
            val high2 = high shr 1
            val low2 = low shr 1
            // Masking the low half stops its sign bits from overwriting the high half when
            // combined.
            return (low2.toLong() and 0xFFFFFFFFL) or (high2.toLong() shl 32)
        }

        @JvmStatic
        fun visualMimeType(input: PickVisualMedia.VisualMediaType): String? {
            val mimeType: String?
            if (input is PickVisualMedia.ImageOnly) {
                mimeType = "image/*"
            } else {
                if (input !is g.d_2) {
                    throw A3.f_2(0)
                }
                mimeType = null
            }
            return mimeType
        }

        /**
         * Returns the 5-bit field starting at bit shift, always in 0..31. For example, value 0x3E0
         * with shift 5 gives 31.
         */
        @JvmStatic
        fun extractBits(value: Int, shift: Int): Int = + ((value shr shift) and 0x1F)

        /**
         * For an ContinuationImpl, it returns intercepted(), falling back to completion when that is null.
         * Any other continuation is returned as is.
         */
        @JvmStatic
        fun unwrapIntercepted(completion: Continuation<*>): Continuation<*> {
            val impl = completion as? ContinuationImpl
            return if (impl != null) impl.intercepted() ?: completion else completion
        }

        /**
         * Returns prefix unchanged when the s_2.H1 form of segment is empty, even if prefix is
         * empty too. Returns that form alone when only prefix is empty.
         */
        @JvmStatic
        fun joinPathSegment(prefix: String, segment: String): String {
            val trimmed = s_2.H1(segment).toString()
            if (trimmed.length == 0) return prefix
            if (prefix.length == 0) return trimmed

            // No space next to whitespace, CJK text or the configured punctuation.
            val separator =
                if (
                    O_2.B(s_2.i1(prefix)) ||
                    O_2.B(s_2.a1(trimmed)) ||
                    s_2.i1(prefix).isCjkChar() ||
                    s_2.a1(trimmed).isCjkChar() ||
                    s_2.i1(prefix) in CharSets.noSpaceAfter ||
                    s_2.a1(trimmed) in CharSets.noSpaceBefore
                ) {
                    ""
                } else " "
            // The separator is either empty or a single space, never more.
            return prefix + separator + trimmed
        }

        /**
         * Covers the Hiragana and Katakana blocks (0x3040..0x30FF), CJK Extension A
         * (0x3400..0x4DBF) and CJK Unified Ideographs (0x4E00..0x9FFF). '中' (0x4E2D) is true,
         * while 'A' and Hangul (0xAC00 onward) are false.
         */
        @JvmStatic
        fun Char.isCjkChar(): Boolean {
            return this.code in 0x3040..0x30FF ||
                this.code in 0x3400..0x4DBF ||
                this.code in 0x4E00..0x9FFF
        }

        /**
         * Reflective handle to Trace.isTagEnabled(long). It stays null until the first successful
         * lookup below API 29, then is reused.
         */
        @JvmField
        var isTagEnabledMethod: Method? = null

        /**
         * Value of Trace.TRACE_TAG_APP read by reflection. It stays 0 until the first lookup runs.
         */
        @JvmField
        var traceTagApp: Long = 0

        /**
         * From API 29 it delegates to N1.a_2.a(). Below that it reflects on Trace once, caching
         * the field value and method. A lookup failure leaves the method null, so the lookup is
         * retried on the next call.
         */
        @JvmStatic
        fun isTraceTagEnabled(): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return android.os.Trace.isEnabled()
            }
            return try {
                if (isTagEnabledMethod == null) {
                    val traceClass = Trace::class.java
                    val traceTagAppField = traceClass.getField("TRACE_TAG_APP")
                    traceTagApp = traceTagAppField.getLong(null)
                    isTagEnabledMethod =
                        traceClass.getMethod("isTagEnabled", java.lang.Long.TYPE)
                }
                // The cached traceTagApp is passed as the argument. A static method is invoked
                // with a null receiver.
                return isTagEnabledMethod!!.invoke(null, traceTagApp) as Boolean
            } catch (e: Exception) {
                // An exception thrown inside isTagEnabled is unwrapped: a RuntimeException cause
                // is rethrown as is, and any other cause is wrapped. Lookup or access failures are
                // logged at verbose level, and the method returns false.
                when (e) {
                    is InvocationTargetException -> {
                        val cause: Throwable? = e.cause
                        if (cause is RuntimeException) {
                            throw cause
                        }
                        throw RuntimeException(cause)
                    }
                    else -> {
                        Log.v("Trace", "Unable to call isTagEnabled via reflection", e)
                    }
                }
                false
            }
        }

    } // companion object

    /**
     * This and the four members after it are the instance contract that subclasses implement. No
     * helper in the companion calls them.
     */
    abstract fun matchesFormat(node: C0.h_2): Boolean

    abstract fun decodeString(bytes: ByteArray, offset: Int, length: Int): String

    abstract fun readValue(node: C0.h_2): Any?

    abstract fun writeBytes(bytes: ByteArray, offset: Int, limit: Int): Int

    abstract fun encodeChars(chars: CharSequence, out: ByteArray, offset: Int, length: Int): Int

} // class ComposeUtils
