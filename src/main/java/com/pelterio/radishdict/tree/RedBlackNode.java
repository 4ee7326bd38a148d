package com.pelterio.radishdict.tree;

/**
 * One node of the red-black trees here: its value, its links, and its colour (black, or red when false).
 */
public class RedBlackNode<T> {
    public T value;
    public boolean black;
    public RedBlackNode<T> parent, left, right;

    public RedBlackNode(T value, boolean black, RedBlackNode<T> parent, RedBlackNode<T> left, RedBlackNode<T> right) {
        this.value = value;
        this.black = black;
        this.parent = parent;
        this.left = left;
        this.right = right;
    }
}
