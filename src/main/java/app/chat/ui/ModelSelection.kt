package app.chat.ui

/** The chat's model choice, under the name the settings sync uses. */
typealias ModelSelection = app.chat.ModelSelection
