/*
 * Calls message() on the service's manager and suspends for as long as that call does.
 */
package app.runtime2

import com.dalvaro.andcode.runtime.local.LocalRuntimeService

internal suspend fun serviceManagerCoroutine(owner: LocalRuntimeService) {
        val binding = owner.manager
        binding.message()
    }
