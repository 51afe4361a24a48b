package app.actions

/** 3: a tap on a message part hands the part to the transcript's part callback. */
class ItemCallback(private val onPart: (Any?) -> Unit, private val kind: Int, private val part: Any?) : () -> Unit {
    override fun invoke() {
        check(kind == 3) { "kind $kind" }
        onPart(part)
    }
}

/** 2: a tap on a tool call's card selects the tool's own UI, then opens it. */
class ToolCallCallback(private val onOpen: () -> Unit, private val onSelect: (Any?) -> Unit, private val ui: Any?, private val kind: Int) : () -> Unit {
    override fun invoke() {
        check(kind == 2) { "kind $kind" }
        onSelect(ui)
        onOpen()
    }
}
