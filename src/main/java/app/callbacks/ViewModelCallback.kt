package app.callbacks

import app.inbox.InboxViewModel
import app.inbox.PendingApproval
import app.permission.PermissionResponse

/** The inbox's approval answer (kind 8): answers the row's permission request through the view model. */
class ViewModelCallback(
    val kind: Int,
    val viewModel: InboxViewModel,
) : (Any?, Any?, Any?) -> Unit {
    override fun invoke(approval: Any?, response: Any?, remember: Any?) {
        viewModel.answer(approval as PendingApproval, response as PermissionResponse, remember as Boolean)
    }
}
