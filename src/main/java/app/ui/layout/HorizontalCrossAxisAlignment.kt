/*
 * Forwards to horizontal.a with 0, size and layoutDirection, so the result can vary with
 * direction.
 */
package app.ui.layout

import Y0.k_2
import e0.c_2

/** Cross-axis alignment that positions children horizontally. */
data class HorizontalCrossAxisAlignment(val horizontal: c_2) : e_2() {

  override fun c(size: Int, layoutDirection: k_2): Int {
    return this.horizontal.a(0, size, layoutDirection)
  }
}
