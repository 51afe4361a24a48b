package app.util

/** The message of [error], or [fallback] when it carries none. */
fun errorMessageOr(fallback: String, error: Throwable): String = error.message ?: fallback
