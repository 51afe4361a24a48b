/*
 * Pairs local runtime metadata with the free byte count measured alongside it.
 */
package app.runtime2

import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata

data class RuntimePreparationSnapshot(
    val metadata: LocalRuntimeMetadata,
    val freeBytes: Long,
)
