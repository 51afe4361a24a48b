package shared

/**
 * Text streamed into one kind of message part ("text" or "reasoning"): [buffer] holds the current
 * segment's text and [segment] counts how often the stream came back to this kind after another
 * kind wrote in between, so each run becomes its own numbered part.
 */
class PartBuffer(@JvmField val partKey: String) {
    @JvmField val buffer: StringBuilder = StringBuilder()
    @JvmField var segment: Int = 0
}
