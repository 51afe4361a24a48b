package app.dispatch2

/** The result of parsing an actions file: [Parsed] or [Malformed]. */
internal sealed interface ParseResult
