/*
 * Finds the session's runtime by its id and loads that session's items from it.
 */
package app.dispatch

import app.session.RuntimeSessionRef
import com.dalvaro.andcode.AndCodeApplication

/**
 * Yields null when no registered runtime matches the id.
 */
suspend fun loadItemsCoroutine(application: AndCodeApplication, value: RuntimeSessionRef): List<DecodedChatItem>? =
    application.runtimeRegistry().find(value.runtimeId)?.loadItems(value.session.id)
