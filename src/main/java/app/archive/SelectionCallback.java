/*
 * Runs a selection action on demand, with the mode fixed by the constructor's parameter order:
 * (Function1, ArrayList, MutableState) gives mode 0 and (List, Function1, MutableState) gives mode 1. Mode 0 passes
 * the whole list to the callback and then stores SetsKt.emptySet() in the selection state. Mode 1 either calls
 * back directly for a single item or sets the selection state to true.
 */
package app.archive;


import androidx.compose.runtime.MutableState;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;


import java.util.ArrayList;
import java.util.List;

public final class SelectionCallback implements Function0 {
    public final int mode;
    public final Function1 callback;
    public final List items;
    public final MutableState selection;

    public SelectionCallback(Function1 function1, ArrayList arrayList, MutableState mutableState) {
        this.mode = 0;
        this.callback = function1;
        this.items = arrayList;
        this.selection = mutableState;
    }

    public SelectionCallback(List list, Function1 function1, MutableState mutableState) {
        this.mode = 1;
        this.items = list;
        this.callback = function1;
        this.selection = mutableState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        Unit unitInvoke;
        switch (this.mode) {
            case 0: {
                Function1 function1 = this.callback;
                List list = this.items;
                MutableState mutableState = this.selection;
                function1.invoke(list);
                mutableState.setValue(SetsKt.emptySet());
                unitInvoke = Unit.INSTANCE;
                break;
            }
            default: {
                List list = this.items;
                // With exactly one item the callback gets CollectionsKt.first(list). An empty list and any list
                // of two or more items take the else branch instead. For example, three items set
                // the state to true and the callback is not called.
                if (list.size() == 1) {
                    this.callback.invoke(CollectionsKt.first(list));
                } else {
                    this.selection.setValue(Boolean.TRUE);
                }
                unitInvoke = Unit.INSTANCE;
                break;
            }
        }
        return unitInvoke;
    }
}
