/*
 * Holds one runtime tool's availability, label and detail; toString reports them under the name
 * LocalRuntimeToolCheck.
 */
package app.runtime2

data class RuntimeToolCheck(val id: String, val label: String, val available: Boolean, val detail: String) {
    override fun toString(): String =
        "LocalRuntimeToolCheck(id=$id, label=$label, available=$available, detail=$detail)"
}
