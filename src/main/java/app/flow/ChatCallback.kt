/*
 * Turns a two-argument untyped function call into a reply to the chat's permission request. It
 * casts its arguments to the request and the reply, then resolves the request on the chat view
 * model's scope.
 */
package app.flow

import androidx.lifecycle.viewModelScope
import app.chat.ChatViewModel
import app.chat.resolvePermission
import app.permission.PermissionRequest2
import com.dalvaro.andcode.core.api.PermissionRequest
import kotlinx.coroutines.launch

/** 1: answers a pending permission request of the chat (request, reply). */
class ChatCallback(val kind: Int, val chatViewModel: ChatViewModel) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        // Only kind 1 is handled; any other kind fails with IllegalStateException naming it.
        check(kind == 1) { "kind $kind" }
        val request = p1 as PermissionRequest
        // With no backend the call returns Unit and nothing is sent.
        val backend = chatViewModel.backend ?: return Unit
        chatViewModel.viewModelScope.launch {
            resolvePermission(backend, request, p2 as PermissionRequest2, false, chatViewModel, request.id)
        }
        return Unit
    }
}
