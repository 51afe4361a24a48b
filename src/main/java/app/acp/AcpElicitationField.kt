package app.acp

/** One property of the form — either a scalar or a multi-select array. */
data class AcpElicitationField(
    val key: String,
    val otherKey: String?,
    val isArray: Boolean,
    val titleToConst: Map<String, String>,
)
