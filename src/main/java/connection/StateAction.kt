package connection

/** The chat scaffold's name for [app.workspace.StateAction] (its dialogs' dismiss callbacks). */
typealias StateAction = app.workspace.StateAction
