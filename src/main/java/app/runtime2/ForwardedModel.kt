/*
 * Groups an optional model id, variant and service tier.
 */
package app.runtime2

data class ForwardedModel(val modelId: String?, val variant: String?, val serviceTier: String?)
