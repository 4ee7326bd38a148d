/*
 * Maps keys to values by storing KeyValuePair nodes in the red-black tree inherited from BaseTree,
 * so all ordering comes from the keys. put wraps its arguments and calls insert. insert descends
 * by key, links a new node only when no equal key exists, and then hands it to fixInsert. size is
 * raised in insert and lowered in the deleteNode override. containsKey saves the node it finds in
 * lastFound so that removeFound can delete it without searching again.
 */
package com.pelterio.radishdict.tree;

import java.util.ArrayList;

public class KeyValueTree<T1 extends Comparable<T1>, T2> extends BaseTree<KeyValuePair<T1, T2>> {
	
	/**
	 * Entry count: raised only after insert links a node, lowered in deleteNode and zeroed in
	 * clear.
	 */
	int size;
	/**
	 * Node from the latest successful containsKey; it is kept until the next successful call.
	 */
	RedBlackNode<KeyValuePair<T1, T2>> lastFound;

    /**
     * In-order walk, so both lists fill in ascending key order and stay aligned by index; either
     * list may be null to skip it.
     */
    private void collectEntries(RedBlackNode<KeyValuePair<T1, T2>> node, ArrayList<T1> keys, ArrayList<T2> values) {
        if (node != null) {
            collectEntries(node.left, keys, values);
            if (keys != null) keys.add(node.value.key);
            if (values != null) values.add(node.value.value);
            collectEntries(node.right, keys, values);
        }
    }
    
	@Override
	protected void deleteNode(RedBlackNode node) {
		size--;
		super.deleteNode(node);
	}

	@Override
	public void clear() {
		super.clearNodes(root);
		// Clearing root is what makes later searches and inserts see an empty tree.
		root = null;
		size = 0;
	}

	public boolean containsKey(T1 key) {
		RedBlackNode<KeyValuePair<T1, T2>> node = find(new KeyValuePair<>(key, null));
		if (node != null) {
			lastFound = node;
			return true;
		}
		return false;
	}

	public T2 get(T1 key) {
		// The probe's null value is never read, since compareTo looks only at keys.
		KeyValuePair<T1, T2> foundNode = lookup(new KeyValuePair<T1, T2>(key, null));
		return foundNode != null ? foundNode.value : null;
	}

	@Override
	public void insert(KeyValuePair<T1, T2> data) {
		RedBlackNode<KeyValuePair<T1, T2>> newNode = new RedBlackNode<KeyValuePair<T1, T2>>(data, true, null, null, null);
		
		RedBlackNode<KeyValuePair<T1, T2>> parent = null;
		RedBlackNode<KeyValuePair<T1, T2>> current = this.root;
		
		while (current != null) {
			int compareValue = newNode.value.compareTo(current.value);
			if (compareValue < 0) {
				parent = current;
				current = current.left;
			} else if (compareValue > 0) {
				parent = current;
				current = current.right;
			} else {
				// An equal key leaves the tree unchanged, so put("a", 2) after put("a", 1) keeps 1
				// and size stays the same.
				return;
			}
		}
		
		// Counted only after the duplicate check, so size matches the number of linked nodes.
		size++;
		newNode.parent = parent;
		if (parent != null) {
			// Cannot compare equal here, because the loop would already have returned.
			if (newNode.value.compareTo(parent.value) < 0) {
				parent.left = newNode;
			} else {
				parent.right = newNode;
			}
		} else {
			this.root = newNode;
		}

		newNode.black = false;
		fixInsert(newNode);
	}

	public void collectAll(ArrayList<T1> keys, ArrayList<T2> values) {
		collectEntries(root, keys, values);
	}

	public void put(T1 key, T2 value) {
		KeyValuePair<T1, T2> data = new KeyValuePair<T1, T2>(key, value);
		this.insert(data);
	}

	public void remove(T1 key, T2 value) {
		// The value argument is ignored; any entry with this key is removed.
		RedBlackNode<KeyValuePair<T1, T2>> node = find(new KeyValuePair<T1, T2>(key, null));
		if (node != null) {
			deleteNode(node);
		}
	}

	public void removeFound() {
		// Depends on an earlier containsKey that returned true.
		deleteNode(lastFound);
	}

	public int getSize() {
		return size;
	}

}
