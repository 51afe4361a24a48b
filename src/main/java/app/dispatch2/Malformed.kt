package app.dispatch2

/**
 * The actions could not be parsed; [reason] tells why.
 */
internal data class Malformed(
    val reason: String,
) : ParseResult
