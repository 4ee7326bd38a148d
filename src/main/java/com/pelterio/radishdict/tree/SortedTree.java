/*
 * Keeps a set of distinct comparable items in the red-black tree inherited from BaseTree and
 * counts them in count. insert descends by compareTo and returns early on an equal item. Otherwise
 * it links the node, raises count and hands the node to fixInsert; the deleteNode override lowers
 * count before delegating. contains stores its match in lastFound, which getLastFound exposes and
 * removeFound deletes, so removeFound depends on an earlier successful contains.
 */
package com.pelterio.radishdict.tree;

public class SortedTree<T1 extends Comparable<T1>> extends BaseTree<T1> {
	
	int count;
	RedBlackNode<T1> lastFound;
	
	@Override
	protected void deleteNode(RedBlackNode node) {
		count--;
		super.deleteNode(node);
	}

	@Override
	public RedBlackNode<T1> ceiling(T1 key) {
		return ceilingFrom(root, key);
	}

	@Override
	public void clear() {
		super.clearNodes(root);
		root = null;
		count = 0;
	}

	@Override
	public RedBlackNode<T1> floor(T1 key) {
		return floorFrom(root, key);
	}

	public boolean contains(T1 key) {
		RedBlackNode<T1> node = find(key);
		if (node != null) {
			lastFound = node;
			return true;
		}
		return false;
	}

	public RedBlackNode<T1> getLastFound() {
		return lastFound;
	}

	public void add(T1 value) {
		insert(value);
	}

	public void removeFound() {
		deleteNode(lastFound);
	}

	public int getSize() {
		return count;
	}
	
	@Override
	public void insert(T1 item) {
		RedBlackNode<T1> newNode = new RedBlackNode<T1>(item, true, null, null, null);
		
		RedBlackNode<T1> parent = null;
		RedBlackNode<T1> current = this.root;
		
		while (current != null) {
			int compareValue = newNode.value.compareTo(current.value);
			if (compareValue < 0) {
				parent = current;
				current = current.left;
			} else if (compareValue > 0) {
				parent = current;
				current = current.right;
			} else {
				// On an equal item nothing is added and count is unchanged, so add behaves as set
				// insertion.
				return;
			}
		}
		
		count++;
		newNode.parent = parent;
		if (parent != null) {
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

}
