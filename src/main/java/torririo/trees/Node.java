/*
 * Base type for forest nodes: an id, a span from..to, a subtree count and named attributes.
 * Attributes are kept twice, in insertion order for display and in a map for lookup, and
 * addAttribute is the one method here that updates both. Subclasses decide equivalence, leaf
 * status, symbol, label and NKJP compliance.
 */
package torririo.trees;

import torririo.utils.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Node implements Serializable {
    protected int id, from, to, subtrees;

    protected List<Pair<String, String>> attributes = new ArrayList<>();
    protected Map<String, String> attributesMap = new HashMap<>();

    public Node(int id, int from, int to, int subtrees) {
        this.id = id;
        this.from = from;
        this.to = to;
        this.subtrees = subtrees;
    }

    /**
     * Refuses a key that is already present and returns false, so the first value for a key wins
     * and the list and map stay in step.
     */
    public boolean addAttribute(String key, String value) {
        if (attributesMap.containsKey(key)) {
            return false;
        } else {
            attributesMap.put(key, value);
            attributes.add(new Pair<>(key, value));
            return true;
        }
    }

    public abstract boolean isEquivalentTo(Node other);

    public abstract boolean isLeaf();

    public boolean isDrawLeaf() {
        return isLeaf();
    }

    public abstract String getSymbol();

    public abstract String getLabel();

    public String getAttrString() {
        if (attributes.isEmpty()) {
            return "";
        } else {
            StringBuilder sb = new StringBuilder();
            for (Pair<String, String> p : attributes) {
                sb.append(p.getF2() + ", ");
            }
            String s = sb.toString();
            // Each value is followed by ", ", so the last two characters are cut: values sg and
            // nom give "sg, nom, " and then "sg, nom"; the empty case returns early because there
            // would be nothing to cut.
            return s.substring(0, s.length() - 2); // chomp
        }
    }

    /**
     *  Returns true if the node has at least one NKJP-compliant variant.
     */
    public abstract boolean hasNKJPCompliantVariant();

    public int getFrom() {
        return from;
    }

    public int getSubtrees() {
        return subtrees;
    }

    public int getId() {
        return id;
    }

    public int getTo() {
        return to;
    }

    public List<Pair<String, String>> getAttributes() {
        return attributes;
    }

    public Map<String, String> getAttributesMap() {
        return attributesMap;
    }

    public String getAttribute(String key) {
        return attributesMap.get(key);
    }

    public String toString() {
        return "Node[id=" + id + "]";
    }
}
