package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Stores value into owner. Variant 0 writes rowIndex directly, and every other variant goes
 * through setColumnIndex.
 */
public final class SetIntStateAction implements Function0 {
    public final int variant;
    public final FocusStateHolder owner;
    public final int value;

    public SetIntStateAction(FocusStateHolder focusStateHolder, int i, int i2) {
        this.variant = i2;
        this.owner = focusStateHolder;
        this.value = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                FocusStateHolder focusStateHolder = this.owner;
                // The int is boxed before it is stored in the rowIndex state.
                Integer num = this.value;
                focusStateHolder.getRowIndex().setValue(num);
                return Unit.INSTANCE;
            case 1:
                FocusStateHolder focusStateHolder2 = this.owner;
                int i = this.value;
                focusStateHolder2.setColumnIndex(i);
                return Unit.INSTANCE;
            default:
                FocusStateHolder focusStateHolder3 = this.owner;
                int i2 = this.value;
                focusStateHolder3.setColumnIndex(i2);
                return Unit.INSTANCE;
        }
    }
}
