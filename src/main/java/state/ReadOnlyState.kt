package state

/** Compose's read-only state holder, whose value a caller reads at each use (e.g. from rememberUpdatedState). */
typealias ReadOnlyState<T> = androidx.compose.runtime.State<T>
