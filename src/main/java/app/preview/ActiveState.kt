/*
 * Wraps a UrlTarget as a PreviewState, printed as Active(target=...).
 */
package app.preview

/**
 * 미리보기가 활성인 상태.
 */
data class ActiveState(val target: UrlTarget) : PreviewState {
    override fun toString(): String = "Active(target=$target)"
}
