/*
 * Moves focus to one of two FocusRequesters when invoked, choosing the first when requestFirst is
 * true and the second otherwise. All three variants run the same steps. Any Throwable from
 * requestFocus is caught and passed to ResultKt.createFailure, whose result is discarded. As a
 * result, invoke returns Unit whether or not the request throws.
 */
package app.core;

import androidx.compose.ui.focus.FocusRequester;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class FocusRequestAction2 implements Function0 {

    // Fields
    public final int variant;
    public final FocusRequester firstRequester;
    public final Object payload;
    public final boolean requestFirst;
    public final FocusRequester secondRequester;

    /**
     * Argument order differs from field order: payload, flag, first requester, second requester,
     * then the variant.
     */
    public FocusRequestAction2(Object payload, boolean requestFirst, FocusRequester firstRequester, FocusRequester secondRequester, int variant) {
        this.variant = variant;
        this.payload = payload;
        this.requestFirst = requestFirst;
        this.firstRequester = firstRequester;
        this.secondRequester = secondRequester;
    }

    @Override // kotlin.jvm.functions.Function0.invoke
    public final Object invoke() {
        switch (variant) {
            case 0:
                try {
                    if (this.requestFirst) {
                        this.firstRequester.requestFocus();
                    } else {
                        this.secondRequester.requestFocus();
                    }
                } catch (Throwable th) {
                    // Catching Throwable keeps any failure of requestFocus from propagating out of
                    // invoke to its caller.
                    ResultKt.createFailure(th);
                }
                return Unit.INSTANCE;
            case 1:
                try {
                    if (this.requestFirst) {
                        this.firstRequester.requestFocus();
                    } else {
                        this.secondRequester.requestFocus();
                    }
                } catch (Throwable th) {
                    ResultKt.createFailure(th);
                }
                return Unit.INSTANCE;
            default:
                try {
                    if (this.requestFirst) {
                        this.firstRequester.requestFocus();
                    } else {
                        this.secondRequester.requestFocus();
                    }
                } catch (Throwable th) {
                    ResultKt.createFailure(th);
                }
                return Unit.INSTANCE;
        }
    }
}
