/*
 * Forwards to vertical.a with 0 and size and ignores layoutDirection entirely. vertical is always
 * initialised to b_2.q, and equals compares instances through that field alone.
 */
package app.ui.layout

import Y0.k_2
import e0.b_2
import e0.h_2

/** Cross-axis alignment that positions children vertically. */
class VerticalCrossAxisAlignment : e_2() {

  val vertical: h_2 = b_2.q

  override fun c(size: Int, layoutDirection: k_2): Int {
    return this.vertical.a(0, size)
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is VerticalCrossAxisAlignment) return false
    return vertical == other.vertical
  }

  override fun hashCode(): Int = vertical.a.hashCode()

  override fun toString(): String = "VerticalCrossAxisAlignment(vertical=$vertical)"
}
