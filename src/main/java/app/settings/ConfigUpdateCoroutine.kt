/*
 * Saves edited config: it parses the providerId text as a JSON object, sends it to the session,
 * and on success stores the returned config and clears the draft.
 */
package app.settings

import app.session.ActiveChatSession
import kotlinx.coroutines.flow.update
import kotlinx.serialization.json.jsonObject

class ConfigUpdateCoroutine(private val store: BrowserViewModel, private val providerId: String, private val configRepo: ActiveChatSession) {
    suspend operator fun invoke() {
        store.mutableState.update { it.copy(isSavingConfig = true) }
        runCatching {
            // Text that is not valid JSON, or is not a JSON object, throws here and ends in
            // onFailure with isSavingConfig reset.
            val jsonObj = store.json.parseToJsonElement(providerId).jsonObject
            configRepo.updateConfig(jsonObj)
        }.onSuccess { configObj ->
            store.mutableState.update { it.copy(isSavingConfig = false, configSaved = true, configData = configObj.toString(), configDraft = null) }
        }.onFailure { e ->
            store.mutableState.update { it.copy(isSavingConfig = false, error = e.message) }
        }
    }
}
