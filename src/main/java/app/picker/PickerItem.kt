package app.picker

/** An item of a picker list; pickers sort by [name] (SessionComparator kind 7). */
data class PickerItem(val name: String)
