/*
 * Coroutine body that picks an initial project directory for the chat when nothing has been chosen
 * yet. It returns at once if the chat ui state already has a session id. Otherwise, if no
 * workspace path is selected and the workspace has at least one project, it passes the directory
 * of the ProjectItem that CollectionsKt.first returns for that list to the view model's
 * setSessionIdIfAbsent.
 */
package app.chat2;

import kotlin.collections.CollectionsKt;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import app.chat.ChatUiState;
import app.chat.ChatViewModel;
import app.project.ProjectItem;
import app.workspace.WorkspaceState;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/** Picks the first project when neither a session nor a workspace is selected yet. */
public final class QueueSyncAction extends SuspendLambda implements Function2<Object, Object, Object>{

    public final ChatViewModel repository;

    /**
     * Holds a ChatUiState, as the casts in invokeSuspend show, not download data.
     */
    public final State downloadState;

    public final State queueState;

    public QueueSyncAction(
            ChatViewModel repository,
            MutableState downloadState,
            MutableState queueState,
            Continuation  continuation
    ) {
        super(2, continuation);
        this.repository = repository;
        this.downloadState = downloadState;
        this.queueState = queueState;
    }

    @Override
    public Continuation create(
            Object       value,
            Continuation continuation
    ) {
        return new QueueSyncAction(
                repository,
                (MutableState) downloadState,
                (MutableState) queueState,
                continuation
        );
    }

    @Override
    public Object invoke(
            Object field,
            Object switchMapInto
    ) {
        return ((QueueSyncAction) create(field, (Continuation) switchMapInto))
                .invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object param) {

        CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(param);
        // For example, a session id of "abc" ends the run here, even when no workspace is
        // selected.
        var sessionId = ((ChatUiState) downloadState.getValue()).getSessionId();
        if (sessionId != null) {
            return Unit.INSTANCE;
        }

        // The state is read a second time rather than reused, so a change between the two reads is
        // seen.
        var selected = ((ChatUiState) downloadState.getValue()).getSelectedWorkspacePath();
        var state = ((WorkspaceState) queueState.getValue()).getProjects();
        // Both conditions must hold. An existing workspace selection or an empty projects list
        // leaves the view model untouched, so an empty list never reaches p1.
        if (selected == null && !state.isEmpty()) {
            var folder = ((ProjectItem) CollectionsKt.first(state)).getDirectory();
            repository.setSessionIdIfAbsent(folder);
        }
        return Unit.INSTANCE;
    }

}
