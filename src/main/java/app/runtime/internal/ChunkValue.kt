/*
 * The accumulator of DispatchFunction's fold 6, which hands it back unchanged for each element.
 */
package app.runtime.internal

interface ChunkValue
