/*
 * A prepared OpenCode update waiting in the managed binary directory: the downloaded binary, the
 * metadata it is to be installed under, and the installed version (normalized) it was prepared
 * against. TaskDispatcher kind 10 swaps it in as a journaled transaction.
 */
package app.runtime2

import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import java.io.File

data class UpdateCandidate(
    val candidateBinary: File,
    val candidateMetadata: LocalRuntimeMetadata,
    val expectedVersion: String,
)
