package app.chat

/** The permission card's name for [app.workspace.StateAction] (its header toggle). */
typealias StateAction = app.workspace.StateAction
