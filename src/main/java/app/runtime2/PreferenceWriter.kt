/*
 * Writes one preference value to shared preferences, with kind choosing key and encoding: 0 stores
 * custom providers as a JSON list, 1 stores synced provider ids as a string set, 2 stores synced
 * model ids per provider as a JSON map, 3 stores API keys as a JSON map, and any other kind stores
 * managed key ids.
 */
package app.runtime2

import app.prefs.PreferenceStore
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.serializer

/**
 * Ids are trimmed and blanks are dropped before storing. In kind 2, keys that trim to the same
 * text collapse, with the later entry winning. Writes use apply(), so they finish asynchronously.
 */
internal class PreferenceWriter(private val prefs: PreferenceStore, private val kind: Int) : (Any?) -> Unit { override fun invoke(value: Any?) { when (kind) { 0 -> { val v=value as List<CustomProvider>; prefs.sharedPreferences.edit().putString("custom_providers", providerJson.encodeToString(ListSerializer(CustomProvider.serializer()), v)).apply() }; 1 -> { val v=value as Set<String>; prefs.sharedPreferences.edit().putStringSet("synced_custom_provider_ids", v.map { it.trim() }.filter { it.isNotEmpty() }.toSet()).apply() }; 2 -> { val v=value as Map<String,Set<String>>; prefs.sharedPreferences.edit().putString("synced_custom_provider_model_ids", providerJson.encodeToString(MapSerializer(String.serializer(), SetSerializer(String.serializer())), v.mapKeys { it.key.trim() }.mapValues { (_, ids) -> ids.map { it.trim() }.filter { it.isNotEmpty() }.toSet() }.filterKeys { it.isNotEmpty() })).apply() }; 3 -> prefs.sharedPreferences.edit().putString("provider_api_keys", ApiKeyJson.json.encodeToString(MapSerializer(String.serializer(), String.serializer()), value as Map<String, String>)).apply(); else -> { val v=value as Set<String>; prefs.sharedPreferences.edit().putStringSet("managed_provider_api_key_ids", v.map { it.trim() }.filter { it.isNotEmpty() }.toSet()).apply() } } } }
