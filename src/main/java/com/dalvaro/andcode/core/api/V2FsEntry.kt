package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

/** Raw file entry. */
@Serializable
internal data class V2FsEntry(
    val path: String,
    val type: String,
)
