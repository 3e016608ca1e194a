/*
 * Implements two text-layout hooks by reading the TextView directly. It copies the view's text
 * direction heuristic into a StaticLayout builder and reports whether the view scrolls
 * horizontally.
 */
package app.core;

import android.text.StaticLayout;
import android.widget.TextView;

public final class TextLayoutHelper extends TextLayoutAdapter {
   
    @Override
    public void applyTextDirection(StaticLayout.Builder builder, TextView textView) {
        builder.setTextDirection(textView.getTextDirectionHeuristic());
    }

    @Override
    public boolean canScrollHorizontally(TextView textView) {
        return textView.isHorizontallyScrollable();
    }
}
