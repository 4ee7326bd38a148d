/*
 * Searching and rebalancing for red-black trees whose subclasses link nodes in and then call
 * fixInsert, or call deleteNode. Lookups walk down from root with compareTo. fixInsert recolours
 * and rotates upward after a red node is linked in. deleteNode splices out a node with at most one
 * child and calls fixDelete when a black node went. Only rotate, deleteNode and the subclasses
 * change root.
 */
package com.pelterio.radishdict.tree;

/**
 * The red-black tree that SortedTree and KeyValueTree build on: they insert and count, this finds, balances and
 * unlinks. floor is the largest value not above a key, ceiling the smallest not below it.
 */
public abstract class BaseTree<T extends Comparable<T>> {
    /**
     * Null when the tree is empty; every search starts here.
     */
    protected RedBlackNode<T> root;

    public abstract void insert(T value);

    public abstract void clear();

    /**
     * Null when no value compares equal, at once for an empty tree.
     */
    public RedBlackNode<T> find(T key) {
        RedBlackNode<T> node = root;
        while (node != null) {
            int c = key.compareTo(node.value);
            if (c == 0) return node;
            node = c < 0 ? node.left : node.right;
        }
        return null;
    }

    public T lookup(T key) {
        RedBlackNode<T> node = find(key);
        return node != null ? node.value : null;
    }

    public RedBlackNode<T> ceiling(T key) {
        return ceilingFrom(root, key);
    }

    public RedBlackNode<T> floor(T key) {
        return floorFrom(root, key);
    }

    /**
     * Whenever the key is below a node, that node is the best so far and the search goes left for
     * a smaller one still above it. E.g. root 20 with children 10 and 30, key 25: go right of 20,
     * 30 becomes best, it has no left child, so the result is 30.
     */
    protected RedBlackNode<T> ceilingFrom(RedBlackNode<T> node, T key) {
        RedBlackNode<T> best = null;
        while (node != null) {
            int c = key.compareTo(node.value);
            if (c == 0) return node;
            if (c < 0) {
                best = node;
                node = node.left;
            } else {
                node = node.right;
            }
        }
        return best;
    }

    /**
     * Mirror of ceilingFrom: the same tree with key 25 gives 20, and a key below every value gives
     * null.
     */
    protected RedBlackNode<T> floorFrom(RedBlackNode<T> node, T key) {
        RedBlackNode<T> best = null;
        while (node != null) {
            int c = key.compareTo(node.value);
            if (c == 0) return node;
            if (c > 0) {
                best = node;
                node = node.right;
            } else {
                node = node.left;
            }
        }
        return best;
    }

    /**
     * Cuts links bottom-up; resetting root is left to the caller.
     */
    protected void clearNodes(RedBlackNode<T> node) {
        if (node != null) {
            clearNodes(node.left);
            clearNodes(node.right);
            node.left = node.right = node.parent = null;
        }
    }

    /** Restores the colours after a red node was linked in below a leaf. */
    protected void fixInsert(RedBlackNode<T> node) {
        // Loops while node and its parent are both red; a red parent is never the root, since root
        // ends black, so grand exists.
        while (node.parent != null && !node.parent.black) {
            RedBlackNode<T> parent = node.parent, grand = parent.parent;
            boolean onLeft = parent == grand.left;
            RedBlackNode<T> aunt = onLeft ? grand.right : grand.left;
            // Red aunt: move the black down from grand and continue from grand, which may now
            // clash with its own parent.
            if (aunt != null && !aunt.black) {
                parent.black = true;
                aunt.black = true;
                grand.black = false;
                node = grand;
            } else {
                // Inner grandchild: rotate it into parent's place so the outer case below applies.
                if (node == (onLeft ? parent.right : parent.left)) {
                    node = parent;
                    rotate(node, onLeft);
                    parent = node.parent;
                }
                // Outer case: recolour and rotate grand down; the subtree's new top is black, so
                // the loop ends.
                parent.black = true;
                grand.black = false;
                rotate(grand, !onLeft);
            }
        }
        root.black = true;
    }

    /** Unlinks node; a node with two children takes its successor's value and the successor goes instead. */
    protected void deleteNode(RedBlackNode<T> node) {
        // The successor is the leftmost node of the right subtree, so it has no left child and can
        // be spliced out.
        if (node.left != null && node.right != null) {
            RedBlackNode<T> next = node.right;
            while (next.left != null) next = next.left;
            node.value = next.value;
            node = next;
        }
        RedBlackNode<T> child = node.left != null ? node.left : node.right;
        RedBlackNode<T> parent = node.parent;
        if (child != null) child.parent = parent;
        if (parent == null) root = child;
        else if (parent.left == node) parent.left = child;
        else parent.right = child;
        // Removing a red node keeps every path's black count; removing a black one leaves the
        // child's side one short.
        if (node.black) fixDelete(child, parent);
    }

    private void fixDelete(RedBlackNode<T> node, RedBlackNode<T> parent) {
        // node may be null for a missing child, which is why parent is passed separately.
        while (node != root && isBlack(node)) {
            boolean onLeft = node == parent.left;
            RedBlackNode<T> sibling = onLeft ? parent.right : parent.left;
            // Red sibling: rotate it above parent so that the new sibling is black.
            if (!isBlack(sibling)) {
                sibling.black = true;
                parent.black = false;
                rotate(parent, onLeft);
                sibling = onLeft ? parent.right : parent.left;
            }
            // Both nephews black: turn the sibling red and move the shortage up to parent.
            if (isBlack(sibling.left) && isBlack(sibling.right)) {
                sibling.black = false;
                node = parent;
                parent = node.parent;
            } else {
                if (isBlack(onLeft ? sibling.right : sibling.left)) {
                    (onLeft ? sibling.left : sibling.right).black = true;
                    sibling.black = false;
                    rotate(sibling, !onLeft);
                    sibling = onLeft ? parent.right : parent.left;
                }
                sibling.black = parent.black;
                parent.black = true;
                (onLeft ? sibling.right : sibling.left).black = true;
                rotate(parent, onLeft);
                node = root;
            }
        }
        // A red node reached here takes the missing black and ends the shortage.
        if (node != null) node.black = true;
    }

    private static boolean isBlack(RedBlackNode<?> node) {
        return node == null || node.black;
    }

    /** Lifts node's right child into its place when toLeft, else its left child. */
    private void rotate(RedBlackNode<T> node, boolean toLeft) {
        RedBlackNode<T> up = toLeft ? node.right : node.left;
        RedBlackNode<T> moved = toLeft ? up.left : up.right;
        if (toLeft) node.right = moved;
        else node.left = moved;
        if (moved != null) moved.parent = node;
        up.parent = node.parent;
        // Moves root when the rotated node was at the top.
        if (node.parent == null) root = up;
        else if (node == node.parent.left) node.parent.left = up;
        else node.parent.right = up;
        if (toLeft) up.left = node;
        else up.right = node;
        node.parent = up;
    }
}
