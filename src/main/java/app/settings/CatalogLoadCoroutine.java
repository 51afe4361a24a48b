/*
 * Combines five incoming values into one result inside a six-argument suspend lambda that never
 * suspends. The entry method a copies its first five arguments into the fields of a fresh instance
 * and at once runs invokeSuspend on it, so each call works on its own object. Variant 0 packs a
 * runtime catalog state, settings, an item list, a chat session and a provider catalog into a
 * CoreState. Variant 1 folds a chat state, a permission mode, a list and a string/map pair into a
 * copy of a ClaudeCodeUiState.
 */
package app.settings;

import kotlin.jvm.functions.Function6;
import app.session.ActiveChatSession;
import app.chat.ChatUtilsKt;
import app.chat.ui.AppSettingsState;
import app.runtime2.ChatState;
import app.runtime2.ClaudeCodeUiState;
import app.runtime2.PermissionMode;
import app.session.RuntimeCatalogState;
import com.dalvaro.andcode.core.api.ProviderCatalog;
import java.util.List;
import java.util.Map;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class CatalogLoadCoroutine extends SuspendLambda implements Function6<Object, Object, Object, Object, Object, Object, Object> {
    /**
     * The five fields are shared slots whose types change with the variant: account holds an
     * ActiveChatSession in variant 0 but a PermissionMode in variant 1, and settings holds
     * AppSettingsState or ChatState. The casts in invokeSuspend must mirror the assignments in a.
     */
    public Object account;
    public Object catalog;
    public List catalogItems;
    public Object context;
    public Object settings;
    /**
     * Set at construction and read by both a and invokeSuspend; any value other than 0 takes the
     * variant 1 path.
     */
    public final int variant;

    public CatalogLoadCoroutine(int variant, Continuation continuation) {
        // The arity 6 counts the five data arguments plus the trailing Continuation.
        super(6, continuation);
        this.variant = variant;
    }

    @Override
    public final Object invoke(Object obj, Object obj2, Object obj3, Object obj4, Object obj5, Object obj6) {
        switch (this.variant) {
            case 0:
                RuntimeCatalogState runtimeCatalogState = (RuntimeCatalogState) obj;
                AppSettingsState appSettingsState = (AppSettingsState) obj2;
                List list = (List) obj3;
                ActiveChatSession activeChatSession = (ActiveChatSession) obj4;
                ProviderCatalog providerCatalog = (ProviderCatalog) obj5;
                Continuation continuation = (Continuation) obj6;
                // A new instance is filled instead of this one, so two invocations of the same
                // lambda never write into each other's fields.
                CatalogLoadCoroutine catalogLoadCoroutine = new CatalogLoadCoroutine(0, continuation);
                catalogLoadCoroutine.context = runtimeCatalogState;
                catalogLoadCoroutine.settings = appSettingsState;
                catalogLoadCoroutine.catalogItems = list;
                catalogLoadCoroutine.account = activeChatSession;
                catalogLoadCoroutine.catalog = providerCatalog;
                return catalogLoadCoroutine.invokeSuspend(Unit.INSTANCE);
            default:
                ClaudeCodeUiState claudeCodeUiState = (ClaudeCodeUiState) obj;
                ChatState chatState = (ChatState) obj2;
                PermissionMode permissionMode = (PermissionMode) obj3;
                List list2 = (List) obj4;
                Pair pair = (Pair) obj5;
                Continuation continuation2 = (Continuation) obj6;
                // This branch always builds variant 1, so an instance created with any nonzero
                // variant behaves as variant 1 from here on.
                CatalogLoadCoroutine catalogLoadCoroutine2 = new CatalogLoadCoroutine(1, continuation2);
                catalogLoadCoroutine2.context = claudeCodeUiState;
                catalogLoadCoroutine2.settings = chatState;
                catalogLoadCoroutine2.account = permissionMode;
                catalogLoadCoroutine2.catalogItems = list2;
                catalogLoadCoroutine2.catalog = pair;
                return catalogLoadCoroutine2.invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override // kotlin.coroutines.jvm.internal.BaseContinuationImpl
    public final Object invokeSuspend(Object obj) {
        switch (this.variant) {
            case 0:
                CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
                // The resumed value goes through throwIfFailed before any field is read, and the
                // result is returned directly without suspending.
                ChatUtilsKt.throwIfFailed(obj);
                return new CoreState((RuntimeCatalogState) this.context, (AppSettingsState) this.settings, this.catalogItems, (ActiveChatSession) this.account, (ProviderCatalog) this.catalog);
            default:
                CoroutineSingletons coroutineSingletons2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                ChatUtilsKt.throwIfFailed(obj);
                ClaudeCodeUiState claudeCodeUiState = (ClaudeCodeUiState) this.context;
                ChatState chatState = (ChatState) this.settings;
                PermissionMode permissionMode = (PermissionMode) this.account;
                List list = this.catalogItems;
                Pair pair = (Pair) this.catalog;
                // pair.getFirst() is cast to String and getSecond() to Map, so a pair holding
                // other types fails here with ClassCastException. The other copy parameters keep
                // the values of claudeCodeUiState.
                return claudeCodeUiState.copy(claudeCodeUiState.getInstalled(), claudeCodeUiState.getVersion(), claudeCodeUiState.getInstall(), claudeCodeUiState.getLastUpdate(), claudeCodeUiState.getRemoval(), chatState, claudeCodeUiState.getSignedInAccount(), permissionMode, list, (String) pair.getFirst(), (Map) pair.getSecond());
        }
    }
}
