package app.intents

/** The archive screen's name for [app.actions.ContextAction]. */
typealias ContextAction = app.actions.ContextAction
