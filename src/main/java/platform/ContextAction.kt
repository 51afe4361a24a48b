package platform

/** The runtime screen's name for [app.actions.ContextAction]. */
typealias ContextAction = app.actions.ContextAction
