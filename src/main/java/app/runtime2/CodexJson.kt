/*
 * Field reads of the Codex app-server's JSON objects: a text (string or number) or a whole number
 * under a key, null when absent, JSON null or of another shape.
 */
package app.runtime2

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull

internal fun JsonObject.getString(key: String): String? = PartUtils.getStringValue(this, key)

internal fun JsonObject.getLong(key: String): Long? = (this[key] as? JsonPrimitive)?.longOrNull
