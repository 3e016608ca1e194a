/*
 * Returns the given view parent's own parent, which may be null.
 */
package app.core

import android.view.ViewParent
import kotlin.jvm.functions.Function1

/** Function reference to [ViewParent.getParent]. */
object ParentGetter : Function1<ViewParent, ViewParent?> {
  override fun invoke(viewParent: ViewParent): ViewParent? = viewParent.parent
}
