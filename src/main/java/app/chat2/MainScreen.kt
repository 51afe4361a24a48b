/*
 * Top-level members of the main screen file that the lowered route and effect code reads.
 */
@file:JvmName("MainScreenKt")

package app.chat2

import androidx.compose.runtime.State

/** The main screen's shared theme holder; the lowered callers read it before their body and use nothing of it. */
@JvmField
val themeConfig: Any = Any()

/** Whether a flag state is on; a guarded action runs only while it is off. */
fun isEnabled(state: State<*>): Boolean = state.value == true

/** The permission-mode indicator's style holder; ModeChangeHandler reads it before its call and uses nothing of it. */
@JvmField
val modeIndicatorStyle: Any = Any()
