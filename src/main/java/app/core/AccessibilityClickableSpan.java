/*
 * A clickable text span that, when tapped, asks an accessibility node to perform a stored action.
 * The span's id is sent with the action in a Bundle, so whatever handles clickAction can tell
 * which span was activated.
 */
package app.core;

import android.os.Bundle;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

public final class AccessibilityClickableSpan extends ClickableSpan {
    public final int spanId;
    public final AccessibilityNodeInfoCompat provider;
    public final int clickAction;

    public AccessibilityClickableSpan(int spanId, AccessibilityNodeInfoCompat provider, int clickAction) {
        this.spanId = spanId;
        this.provider = provider;
        this.clickAction = clickAction;
    }

    @Override
    public final void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("ACCESSIBILITY_CLICKABLE_SPAN_ID", this.spanId);
        this.provider.performAction(this.clickAction, bundle);
    }
}
