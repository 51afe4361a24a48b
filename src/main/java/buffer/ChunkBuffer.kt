package buffer

/** The streamed text of one part kind; the same concept as [shared.PartBuffer]. */
typealias ChunkBuffer = shared.PartBuffer
