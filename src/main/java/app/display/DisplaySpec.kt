package app.display

/** A display's size for the agent display helper: the short and long side in pixels and the density in dpi. */
data class DisplaySpec(val width: Int, val height: Int, val densityDpi: Int)
