/*
 * No-argument action that reads or resets a shared MutableState and forwards one value to a
 * one-argument callback, with kind choosing the branch. Most kinds pass the state's current String
 * or item. Others first set a Boolean state to false and then send a fixed constant: an access
 * level, a permission mode or a file action. The callback's parameter type and the state's value
 * type must both fit the kind, or the casts fail at call time.
 */
package app.chat;

import androidx.compose.runtime.MutableState;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import java.io.File;

import app.preview.LifecycleHelper;
import app.preview.UrlTarget;
import app.preview.PreviewState;
import app.runtime2.RuntimeUtils;
import app.runtime2.PermissionMode;
import app.runtime2.AccessLevel;
import app.workspace.WorkspaceItem;
import app.workspace.FileAction;
import app.inbox.DocumentScreen;
import app.inbox.AgentScreens;

public final class StateActionDispatcher implements Function0 {
    public final int kind;
    public final Function1 callback;
    public final MutableState state;

    public StateActionDispatcher(Function1 callback, MutableState state, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        Unit result = Unit.INSTANCE;
        switch (this.kind) {
            // Kind 0 first checks whether LifecycleHelper holds no PreviewState yet. If so, it
            // records LifecycleHelper.directory as the current directory and calls refresh(true).
            // When that directory is non-null, it also calls RuntimeUtils.writeStateJson with
            // "user". It then wraps the state's String in a UrlTarget with true and sends it.
            case 0:
                File current = LifecycleHelper.browserStatusFile;
                if ((PreviewState) LifecycleHelper.state.getValue() == null) {
                    LifecycleHelper.currentDirectory = current;
                    LifecycleHelper.refresh(true);
                    if (current != null) {
                        RuntimeUtils.writeStateJson(current, "user");
                    }
                }
                UrlTarget target = new UrlTarget((String) this.state.getValue(), true);
                this.callback.invoke(target);
                return result;
            case 1:
                String input = (String) this.state.getValue();
                this.callback.invoke(input);
                return result;
            case 2:
                String str = "";
                this.callback.invoke(str);
                // Kind 2 sends the empty string first and only then sets the Boolean state to
                // false through DocumentScreen.
                MutableState state = this.state;
                DocumentScreen.setBooleanState(state, false);
                return result;
            case 3:
                // Kinds 3 and 5 clear the Boolean state before sending FULL_ACCESS, so the state
                // is already false when the callback runs.
                MutableState state2 = this.state;
                Boolean b2 = Boolean.FALSE;
                state2.setValue(b2);
                AccessLevel access = AccessLevel.FULL_ACCESS;
                this.callback.invoke(access);
                return result;
            case 4:
                String id = (String) this.state.getValue();
                this.callback.invoke(id);
                return result;
            case 5:
                MutableState state3 = this.state;
                Boolean b4 = Boolean.FALSE;
                state3.setValue(b4);
                PermissionMode mode = PermissionMode.FULL_ACCESS;
                this.callback.invoke(mode);
                return result;
            case 6:
                String url = (String) this.state.getValue();
                this.callback.invoke(url);
                return result;
            case 7:
                WorkspaceItem result2 = (WorkspaceItem) this.state.getValue();
                this.callback.invoke(result2);
                return result;
            case 8:
                // Kinds 8 to 10 share one shape: set the state to false through AgentScreens, then
                // send SHARE, SAVE or DELETE.
                AgentScreens.setBooleanState(this.state, false);
                FileAction share = FileAction.SHARE;
                this.callback.invoke(share);
                return result;
            case 9:
                AgentScreens.setBooleanState(this.state, false);
                FileAction save = FileAction.SAVE;
                this.callback.invoke(save);
                return result;
            case 10:
                AgentScreens.setBooleanState(this.state, false);
                FileAction delete = FileAction.DELETE;
                this.callback.invoke(delete);
                return result;
            case 11:
                String value = (String) this.state.getValue();
                // Kind 11 sends the text only when StringsKt.isBlank returns false for it, and it reads
                // the state again to get the value it sends.
                boolean onlySpace = StringsKt.isBlank(value);
                if (!onlySpace) {
                    String stripped = (String) this.state.getValue();
                    this.callback.invoke(stripped);
                }
                return result;
            case 12:
                String value2 = (String) this.state.getValue();
                this.callback.invoke(value2);
                return result;
            default:
                String value3 = (String) this.state.getValue();
                // The default branch covers kind 13 and every unlisted kind. It sends the string
                // form of StringsKt.trim applied to the state's text.
                String stripped = StringsKt.trim(value3).toString();
                this.callback.invoke(stripped);
                return result;
        }
    }
}
