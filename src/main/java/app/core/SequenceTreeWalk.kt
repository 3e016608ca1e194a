/*
 * Walks a tree depth-first with an explicit stack, taking children from the filter.
 */
package app.core

// يُرجع Sequence كسولة تمرّ على عناصر الشجرة بدءاً من هذه العقدة
fun TreeNode2.SequenceTreeWalk(
    filter: NodeFilter,
    recursive: Boolean
): Sequence<TreeNode2> = sequence {
    val stack = ArrayDeque<TreeNode2>()
    // The root goes on the stack before any children, so each recursive step sees its ancestor
    // chain.
    stack.addLast(this@SequenceTreeWalk)
    for (entry in filter.list(this@SequenceTreeWalk)) {
        ActivityHelper.collectRecursively(this, filter, stack, entry, recursive, false)
    }
}
