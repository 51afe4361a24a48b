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

import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.text.TextStyle
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LocalColorScheme
import androidx.compose.material3.Typography
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.CompositionLocalMap
import androidx.compose.runtime.RecomposeScopeImpl
import androidx.compose.runtime.Composer
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Build
import android.os.Trace
import android.util.Log
import app.agent.Agent
import app.chat.ChatModifiers
import app.chat.ChatUiState
import app.chat.WelcomeBadgeContent
import app.codex.CodexRef
import app.text.CharSets
import app.theme.Shapes
import app.theme.Spacing
import androidx.compose.ui.Modifier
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Applier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.semantics.SemanticsPropertyKey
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
import androidx.compose.ui.materialize
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import app.compose.composeCall
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.FactCheck
import androidx.compose.material.icons.filled.AutoAwesome
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.VideoFile
import androidx.compose.material.icons.outlined.AccountTree
import androidx.compose.material.icons.outlined.BugReport
import androidx.compose.material.icons.outlined.Science
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.SemanticsConfiguration
import androidx.compose.ui.text.font.TypefaceHelperMethodsApi28
import androidx.compose.ui.util.packInts
import app.actions.Idea
import app.actions.IdeaPicker
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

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

        /** The library's rememberSaveableStateHolder (its R8 copy is in ComposeUtilsLibraryPart.kt). */
        @JvmStatic
        fun rememberState(composer: Composer): SaveableStateHolder = composeCall(composer, 0) { rememberSaveableStateHolder() }

        /**
         * Returns the Resources of the Context read from the composer. The first read's result is
         * discarded, but the read still happens before the Context lookup.
         */
        @JvmStatic
        fun currentResources(composer: Composer): Resources {
            composer.consume(LocalConfiguration)
            return (composer.consume(LocalContext)).resources
        }

        /**
         * True only when flags g, l and p are all false, Q is null, and collections h, i and j are
         * all empty. Any single set flag, non-null Q or non-empty collection makes it false.
         */
        @JvmStatic
        fun isStateEmpty(state: ChatUiState): Boolean = !state.isLoading && state.messages.isEmpty() && !state.isRunning && !state.awaitingResponse && state.error == null && state.permissions.isEmpty() && state.pendingQuestions.isEmpty()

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
                (start == 1 || start == 2) && style.weight != resolvedStyle && resolvedStyle >= k && style.weight.weight < k.weight
            val isFontStyleNeeded =
                (start == 1 || start == 3) && end != style.style.value
            // Early return keeps the same Typeface instance when nothing changes, so callers can
            // compare by identity.
            if (!isFontStyleNeeded && !isFontWeightNeeded) return tf
            val needItalic = if (isFontStyleNeeded) end == 1 else false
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
                    if (isFontWeightNeeded) resolvedStyle.weight else style.weight.weight
                val italic = if (isFontStyleNeeded) needItalic else style.style.value == 1
                TypefaceHelperMethodsApi28.create(tf, weight, italic)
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
        fun reorderLongHalves(x: Long): Long = packInts((x shr 32).toInt(), (x and 0xFFFFFFFFL).toInt())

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

        /** Starts block with value and completion, unintercepted (the stdlib's startCoroutineUninterceptedOrReturn; the R8 copy is in ComposeUtilsLibraryPart.kt). */
        @JvmStatic
        fun invokeSuspendBlock(
            completion: Continuation<Any?>, block: Function2<Any?, Continuation<Any?>, Any?>, value: Any?): Any? =
            (block as suspend Any?.() -> Any?).startCoroutineUninterceptedOrReturn(value, completion)

        /** The library's Filled.AutoAwesome (its R8 copy is in ComposeUtilsLibraryPart.kt). */
        @JvmStatic
        fun validAutoAwesomeIcon(): ImageVector = cachedAutoAwesomeIcon ?: Icons.Filled.AutoAwesome.also { cachedAutoAwesomeIcon = it }

        /** The library's Filled.Close (its R8 copy is in ComposeUtilsLibraryPart.kt). */
        @JvmStatic
        fun validCloseIcon(): ImageVector = cachedCloseIcon ?: Icons.Filled.Close.also { cachedCloseIcon = it }

        /** The library's Filled.Image (its R8 copy is in ComposeUtilsLibraryPart.kt). */
        @JvmStatic
        fun validImageIcon(): ImageVector = cachedImageIcon ?: Icons.Filled.Image.also { cachedImageIcon = it }

        /** The library's Filled.Menu (its R8 copy is in ComposeUtilsLibraryPart.kt). */
        @JvmStatic
        fun validMenuIcon(): ImageVector = cachedMenuIcon ?: Icons.Filled.Menu.also { cachedMenuIcon = it }

        /** The library's Filled.VideoFile (its R8 copy is in ComposeUtilsLibraryPart.kt). */
        @JvmStatic
        fun validVideoFileIcon(): ImageVector = cachedVideoFileIcon ?: Icons.Filled.VideoFile.also { cachedVideoFileIcon = it }

        /** The file list's image-file icon (files/FileIcons): the Filled.Image above. */
        @JvmStatic
        fun getImageIcon(): ImageVector = validImageIcon()

        /** The file list's video-file icon (files/FileIcons): the Filled.VideoFile above. */
        @JvmStatic
        fun getVideoFileIcon(): ImageVector = validVideoFileIcon()

        /**
         * Looks up key in config.h and returns null when the key is absent.
         */
        @JvmStatic
        fun getMapValue(config: SemanticsConfiguration, key: SemanticsPropertyKey<*>): Any? = config.getOrElseNullable(key as SemanticsPropertyKey<Any?>) { null }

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
                val accountTreeIcon = Icons.Outlined.AccountTree
                // The label is resolved through a.a_2.T using a resource id and the composer, then
                // paired with the icon in an Pair.
                val accountTreeLabel = composeCall(composer, 0) { stringResource(2131755397) }
                val accountTreeSuggestion = Pair(accountTreeIcon, accountTreeLabel)
                val bugReportIcon = Icons.Outlined.BugReport
                val bugReportLabel = composeCall(composer, 0) { stringResource(2131755398) }
                val bugReportSuggestion = Pair(bugReportIcon, bugReportLabel)
                val scienceIcon = Icons.Outlined.Science
                val scienceLabel = composeCall(composer, 0) { stringResource(2131755400) }
                val scienceSuggestion = Pair(scienceIcon, scienceLabel)
                val factCheckIcon = Icons.AutoMirrored.Outlined.FactCheck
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
                composeCall(composer, (dirty shr 3) and 0xe) { IdeaPicker(onSuggestion as (Idea) -> Unit) }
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
            val slash = modelId.substringBefore('/', "")
            val rightPart = modelId.substringAfter('/', "")

            if (slash.isBlank() || rightPart.isBlank()) {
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

        /** Creates a continuation without starting it (the stdlib's createCoroutineUnintercepted; the R8 copy is in ComposeUtilsLibraryPart.kt). */
        @JvmStatic
        fun createCoroutine(completion: Continuation<Any?>, block: Function2<Any?, Continuation<Any?>, Any?>, value: Any?): Continuation<*> =
            (block as suspend Any?.() -> Any?).createCoroutineUnintercepted(value, completion)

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
                if (input !is PickVisualMedia.ImageAndVideo) {
                    throw NoWhenBranchMatchedException()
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
            val trimmed = segment.trim()
            if (trimmed.length == 0) return prefix
            if (prefix.length == 0) return trimmed

            // No space next to whitespace, CJK text or the configured punctuation.
            val separator =
                if (
                    prefix.last().isWhitespace() ||
                    trimmed.first().isWhitespace() ||
                    prefix.last().isCjkChar() ||
                    trimmed.first().isCjkChar() ||
                    prefix.last() in CharSets.noSpaceAfter ||
                    trimmed.first() in CharSets.noSpaceBefore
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

    abstract fun decodeString(bytes: ByteArray, offset: Int, length: Int): String


    abstract fun writeBytes(bytes: ByteArray, offset: Int, limit: Int): Int

    abstract fun encodeChars(chars: CharSequence, out: ByteArray, offset: Int, length: Int): Int

} // class ComposeUtils
