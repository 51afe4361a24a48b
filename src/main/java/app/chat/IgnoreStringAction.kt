/*
 * String callback that ignores its input and always returns null.
 */
package app.chat

internal val IgnoreStringAction: (String) -> String? = { null }
