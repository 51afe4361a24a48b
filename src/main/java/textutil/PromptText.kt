package textutil

/** Text of a system prompt as it is saved. */
object PromptText {
    /** Line endings made "\n" and the surrounding blank space dropped. */
    fun normalize(text: String): String = text.replace("\r\n", "\n").replace('\r', '\n').trim()
}
