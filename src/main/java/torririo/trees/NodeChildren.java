/*
 * One alternative expansion of a nonterminal: a rule name, the ordered child nodes and an optional
 * head child. Equivalence, subtree count and NKJP compliance are computed from the children in
 * list order.
 */
package torririo.trees;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class NodeChildren implements Serializable {
    private String rule;
    private List<Node> children;
    private int index;

    private int head = -1; // index to head child

    public NodeChildren(String rule, int index) {
        this.rule = rule;
        this.children = new LinkedList<>();
        this.index = index;
    }

    /**
     * head stores the child's position at the moment it is added, e.g. marking the third added
     * child gives 2; the assert allows only one head, and checks this only when assertions are
     * enabled.
     */
    public void addChild(Node child, boolean isHead) {
        children.add(child);
        if (isHead) {
            assert this.head == -1;
            this.head = children.size()-1;
        }
    }

    public boolean isEquivalentTo(NodeChildren nodeChildren) {
        // A null argument, a different rule or a different child count gives false; otherwise
        // children are compared pairwise by position using their own isEquivalentTo.
        if (nodeChildren == null || !rule.equals(nodeChildren.getRule()) || children.size() != nodeChildren.getChildren().size()) {
            return false;
        } else {
            for (int i = 0; i < children.size(); i++) {
                if (!children.get(i).isEquivalentTo(nodeChildren.getChildren().get(i))) {
                    return false;
                }
            }
            return true;
        }
    }

    public int getSubtrees() {
        // Product of the children's counts: children with 2 and 3 subtrees give 6, and no children
        // give 1; large products wrap around in int.
        int ret = 1;
        for (Node child : children) {
            ret *= child.getSubtrees();
        }
        return ret;
    }

    /**
     *  This method returns true if the NodeChildren rule is NKJP-compliant i.e. if all its children are
     *  terminals or they are NKJP-compliant (some NKJP-compliant variants do exist).
     */
    public boolean hasNKJPCompliantNodes() {
        // Returns true for an empty child list and stops at the first child with no compliant
        // variant.
        for (Node node : getChildren()) {
            if (!node.hasNKJPCompliantVariant()) {
                return false;
            }
        }
        return true;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<Node> getChildren() {
        return children;
    }

    public String getRule() {
        return rule;
    }

    public int getHead() {
        return head;
    }

    public String toString() {
        String ret = "\tChildren[rule=" + rule + "; ";
        for (Node ch : children) {
            ret += ch.getId() + ",";
        }
        return ret + "]\n";
    }

}
