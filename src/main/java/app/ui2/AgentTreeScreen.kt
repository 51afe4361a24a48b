package app.ui2

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

/** A Json instance set up by [configure] (the callers pass their flag-setting JsonBuilder callbacks). */
fun buildJson(configure: (JsonBuilder) -> Any?): Json = Json { configure(this) }
