package connection

/** The chat scaffold's name for [app.workspace.CommandBuilder] (its dialogs' dismiss callbacks). */
typealias StateAction = app.workspace.CommandBuilder
