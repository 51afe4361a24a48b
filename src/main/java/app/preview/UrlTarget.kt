/*
 * Pairs a URL with an agent-controlled flag and gives it a short toString.
 */
package app.preview

data class UrlTarget(val url: String, @JvmField val agentControlled: Boolean) {
    override fun toString(): String = "Url(url=$url, agentControlled=$agentControlled)"
}
