package app.serialization

/**
 * The per-decoder mark of an element that the input left out (FunctionAdapter kind 4 sets it):
 * true when the element is required and its type nullable, so the decoder reads it as null.
 * kotlinx-serialization's JsonElementMarker keeps the same flag private.
 */
class AbsentElementMarker {
    var unmarkedNull = false
}
