/*
 * Picks which list operation to build for the wrapped list from a numeric kind that is fixed at
 * construction.
 */
package app.core;

import java.util.List;

public final class ListOperatorFactory extends ListOperator {
    public final int kind;

    public ListOperatorFactory(List list, int i) {
        super(list);
        this.kind = i;
    }

    @Override
    public final ListOperation createOperation() {
        // Kinds 0 and 2 give indexed operators with second argument 0 and 2; kinds 1, 3 and 4 give
        // transform operators with 0, 1 and 2; kind 5 copies; any other kind, including negatives,
        // gets an indexed operator with 3.
        switch (this.kind) {
            case 0:
                return new IndexedListOperator((List) this.list, 0);
            case 1:
                return new ListTransformOperator((List) this.list, 0);
            case 2:
                return new IndexedListOperator((List) this.list, 2);
            case 3:
                return new ListTransformOperator((List) this.list, 1);
            case 4:
                return new ListTransformOperator((List) this.list, 2);
            case 5:
                return new ListCopyOperator((List) this.list);
            default:
                return new IndexedListOperator((List) this.list, 3);
        }
    }
}
