/*
 * Reads provider and agent settings from PreferenceStore on demand, one value per caseIndex. Cases
 * 0, 1, 3, 4 and 5 all return prefs.snapshot(). The other cases read SharedPreferences keys
 * directly and normalise them, decoding JSON values with ProviderRepository.json. Missing, blank
 * or undecodable data gives an empty result rather than an exception.
 */
package app.di

import app.runtime2.CustomProvider
import app.runtime2.ProviderRepository
import app.prefs.PreferenceStore
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.serializer

class PreferenceLoader(
    private val prefs: PreferenceStore,
    private val caseIndex: Int
) : Function0<Any?> {
    override fun invoke(): Any? = when (caseIndex) {
        0 -> {
            prefs.snapshot()
        }

        1 -> {
            prefs.snapshot()
        }

        2 -> {
            // The ?: "" keeps the result non-null even though the platform type allows null.
            prefs.sharedPreferences.getString("agent_instructions", "") ?: ""
        }

        3 -> {
            prefs.snapshot()
        }

        4 -> {
            prefs.snapshot()
        }

        5 -> {
            prefs.snapshot()
        }

        6 -> {
            val string = prefs.sharedPreferences.getString("custom_providers", null)
            val json = ProviderRepository.json
            if (string == null || string.isBlank()) {
                emptyList<CustomProvider>()
            } else {
                // runCatching turns any decode failure, such as malformed JSON or a shape
                // mismatch, into an empty list. One bad stored value therefore yields no providers
                // at all rather than a crash.
                runCatching {
                    json.decodeFromString(ListSerializer(CustomProvider.serializer()), string)
                }.getOrDefault(emptyList())
            }
        }

        7 -> {
            val empty = emptySet<String>()
            val stored = prefs.sharedPreferences.getStringSet("synced_custom_provider_ids", empty) ?: empty
            // A stored set {" a ", "", "a"} gives {"a"}: empty entries are dropped and entries
            // that trim to the same string merge.
            stored.map { it.trim() }
              .filter { it.isNotEmpty() }
              .toSet()
        }

        8 -> {
            val string = prefs.sharedPreferences.getString("synced_custom_provider_model_ids", null)
            val json = ProviderRepository.json
            if (string == null || string.isBlank()) {
                emptyMap<String, Set<String>>()
            } else {
                runCatching {
                    json.decodeFromString(
                        MapSerializer(String.serializer(), SetSerializer(String.serializer())),
                        string
                    )
                      .mapKeys { it.key.trim() }
                      .filterKeys { it.isNotEmpty() }
                      .mapValues { entry ->
                          entry.value
                            .map { it.trim() }
                            .filter { it.isNotEmpty() }
                            .toSet()
                      }
                }.getOrDefault(emptyMap())
            }
        }

        9 -> {
            prefs.managedProviderApiKeys()
        }

        else -> {
            // If the key exists, its stored set is used even when it is empty or trims to nothing,
            // which gives an empty set. Only a missing key falls back to the keys of
            // managedProviderApiKeys().
            if (prefs.sharedPreferences.contains("managed_provider_api_key_ids")) {
                val empty = emptySet<String>()
                val stored = prefs.sharedPreferences.getStringSet("managed_provider_api_key_ids", empty) ?: empty
                stored.map { it.trim() }
                  .filter { it.isNotEmpty() }
                  .toSet()
            } else {
                prefs.managedProviderApiKeys().keys
            }
        }
    }
}
