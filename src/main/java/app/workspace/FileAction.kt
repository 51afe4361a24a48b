/*
 * What the file sheet does with the chosen workspace file: share it, save a copy under a picked
 * name, or delete it (StateActionDispatcher kinds 8-10 send these; openFile acts on share and save).
 */
package app.workspace

enum class FileAction { SHARE, SAVE, DELETE }
