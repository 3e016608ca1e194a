/*
 * Deferred action that writes one captured int into a FocusStateHolder when invoked. Variant 0
 * sets the row index state, and every other variant calls setColumnIndex with the same value.
 */
package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SetIntStateAction implements Function0 {
    public final int variant;
    public final FocusStateHolder owner;
    public final int value;

    public SetIntStateAction(FocusStateHolder owner, int value, int variant) {
        this.variant = variant;
        this.owner = owner;
        this.value = value;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                this.owner.getRowIndex().setValue(this.value);
                return Unit.INSTANCE;
            case 1:
                this.owner.setColumnIndex(this.value);
                return Unit.INSTANCE;
            default:
                this.owner.setColumnIndex(this.value);
                return Unit.INSTANCE;
        }
    }
}
