package app.core;

import androidx.compose.ui.focus.FocusRequester;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Moves focus to one of two requesters. All three variants behave the same way.
 */
public final class FocusRequestAction2 implements Function0 {

    // Fields
    public final int variant;
    public final FocusRequester firstRequester;
    public final Object payload;
    public final boolean requestFirst;
    public final FocusRequester secondRequester;

    public FocusRequestAction2(Object obj, boolean bl, FocusRequester focusRequester, FocusRequester focusRequester2, int n) {
        variant = n;
        payload = obj;
        requestFirst = bl;
        firstRequester = focusRequester;
        secondRequester = focusRequester2;
    }

    @Override // kotlin.jvm.functions.Function0.invoke
    public final Object invoke() {
        boolean bl = this.requestFirst;
        FocusRequester focusRequester2 = this.secondRequester;
        FocusRequester focusRequester = this.firstRequester;
        switch (variant) {
            case 0:
                // Any Throwable from requestFocus is wrapped in a Result that is then discarded.
                // invoke always returns Unit and never rethrows.
                try {
                    Result.Companion companion = Result.Companion;
                    // When requestFirst is true, firstRequester gets focus. Otherwise
                    // secondRequester does.
                    if (bl) {
                        focusRequester.requestFocus();
                    } else {
                        focusRequester2.requestFocus();
                    }
                } catch (Throwable th) {
                    Result.Companion companion2 = Result.Companion;
                    ResultKt.createFailure((Throwable)th);
                }
                return Unit.INSTANCE;
            // Same behaviour as variant 0.
            case 1:
                try {
                    Result.Companion companion2 = Result.Companion;
                    if (bl) {
                        focusRequester.requestFocus();
                    } else {
                        focusRequester2.requestFocus();
                    }
                } catch (Throwable th) {
                    Result.Companion companion4 = Result.Companion;
                    ResultKt.createFailure((Throwable)th);
                }
                return Unit.INSTANCE;
            // Same behaviour as variant 0, including any variant above 1.
            default:
                try {
                    Result.Companion companion3 = Result.Companion;
                    if (bl) {
                        focusRequester.requestFocus();
                    } else {
                        focusRequester2.requestFocus();
                    }
                } catch (Throwable th) {
                    Result.Companion companion4 = Result.Companion;
                    ResultKt.createFailure((Throwable)th);
                }
                return Unit.INSTANCE;
        }
    }
}
