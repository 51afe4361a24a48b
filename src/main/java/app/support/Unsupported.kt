package app.support

/** Ends a backend call that this backend does not offer. */
fun throwUnsupported(feature: String): Nothing =
    throw UnsupportedOperationException("Not supported: $feature")
