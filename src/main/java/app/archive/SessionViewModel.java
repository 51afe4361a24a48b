/*
 * Keeps the archive UI state in a MutableStateFlow, exposes it read-only, and starts background
 * work in the view-model scope. A ChatListRefresher is launched at construction, and an
 * ArchiveSyncLauncher is launched for each accepted action. The initial state starts with an empty
 * list, and loadItems sets actionInProgress before launching, so further requests are dropped
 * while that flag stays true.
 */
package app.archive;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelKt;

import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.collections.CollectionsKt;

import java.util.Collection;

public final class SessionViewModel extends ViewModel {

    public final Function0 repository;

    public final Function1<Object, Object> loader;

    public final Function1<Object, Object> refresher;

    public final MutableStateFlow<ArchiveUiState> stateFlow;

    public final StateFlow<ArchiveUiState> readOnlyState;

    public SessionViewModel(Function0 repository, Function1<Object, Object> loader, Function1<Object, Object> refresher) {
        super();
        this.repository = repository;
        this.loader = loader;
        this.refresher = refresher;
        MutableStateFlow<ArchiveUiState> flow = StateFlowKt.MutableStateFlow(new ArchiveUiState(
                CollectionsKt.emptyList(), true, false, null));
        this.stateFlow = flow;
        this.readOnlyState = FlowKt.asStateFlow(flow);
        // Started from the constructor, so refreshing begins as soon as the view model exists and
        // runs in the view-model scope.
        BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ChatListRefresher(this));
    }

    // Marks an action as running and launches it, unless one is already running.
    public final void loadItems(HistoryAction action, Collection items, Function3 onResult) {
        // An empty collection does nothing: no state change and no launch.
        if (!items.isEmpty()) {
            MutableStateFlow<ArchiveUiState> flow = this.stateFlow;
            if (!flow.getValue().getBusy()) {
                ArchiveUiState current;
                // Retries compareAndSet until no other writer changed the value in between, so
                // concurrent updates are not overwritten. The in-progress check is made once,
                // before this loop.
                do {
                    current = flow.getValue();
                } while (!flow.compareAndSet(current, current.copy(current.getChats(), current.getLoading(), true, current.getOutcome())));

                BuildersKt.launch(ViewModelKt.getViewModelScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ArchiveSyncLauncher(this, items, onResult, action));
            }
        }
    }

    // Archive route: the screen's restore, delete and outcome callbacks.
    public final void restore(ListSource chats) {
        loadItems(HistoryAction.Archive, chats.getItems(), SessionOperationKt.getArchiveOperation());
    }

    public final void deleteForever(ListSource chats) {
        loadItems(HistoryAction.Delete, chats.getItems(), SessionOperationKt.getDeleteOperation());
    }

    /** Drops the reported outcome once the snackbar has shown it. */
    public final void consumeOutcome() {
        ArchiveUiState current;
        do {
            current = stateFlow.getValue();
        } while (!stateFlow.compareAndSet(current, current.copy(current.getChats(), current.getLoading(), current.getBusy(), null)));
    }
}
