/*
 * Pairs a provider with a model as one value with structural equality.
 */
package app.chat

import com.dalvaro.andcode.core.api.OpenCodeModel
import com.dalvaro.andcode.core.api.OpenCodeProvider

internal data class FavoriteEntry(
    val provider: OpenCodeProvider,
    val model: OpenCodeModel
)
