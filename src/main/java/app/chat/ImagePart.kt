/*
 * Message part showing an image file sent or produced in the chat.
 */
package app.chat

data class ImagePart(
    override val id: String,
    val url: String,
    val mime: String,
    val filename: String? = null,
) : PartContent
