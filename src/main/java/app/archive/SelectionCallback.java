/*
 * Runs a selection action on demand, with the mode fixed by the constructor's parameter order:
 * (Function1, ArrayList, Z_2) gives mode 0 and (List, Function1, Z_2) gives mode 1. Mode 0 passes
 * the whole list to the callback and then stores y_2.h in the selection state. Mode 1 either calls
 * back directly for a single item or sets the selection state to true.
 */
package app.archive;

import S.Z_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import B3.o_2;
import B3.y_2;

import java.util.ArrayList;
import java.util.List;

public final class SelectionCallback implements Function0 {
    public final int mode;
    public final Function1 callback;
    public final List items;
    public final Z_2 selection;

    public SelectionCallback(Function1 function1, ArrayList arrayList, Z_2 mutableState) {
        this.mode = 0;
        this.callback = function1;
        this.items = arrayList;
        this.selection = mutableState;
    }

    public SelectionCallback(List list, Function1 function1, Z_2 mutableState) {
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
                Z_2 mutableState = this.selection;
                function1.invoke(list);
                mutableState.setValue(y_2.h);
                unitInvoke = Unit.INSTANCE;
                break;
            }
            default: {
                List list = this.items;
                // With exactly one item the callback gets o_2.p1(list). An empty list and any list
                // of two or more items take the else branch instead. For example, three items set
                // the state to true and the callback is not called.
                if (list.size() == 1) {
                    this.callback.invoke(o_2.p1(list));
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
