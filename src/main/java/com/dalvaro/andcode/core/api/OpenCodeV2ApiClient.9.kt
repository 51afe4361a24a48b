/*
 * Turns integration data into the OpenCodeApi auth-method map and sends prompts one session at a
 * time. providerAuthMethods keeps each integration's supported, representable methods in
 * integrationMethods. promptAsync takes that session's mutex, then applies the agent, then the
 * model, then sends the prompt.
 */
package com.dalvaro.andcode.core.api

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

class OpenCodeV2ApiClient : OpenCodeApi {
  val json: Json = Json

  // One lock per session so prompts for the same session are sent one at a time.
  private val sessionLocks = ConcurrentHashMap<String, Mutex>()

  /**
   * Written by providerAuthMethods for every integration id, including empty lists.
   */
  private val integrationMethods = ConcurrentHashMap<String, List<V2IntegrationMethod>>()

  override suspend fun providerAuthMethods(): Map<String, List<Map<String, Any?>>> {
    val result = linkedMapOf<String, List<Map<String, Any?>>>()
    integrations().forEach { integration ->
      val methods =
        integration.methods
          .filter { method -> method.isSupportedAuthMethod() && method.representable(json) }
      integrationMethods[integration.id] = methods
      // An integration with no usable methods stays cached but is left out of the result.
      if (methods.isNotEmpty()) {
        result[integration.id] = methods.map { method -> method.toAuthMethod(json) }
      }
    }
    return result
  }

  override suspend fun promptAsync(
    sessionId: String,
    request: PromptRequest
  ) {
    val lock = sessionLocks.getOrPut(sessionId) { Mutex() }
    // The lock covers all three steps, so another prompt for this session cannot change the agent
    // or model before this send.
    lock.withLock {
      // A null or blank agent skips applyAgent.
      request.agent?.takeUnless(String::isBlank)?.let { applyAgent(sessionId, it) }
      applyModel(sessionId, request.providerId, request.modelId, request.variant)
      sendPrompt(sessionId, request)
    }
  }
}
