/*
 * The punctuation that ComposeUtils.joinPathSegment joins without a space: none after an opening
 * bracket or quote, none before a closing one or a sentence mark.
 */
package app.text

object CharSets {
    val noSpaceAfter: Set<Char> = setOf('(', '[', '{', '"', '“', '‘')
    val noSpaceBefore: Set<Char> = setOf('.', ',', '!', '?', ';', ':', ')', ']', '}', '"', '”', '’', '…')
}
