/*
 * Wraps a UrlTarget as a PreviewState, printed as Collapsed(target=...).
 */
package app.preview

/**
 * 미리보기를 접은 상태.
 */
data class CollapsedState(val target: UrlTarget) : PreviewState {
    override fun toString(): String = "Collapsed(target=$target)"
}
