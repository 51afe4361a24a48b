/*
 * Library functions whose JVM names carry a '-' (value-class mangling), which Java cannot name:
 * one-line wrappers that the app's Java (lowered Compose) code calls instead.
 */
package app.compose

/** kotlin.Result box of a suspend function's raw result (what `Result.box-impl` does). */
fun boxResult(value: Any?): Any = Result<Any?>(value)
