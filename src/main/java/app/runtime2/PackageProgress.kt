package app.runtime2

/** Progress of the package at [index] out of [total], with an optional [fraction] and package [name]. */
data class PackageProgress(
    val index: Int,
    val total: Int?,
    val fraction: Float?,
    val name: String?,
)
