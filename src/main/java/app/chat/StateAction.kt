package app.chat

/** The permission card's name for [app.workspace.CommandBuilder] (its header toggle). */
typealias StateAction = app.workspace.CommandBuilder
