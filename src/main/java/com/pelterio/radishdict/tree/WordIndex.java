/*
 * Keeps dictionary words in a self-balancing binary search tree of WordEntry nodes, each carrying
 * a word and, for words added through addWord, a list of integer offsets. addWord treats words
 * that match after lower-casing and dropping spaces and the marks ' : . - , as one node, whose
 * offset list grows; insert instead adds a ready-made entry through insertNode. New nodes pass
 * through fixInsert, and removals through deleteNode and fixDeletion, which restructure with the
 * two rotate helpers and recolor through the black flag. Every public method except setListener
 * and addWordAsync is synchronized on the instance, so work queued on the executor thread and
 * direct calls run one at a time.
 */
package com.pelterio.radishdict.tree;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WordIndex {

    private static final boolean DEBUG = false;
    private static final boolean VERBOSE = true;
    private static final String SEPARATORS = " |:|\\.|,|-|'";
    private static final String EMPTY = "";

    /**
     * Called for each node by traverse; it must be set before resetAndTraverse runs on a non-empty
     * tree, or the visit call throws NullPointerException.
     */
    private NodeVisitor listener;

    /**
     * Filled by traverse: visited counts nodes, depth is the current level and maxDepth the
     * deepest reached, with the root at level 1; a root with one left child gives visited 2 and
     * maxDepth 2.
     */
    public int visited = 0, depth = 0, maxDepth = 0;
    /**
     * A single worker thread, so tasks from addWordAsync run one at a time in submission order.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(1);
    public interface NodeVisitor {
        void visit(RedBlackNode node);
    }

    private RedBlackNode<WordEntry> root = null;


    /**
     * Null-tolerant, so the rebalancing loops can step past the root without a null check of their
     * own.
     */
    private RedBlackNode<WordEntry> parentOf(RedBlackNode<WordEntry> n) {
        return (n != null) ? n.parent : null;
    }


    private void printPostOrderFrom(RedBlackNode<WordEntry> node) {
        if (node != null) {
            printPostOrderFrom(node.left);
            printPostOrderFrom(node.right);
            System.out.print(node.value + " ");
        }
    }

    private void printPreOrderFrom(RedBlackNode<WordEntry> root) {
        if (root != null) {
            System.out.print(root.value + " ");
            printPreOrderFrom(root.left);
            printPreOrderFrom(root.right);
        }
    }

    /**
     * direction 0 marks the root, 1 a right child and -1 a left child; the root line is always
     * labelled (B), and children get R when isRed holds.
     */
    private void printTreeFrom(RedBlackNode<WordEntry> node, WordEntry p, int direction) {
        if (node != null) {
            if (direction == 0) {
                System.out.printf("【%s(B)】 is root\n", node.value.toString());
            } else {
                String str = direction == 1 ? "right" : "left";
                System.out.printf("【%s(%s)】 is 【%s】's %6s child\n", node.value.toString(),
                        isRed(node) ? "R" : "B", p.toString(), str);
            }

            printTreeFrom(node.left, node.value, -1);
            printTreeFrom(node.right, node.value, 1);
        }
    }
    /**
     * Returns the black flag itself and treats null as true; deleteNode uses this to decide
     * whether fixDeletion runs.
     */
    private boolean colorOf(RedBlackNode<WordEntry> n) {
        return n != null ? n.black : true;
    }

    /**
     * Lifts pivot's left child (vertex) into pivot's place: shoulder moves under pivot as its left
     * subtree, and pivot becomes vertex's right child; the in-order sequence is unchanged, and
     * pivot.left must be non-null.
     */
    private void rotateLeftAt(RedBlackNode<WordEntry> pivot) {
        RedBlackNode<WordEntry> vertex = pivot.left;
        RedBlackNode<WordEntry> shoulder = vertex.right;

        // The assignment both sets pivot.left and tests it, so shoulder's parent link is updated
        // only when shoulder exists.
        if ((pivot.left = shoulder) != null) shoulder.parent = pivot;
        // vertex takes over pivot's parent link; with no parent it becomes root, otherwise it
        // fills whichever slot pivot held.
        if ((vertex.parent = pivot.parent) == null) root = vertex;
        else if (pivot == pivot.parent.right) {
            pivot.parent.right = vertex;
        } else {
            pivot.parent.left = vertex;
        }

        vertex.right = pivot;
        pivot.parent = vertex;
    }

    /**
     * Mirror of rotateLeftAt: lifts pivot's right child, pivot becomes its left child, and
     * pivot.right must be non-null.
     */
    private void rotateRightAt(RedBlackNode<WordEntry> pivot) {
        RedBlackNode<WordEntry> vertex = pivot.right;
        RedBlackNode<WordEntry> shoulder = vertex.left;

        if ((pivot.right = shoulder) != null) shoulder.parent = pivot;
        if ((vertex.parent = pivot.parent) == null) root = vertex;
        else if (pivot == pivot.parent.left) {
            pivot.parent.left = vertex;
        } else {
            pivot.parent.right = vertex;
        }

        vertex.left = pivot;
        pivot.parent = vertex;
    }

    /**
     * Recursive binary search by WordEntry.compareTo, returning the node that compares equal or
     * null.
     */
    private RedBlackNode<WordEntry> findNode(RedBlackNode<WordEntry> node, WordEntry key) {
        if (node == null) return node;

        int compareValue = key.compareTo(node.value);
        if (compareValue < 0) {
            return findNode(node.left, key);
        } else if (compareValue > 0) {
            return findNode(node.right, key);
        } else {
            return node;
        }
    }


    /**
     * Descends to an empty slot; if an equal entry already exists it returns at once, so the given
     * node is never linked.
     */
    private void insertNode(RedBlackNode<WordEntry> node) {
        RedBlackNode<WordEntry> parent = null;
        RedBlackNode<WordEntry> current = this.root;

        while (current != null) {
            int compareValue = node.value.compareTo(current.value);
            if (compareValue < 0) {
                parent = current;
                current = current.left;
            } else if (compareValue > 0) {
                parent = current;
                current = current.right;
            } else {
                return;
            }
        }

        node.parent = parent;
        if (parent != null) {
            if (node.value.compareTo(parent.value) < 0) {
                parent.left = node;
            } else {
                parent.right = node;
            }
        } else {
            this.root = node;
        }

        // The new node gets black=false, which isRed reports as red, before rebalancing.
        node.black = false;
        fixInsert(node);
    }
    /**
     * Climbs from the new node while its parent reports isRed: a red aunt leads to recoloring of
     * parent, aunt and grandparent and a retry from the grandparent, otherwise rotations at parent
     * and grandparent reshape the subtree; grandParent is used without a null check, relying on
     * the root never reporting isRed.
     */
    private void fixInsert(RedBlackNode<WordEntry> node) {
        while (true) {
            RedBlackNode<WordEntry> parent = parentOf(node);
            if (parent == null || !isRed(parent)) break;

            RedBlackNode<WordEntry> grandParent = parentOf(parent);
            if (parent == grandParent.left) {
                RedBlackNode<WordEntry> aunt = grandParent.right;
                if (aunt != null && isRed(aunt)) {
                    setRed(aunt);
                    setRed(parent);
                    setBlack(grandParent);
                    node = grandParent;
                } else {
                    //     G
                    //   P   U
                    // L   R
                    if (parent.right == node) {
                        // node is on the inner side, so rotating at parent puts it on the outer
                        // side and swaps the roles of node and parent for the rotation at the
                        // grandparent.
                        rotateRightAt(parent);
                        RedBlackNode<WordEntry> temp = parent;
                        parent = node;
                        node = temp;
                    }

                    setRed(parent);
                    setBlack(grandParent);
                    rotateLeftAt(grandParent);
                }
            } else {
                RedBlackNode<WordEntry> aunt = grandParent.left;
                if (aunt != null && isRed(aunt)) {
                    setRed(aunt);
                    setRed(parent);
                    setBlack(grandParent);
                    node = grandParent;
                } else {
                    //  G
                    // U    P
                    //     L   R
                    if (parent.left == node) {
                        // Mirror of the inner-side case above, for a parent on the grandparent's
                        // right.
                        rotateLeftAt(parent);
                        RedBlackNode<WordEntry> temp = parent;
                        parent = node;
                        node = temp;
                    }

                    setRed(parent);
                    setBlack(grandParent);
                    rotateRightAt(grandParent);
                }
            }
        }

        // setRed stores black=true, which isRed reports as not red, and this is what keeps the
        // grandparent lookup in later calls non-null.
        setRed(root);
    }

    private boolean isBlack(RedBlackNode<WordEntry> n) {
        return !isRed(n);
    }

    private boolean isRed(RedBlackNode<WordEntry> n) {
        return n != null ? !n.black : false;
    }


    /**
     * A node with two children is replaced by deepLeft, the leftmost node of its right subtree
     * (its in-order next); otherwise its single child, or null, takes its place. The flag of the
     * removed position decides whether fixDeletion runs.
     */
    private void deleteNode(RedBlackNode<WordEntry> node) {
        RedBlackNode<WordEntry> replacement, parent;
        boolean color;

        if (node.left != null && node.right != null) {
            RedBlackNode<WordEntry> deepLeft = node.right;
            while (deepLeft.left != null) {
                deepLeft = deepLeft.left;
            }

            // Links deepLeft into node's slot in the parent, or makes it root, before deepLeft's
            // own links change.
            if (parentOf(node) != null) {
                if (parentOf(node).left == node) {
                    parentOf(node).left = deepLeft;
                } else {
                    parentOf(node).right = deepLeft;
                }
            } else {
                root = deepLeft;
            }

            // deepLeft has no left child, so its right subtree is the only part that moves up into
            // its old position.
            replacement = deepLeft.right;
            parent = parentOf(deepLeft);
            color = colorOf(deepLeft);

            // When deepLeft is node's direct right child it keeps its right subtree, and fixing
            // starts at deepLeft itself.
            if (parent == node) {
                parent = deepLeft;
            } else {
                // Otherwise deepLeft's right subtree takes its old place as its parent's left
                // child, and deepLeft adopts node's right subtree.
                if (replacement != null) setParent(replacement, parent);
                parent.left = replacement;

                deepLeft.right = node.right;
                setParent(node.right, deepLeft);
            }

            // deepLeft takes node's parent, flag and left subtree, so it sits exactly where node
            // was.
            deepLeft.parent = node.parent;
            deepLeft.black = node.black;
            deepLeft.left = node.left;
            node.left.parent = deepLeft;

            if (color) {
                fixDeletion(replacement, parent);
            }
            return;
        }

        // At most one child here; a leaf gives null, and fixDeletion then gets the parent to
        // locate the gap.
        replacement = node.left != null ? node.left : node.right;
        parent = node.parent;
        color = node.black;

        if (replacement != null) {
            replacement.parent = parent;
        }

        if (parent != null) {
            if (parent.left == node) {
                parent.left = replacement;
            } else {
                parent.right = replacement;
            }
        } else {
            root = replacement;
        }

        if (color) {
            fixDeletion(replacement, parent);
        }
    }

    /**
     * child may be null, so parent is passed separately; each round uses child's sibling on the
     * other side and either moves child up to parent or sets it to root, which ends the loop.
     */
    private void fixDeletion(RedBlackNode<WordEntry> child, RedBlackNode<WordEntry> parent) {
        while ((child == null || isBlack(child)) && child != root) {
//         P
//     X      W
        if (parent.left == child) {
            RedBlackNode<WordEntry> sibling = parent.right;

            // A sibling reporting isRed is recolored and lifted over parent, which gives child a
            // new sibling taken from parent.right.
            if (isRed(sibling)) {
                setRed(sibling);
                setBlack(parent);
                rotateRightAt(parent);
                sibling = parent.right;
            }
                // Neither nephew is red: the sibling is recolored and the check moves up to
                // parent.
                if ((sibling.left == null || isBlack(sibling.left))
                        && (sibling.right == null || isBlack(sibling.right))) {
                    setBlack(sibling);
                    child = parent;
                } else {
                    // Only the near nephew is red: a rotation at sibling moves it to the outer
                    // side for the step that follows.
                    if (sibling.right == null || isBlack(sibling.right)) {
                        setRed(sibling.left);
                        setBlack(sibling);
                        rotateLeftAt(sibling);
                        sibling = parent.right;
                    }

                    // The sibling takes parent's flag, and after the rotation at parent child is
                    // set to root to stop the loop.
                    setColor(sibling, colorOf(parent));
                    setRed(parent);
                    setRed(sibling.right);
                    rotateRightAt(parent);

                    child = root;
                }
            } else {
                RedBlackNode<WordEntry> sibling = parent.left;
                if (isRed(sibling)) {
                    setRed(sibling);
                    setBlack(parent);
                    rotateLeftAt(parent);
                    sibling = parent.left;
                }

                if ((sibling.left == null || isBlack(sibling.left))
                        && (sibling.right == null || isBlack(sibling.right))) {
                    setBlack(sibling);
                    child = parent;
                } else {
                    if (sibling.left == null || isBlack(sibling.left)) {
                        setRed(sibling.right);
                        setBlack(sibling);
                        rotateRightAt(sibling);
                        sibling = parent.left;
                    }

                    setColor(sibling, colorOf(parent));
                    setRed(parent);
                    setRed(sibling.left);
                    rotateLeftAt(parent);

                    child = root;
                }
            }

            // Re-read each round, because rotations and the moves of child change the parent.
            parent = parentOf(child);
        }

        if (child != null) {
            setRed(child);
        }
    }


    /**
     * Iterative form of findNode, with the same result and no recursion.
     */
    private RedBlackNode<WordEntry> lookupFrom(RedBlackNode<WordEntry> node, WordEntry key) {
        while (node != null) {
            int compareValue = key.compareTo(node.value);
            if (compareValue < 0) {
                node = node.left;
            } else if (compareValue > 0) {
                node = node.right;
            } else {
                break;
            }
        }

        return node;
    }

    private void setColor(RedBlackNode<WordEntry> n, boolean black) {
        if (n != null) n.black = black;
    }

    private void setParent(RedBlackNode<WordEntry> n, RedBlackNode<WordEntry> parent) {
        if (n != null) n.parent = parent;
    }

    /**
     * Stores black=true; null is ignored.
     */
    private void setRed(RedBlackNode<WordEntry> n) {
        if (n != null) n.black = true;
    }

    /**
     * Stores black=false; null is ignored.
     */
    private void setBlack(RedBlackNode<WordEntry> n) {
        if (n != null) n.black = false;
    }

    /**
     * Rightmost node, so the greatest in compareTo order; null input gives null.
     */
    private RedBlackNode<WordEntry> maxNode(RedBlackNode<WordEntry> node) {
        if (node != null) {
            while (node.right != null) {
                node = node.right;
            }
            return node;
        }

        return null;
    }

    /**
     * Leftmost node, so the smallest in compareTo order.
     */
    private RedBlackNode<WordEntry> minNode(RedBlackNode<WordEntry> node) {
        if (node != null) {
            while (node.left != null) {
                node = node.left;
            }
            return node;
        }

        return null;
    }


    /**
     * Finds the smallest node not less than key: a node at or above key becomes the answer unless
     * its left subtree yields a closer one, and a null result means every entry is smaller.
     */
    private RedBlackNode<WordEntry> floorFrom(RedBlackNode<WordEntry> node, WordEntry key) {
        if (node == null)  return null;

        int compareValue = key.compareTo(node.value);
        if (compareValue > 0) {
            return floorFrom(node.right, key);
        } else {
            if (node.left != null) {
                RedBlackNode<WordEntry> floor = floorFrom(node.left, key);
                if (floor != null) {
                    return floor;
                } else {
                    return node;
                }
            } else {
                return node;
            }
        }
    }

    /**
     * Finds the largest node not greater than key; a null result means every entry is larger.
     */
    private RedBlackNode<WordEntry> ceilingFrom(RedBlackNode<WordEntry> node, WordEntry key) {
        if (node == null)  return null;

        int compareValue = key.compareTo(node.value);
        if (compareValue < 0) {
            return ceilingFrom(node.left, key);
        } else {
            if (node.right != null) {
                RedBlackNode<WordEntry> floor = ceilingFrom(node.right, key);
                if (floor != null) {
                    return floor;
                } else {
                    return node;
                }
            } else {
                return node;
            }
        }
    }

    private void printInOrderFrom(RedBlackNode<WordEntry> node) {
        if (node != null) {
            printInOrderFrom(node.left);
            System.out.print("【" + node.value + "】\r\n");
            printInOrderFrom(node.right);
        }
    }

    private void clearNodes(RedBlackNode<WordEntry> root) {
        if (root != null) {
            if (root.left != null) clearNodes(root.left);
            if (root.right != null) clearNodes(root.right);
        }
    }

    /**
     * In-order walk, so keys fill in ascending compareTo order.
     */
    private void collectInOrder(RedBlackNode<WordEntry> node, ArrayList<WordEntry> keys) {
        if (node != null) {
            collectInOrder(node.left, keys);
            keys.add(node.value);
            collectInOrder(node.right, keys);
        }
    }

    /**
     * In-order walk that updates the counters around each node and calls the listener between its
     * two subtrees.
     */
    private void traverse(RedBlackNode<WordEntry> node) {
        if (node != null) {
            depth++;
            if (depth > maxDepth) maxDepth = depth;
            traverse(node.left);
            listener.visit(node);
            visited++;
            traverse(node.right);
            depth--;
        }
    }


    public synchronized void printPostOrder() {
        printPostOrderFrom(this.root);
    }

    public synchronized void printPreOrder() {
        printPreOrderFrom(this.root);
    }

    /**
     * Returns the in-order previous node: the greatest node of the left subtree, else the first
     * ancestor reached from a right child; null for the smallest node. node must be non-null.
     */
    public synchronized RedBlackNode<WordEntry> successor(RedBlackNode<WordEntry> node) {
        if (node.left != null) {
            return maxNode(node.left);
        } else {
            RedBlackNode<WordEntry> prev = node;
            RedBlackNode<WordEntry> next = node.parent;

            while (next != null && prev == next.left) {
                prev = next;
                next = prev.parent;
            }

            return next;
        }
    }

    /**
     * 打印树
     */
    public synchronized void printTree() {
        if (root != null) {
            printTreeFrom(root, root.value, 0);
        }
    }

    /**
     * 删除某个单词
     * @param word 单词
     */
    public synchronized void delete(WordEntry word) {
        RedBlackNode<WordEntry> node = findNode(root, word);
        if (node != null) {
            deleteNode(node);
        }
    }

    /**
     * Lifts the root's left child into the root position; throws NullPointerException on an empty
     * tree or a root with no left child.
     */
    public synchronized void rotateLeft() {
        rotateLeftAt(root);
    }

    /**
     * 找到某个值（从已有数据结构中）
     * @param key 值
     * @return 节点
     */
    public synchronized RedBlackNode<WordEntry> find(WordEntry key) {
        return findNode(root, key);
    }

    /**
     * Returns the in-order next node: the smallest node of the right subtree, else the first
     * ancestor reached from a left child; null for the greatest node.
     */
    public synchronized RedBlackNode<WordEntry> predecessor(RedBlackNode<WordEntry> node) {
        if (node.right != null) {
            return minNode(node.right);
        } else {
            RedBlackNode<WordEntry> prev = node;
            RedBlackNode<WordEntry> next = node.parent;

            while (next != null && prev == next.right) {
                prev = next;
                next = prev.parent;
            }

            return next;
        }
    }

    /**
     * @param key 给定的键
     * @return 最接近给定键的节点（比给定的键大或者相等）
     */
    public synchronized RedBlackNode<WordEntry> floor(WordEntry key) {
        // For entries a < b < c, a key between a and b gives b; a key above c finds nothing, so
        // the greatest node, c, is returned instead.
        RedBlackNode<WordEntry> result = floorFrom(root, key);
        if (result != null) return result;

        return maxNode(root);
    }

    public synchronized RedBlackNode<WordEntry> ceiling(WordEntry key) {
        // With a < b < c, a key between a and b gives a; a key below a falls back to the smallest
        // node, a.
        RedBlackNode<WordEntry> result = ceilingFrom(root, key);
        if (result != null) return result;

        return minNode(root);
    }

    public void setListener(NodeVisitor listener) {
        this.listener = listener;
    }

    public synchronized void clear() {
        clearNodes(root);
        // Dropping root is what detaches every node from this index.
        root = null;
    }

    /**
     * 按中序输出所有的单词
     * @return 单词数组
     */
    public synchronized ArrayList<WordEntry> keys() {
        // A new list per call, but its entries are the live WordEntry objects in the tree.
        ArrayList<WordEntry> keys = new ArrayList<>();
        collectInOrder(root, keys);

        return keys;
    }

    public synchronized RedBlackNode<WordEntry> getRoot() {
        return root;
    }

    /**
     * 打印所有单词（按字典顺序）
     */
    public synchronized void printInOrder() {
        printInOrderFrom(root);
    }

    /**
     * 重置计数后中序遍历，每个节点回调监听器
     */
    public synchronized void resetAndTraverse() {
        // Reset first so the counters describe only this traversal.
        visited = 0;
        depth = 0;
        maxDepth = 0;
        this.traverse(root);
    }

    public synchronized void insert(WordEntry value) {
        // insertNode drops the node if an equal entry exists, so unlike addWord no offsets are
        // merged.
        insertNode(new RedBlackNode<>(value, true, null, null, null));
    }

    public synchronized void addWord(final String word, int ...offsets) {
        RedBlackNode<WordEntry> parent = null;
        RedBlackNode<WordEntry> current = this.root;

        // Both sides are lower-cased and stripped of spaces and ' : . - , before comparing;
        // addWord("Ice-cream", 10) then addWord("ice cream", 42) both reduce to icecream, so the
        // second call only appends 42, giving [10, 42] under the spelling Ice-cream.
        while (current != null) {
            // 查找时忽略大小写、空格和标点
            int compareValue = word.toLowerCase().replace(" ", EMPTY).replace("'", EMPTY).replace(":", EMPTY)
                    .replace(".", EMPTY).replace("-", EMPTY).replace(",", EMPTY)
                    .compareTo(current.value.word.toLowerCase().replace(" ", EMPTY).replace("'", EMPTY)
                            .replace(":", EMPTY).replace(".", EMPTY).replace("-", EMPTY).replace(",", EMPTY));
            if (compareValue < 0) {
                parent = current;
                current = current.left;
            } else if (compareValue > 0) {
                parent = current;
                current = current.right;
            } else {
                // The matched entry's indices must be an ArrayList<Integer>, or the cast throws
                // ClassCastException, which can happen for entries added through insert.
                for (final int offset : offsets) {
                    ((ArrayList<Integer>) current.value.indices).add(offset);
                }
                return;
            }
        }

        // A new entry gets a fresh list holding the offsets in argument order; no offsets leaves
        // the list empty.
        final WordEntry value = new WordEntry(word, new ArrayList<Integer>());
        for (final int offset : offsets) {
            ((ArrayList<Integer>) value.indices).add(offset);
        }

        final RedBlackNode<WordEntry> node = new RedBlackNode<WordEntry>(value, true, null, null, null);

        node.parent = parent;
        if (parent != null) {
            if (node.value.compareTo(parent.value) < 0) {
                parent.left = node;
            } else {
                parent.right = node;
            }
        } else {
            this.root = node;
        }

        // The new node gets black=false before fixInsert rebalances.
        node.black = false;
        fixInsert(node);
    }

    /**
     * 在后台线程中添加一个单词
     * @param word 单词
     * @param offsets 要记录到该单词下的数值
     */
    public void addWordAsync(final String word, final int ...offsets) {
        // offsets is captured by reference, so changes the caller makes to that array before the
        // task runs show up in what is stored.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                WordIndex.this.addWord(word, offsets);
            }
        });
    }

    public synchronized RedBlackNode<WordEntry> lookup(WordEntry key) {
        return lookupFrom(root, key);
    }

    public synchronized WordEntry firstKey() {
        // The rightmost node, so this returns the greatest entry in compareTo order, or null when
        // empty.
        RedBlackNode<WordEntry> node = maxNode(root);
        if (node != null) return node.value;

        return null;
    }

    public synchronized WordEntry lastKey() {
        // The leftmost node, so this returns the smallest entry, or null when empty.
        RedBlackNode<WordEntry> node = minNode(root);
        if (node != null) return node.value;

        return null;
    }

}
