package app.launcher

import androidx.activity.compose.ManagedActivityResultLauncher

/** The navigation graph's name for the activity-result launchers MainActivity registers (pickers, imports). */
typealias ResultLauncher = ManagedActivityResultLauncher<Any?, Any?>
