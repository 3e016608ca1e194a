/*
 * Selector-style predicate that matches an element when its nearest preceding TreeNode sibling
 * passes matchesCached against the root. The root itself never matches.
 */
package app.core;

public final class CountingNode extends BaseCounter {
    @Override
    public final int size() {
        // Adds 2 to the inner node's size, so an inner size of 3 reports 5.
        return ((CounterNode) this.inner).size() + 2;
    }

    @Override
    public final boolean matches(TreeNode root, TreeNode element) {
        if (root == element) {
            return false;
        }
        // walk back to the nearest preceding sibling that is a TreeNode
        NodeBase node = element;
        TreeNode previous;
        while (true) {
            // Siblings that are not TreeNodes are stepped over, so only TreeNode siblings can act
            // as the predecessor.
            node = node.previousSibling();
            if (node == null) {
                previous = null;
                break;
            }
            if (node instanceof TreeNode) {
                previous = (TreeNode) node;
                break;
            }
        }
        // An element with no TreeNode before it fails at once, without consulting the cached
        // check.
        return previous != null && matchesCached(root, previous);
    }

    @Override
    public final String toString() {
        // Renders the inner node followed by " + ".
        return String.format("%s + ", (CounterNode) this.inner);
    }

    public CountingNode(CounterNode counterNode) {
        super(counterNode);
    }
}
