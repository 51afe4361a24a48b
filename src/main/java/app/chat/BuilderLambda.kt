/*
 * Json builder set-ups chosen by kind, passed where a (JsonBuilder) -> Unit is expected.
 * Kind 22 is the GitHub client's (ProviderHttpContext): GitHub's replies carry many fields the
 * app's models leave out, so unknown keys are skipped.
 */
package app.chat

import kotlinx.serialization.json.JsonBuilder

class BuilderLambda(private val kind: Int) : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        when (kind) {
            22 -> builder.ignoreUnknownKeys = true
            else -> throw IllegalArgumentException("No Json set-up of kind $kind")
        }
    }
}
