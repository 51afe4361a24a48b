package app.util

/** The message of [error], or [fallback] when it carries none. */
fun errorMessageOr(fallback: String, error: Throwable): String = error.message ?: fallback

/** [errorMessageOr] under the name the session jobs call it by. */
fun errorMessage(fallback: String, error: Throwable): String = errorMessageOr(fallback, error)
