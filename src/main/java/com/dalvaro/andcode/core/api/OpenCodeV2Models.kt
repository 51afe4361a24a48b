/*
 * Wire models of the V2 OpenCode API (paths under api/), decoded from `data` envelopes and mapped
 * onto the shared models by the V2 client's mappers.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Wraps a V2 response: a body without data decodes to null data instead of failing.
 */
@Serializable
data class V2DataEnvelope<T>(val data: T? = null) {
    /**
     * Returns the data property as is, null included.
     */
    fun data(): T? = data
}

@Serializable
data class V2Project(
    val id: String,
    val name: String? = null,
    val canonical: String? = null,
)

/**
 * A location without a directory decodes with an empty one.
 */
@Serializable
data class V2LocationInfo(
    val directory: String = "",
    val project: V2Project? = null,
)

/**
 * Property names match the wire keys as written. A missing time decodes as OpenCodeTime(), and the
 * other optional fields decode as null.
 */
@Serializable
data class V2SessionInfo(
    val id: String,
    val slug: String? = null,
    val projectID: String? = null,
    val parentID: String? = null,
    val location: V2LocationInfo? = null,
    val title: String? = null,
    val version: String? = null,
    val time: OpenCodeTime = OpenCodeTime(),
    val tokens: OpenCodeSessionTokens? = null,
    val metadata: JsonObject? = null,
)

/**
 * The wire key sessionID maps onto sessionId. action is required, and resources defaults to an
 * empty list.
 */
@Serializable
data class V2PermissionRequest(
    val id: String,
    @SerialName("sessionID") val sessionId: String,
    val action: String,
    val resources: List<String> = emptyList(),
)

/**
 * Missing addition and deletion counts read as zero.
 */
@Serializable
data class V2FileChange(
    val file: String,
    val patch: String? = null,
    val additions: Int = 0,
    val deletions: Int = 0,
    val status: String? = null,
)

@Serializable
data class V2Variant(
    val id: String,
    val settings: JsonObject? = null,
)

@Serializable
data class V2AuthCondition(
    val key: String,
    val op: String,
    val value: JsonElement? = null,
)

/**
 * when is backquoted because it is a Kotlin keyword; its conditions default to an empty list.
 */
@Serializable
data class V2AuthField(
    val key: String,
    val type: String = "string",
    val title: String? = null,
    val description: String? = null,
    val placeholder: String? = null,
    val hidden: Boolean? = null,
    val options: List<V2FormOption> = emptyList(),
    val `when`: List<V2AuthCondition> = emptyList(),
)

/**
 * type is the only required property, and form keeps its entries as raw JSON elements.
 */
@Serializable
data class V2IntegrationMethod(
    val id: String? = null,
    val type: String,
    val label: String? = null,
    val form: List<JsonElement>? = null,
)

@Serializable
data class V2Agent(
    val id: String,
    val description: String? = null,
    val mode: String? = null,
    val hidden: Boolean? = null,
)

@Serializable
data class V2Command(
    val id: String,
    val description: String? = null,
    val prompt: String? = null,
    val source: String? = null,
)

@Serializable
data class V2Skill(
    val id: String,
    val description: String? = null,
)

@Serializable
data class V2Provider(
    val id: String,
    val name: String? = null,
    val activation: String? = null,
)

@Serializable
data class V2Credential(
    val id: String,
    val integrationID: String? = null,
)

/**
 * Both branch names are optional, so an empty object decodes.
 */
@Serializable
data class V2VcsBranch(
    val current: String? = null,
    val defaultBranch: String? = null,
)

/**
 * A VCS info without a branch decodes with a null branch.
 */
@Serializable
data class V2VcsInfo(val branch: V2VcsBranch? = null)

@Serializable
data class V2VcsBase(val name: String? = null)
