/*
 * Captures a composable's arguments and changed bits so recomposition can call the same composable
 * again. switchIndex selects the target, and the four argument slots are cast back to that
 * composable's parameter types. p1 supplies the Composer, while p2 is read as a Number and
 * discarded.
 */
package app.ui

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import app.catalog.CachedCatalog
import app.controller.ItemController
import app.motion.ItemState
import app.motion.MotionSpec
import app.shared.AppSupport
import app.widgets.WidgetStyle
import app.widgets.Widgets
import kotlin.jvm.internal.Lambda
import androidx.compose.runtime.updateChangedFlags

/** Recompose callback for several composables; [switchIndex] selects the one called again with [changed]. */
class ChangedLambda(
    @JvmField val target: Any?,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val changed: Int,
    @JvmField val switchIndex: Int,
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {

    /**
     * Stores the modifier in target and the catalog in first, with switch 2. Branch 2 swaps them
     * back when it calls the composable.
     */
    constructor(
        catalog: CachedCatalog,
        modifier: Modifier,
        spec: MotionSpec,
        label: String,
        content: ComposableContent,
        changed: Int,
    ) : this(modifier, catalog, spec, label, content, changed, 2)


    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (switchIndex) {

            0 -> {
                val composer = p1 as Composer
                (p2 as Number).toInt()
                // Only this branch sets bit 1 after S.d_2.g0; the other branches set it before the
                // call.
                val flags = updateChangedFlags(changed) or 1
                (target as ComposableContent).invoke(first, second, third, fourth, composer, flags)
                Unit
            }

            1 -> {
                val composer = p1 as Composer
                (p2 as Number).toInt()
                val flags = updateChangedFlags(changed or 0x1)
                val modifier = first as Modifier
                // target goes first and the modifier second, so the slots are not in declaration
                // order here.
                androidx.compose.ui.viewinterop.a_2.a(
                    target as Function1<*, *>,
                    modifier,
                    second as Function1<*, *>,
                    third as Function1<*, *>,
                    fourth as Function1<*, *>,
                    composer,
                    flags,
                )
                Unit
            }

            2 -> {
                val composer = p1 as Composer
                (p2 as Number).toInt()
                val flags = updateChangedFlags(changed or 0x1)
                // The catalog comes from first and the modifier from target, matching the
                // secondary constructor's layout.
                AppSupport.CrossfadeWithLabel(
                    first as CachedCatalog,
                    target as Modifier,
                    second as MotionSpec,
                    third as String,
                    fourth as ComposableContent,
                    composer,
                    flags,
                )

                Unit
            }

            3 -> {
                val composer = p1 as Composer
                (p2 as Number).toInt()
                val flags = updateChangedFlags(changed or 0x1)
                AppSupport.AnimatedContentBody(
                    target as ItemState,
                    first as Modifier,
                    second as MotionSpec,
                    third as Function1<*, *>,
                    fourth as ComposableContent,
                    composer,
                    flags,
                )
                Unit
            }

            else -> {
                val composer = p1 as Composer
                (p2 as Number).toInt()
                val flags = updateChangedFlags(changed or 0x1)

                // Every switchIndex other than 0..3, including negative values, calls
                // ControlledItem.
                Widgets.ControlledItem(
                    target as ItemController,
                    first as Function0<*>,
                    second as Modifier,
                    third as WidgetStyle,
                    fourth as Function1<*, *>,
                    composer,
                    flags,
                )

                Unit
            }

        }

    }
}
