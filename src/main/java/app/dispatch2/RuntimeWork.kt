package app.dispatch2

/**
 * What the project actions screen reads and holds outside its view model: a directory's project
 * file with the global actions file's text, and a hold that keeps the app working while an action
 * runs.
 */
interface RuntimeWork {
    /** The project's `.and-code/actions.json` (null when there is none) and the global file's text. */
    fun readFiles(directoryPath: String): Pair<ProjectFile?, String?>

    fun startProgress(tag: String): Hold

    fun interface Hold {
        fun release()
    }
}
