/*
 * Reads which of some words a speech model knows: from its word list (graph/words.txt, a word and
 * its number per line) or from the word symbols stored in its grammar graph (graph/Gr.fst, an
 * OpenFst file whose header carries its input and output symbol tables).
 */
package app.common

import java.io.DataInputStream
import java.io.File
import java.io.IOException
import java.io.InputStream

/** The [words] this word list holds. */
fun File.lookupWords(words: Set<String>): Set<String> =
    useLines { lines -> lines.map { it.substringBefore(' ').substringBefore('\t') }.filter { it in words }.toSet() }

/** The [words] among the graph's word symbols; an IOException when the graph carries no symbol table. */
fun InputStream.readGraph(words: Set<String>): Set<String> {
    val input = DataInputStream(this)
    fun int32() = Integer.reverseBytes(input.readInt())
    fun int64() = java.lang.Long.reverseBytes(input.readLong())
    fun string() = ByteArray(int32()).also { input.readFully(it) }.toString(Charsets.UTF_8)
    if (int32() != 2125659606) throw IOException("not an OpenFst file")
    string() // fst type
    string() // arc type
    int32() // version
    val flags = int32()
    int64() // properties
    int64() // start state
    int64() // states
    int64() // arcs
    if (flags and 3 == 0) throw IOException("the graph has no symbol table")
    val found = HashSet<String>()
    repeat(if (flags and 3 == 3) 2 else 1) {
        if (int32() != 2125658996) throw IOException("bad symbol table")
        string() // name
        int64() // available key
        val size = int64()
        for (i in 0 until size) {
            val symbol = string()
            int64()
            if (symbol in words) found += symbol
        }
    }
    return found
}
