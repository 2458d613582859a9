package torririo.trees;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public class NonterminalNode extends Node {
    private String category;
    private List<NodeChildren> children = new LinkedList<>();

    /**
     * null means no variant has been chosen yet, in which case isLeaf returns true.
     */
    private NodeChildren chosenChildren = null;

    /**
     * Describes how was the node resolved during the interpretation stage.
     * In this process the suggestions given by us could be accepted, modified or rejected.
     */
    public static enum ChoiceType implements Serializable {
        NONE("Węzeł do rozstrzygnięcia"), // nothing done
        TERMINAL("Terminal"), // a leaf
        MANY_CHILDREN_ONE_SUGGESTED("Automatyczny wybór jedynego sugerowanego spośród wielu wariantów"), // there is only one suggested among multiple children
        ONE_SUGGESTED_CHILD("Automatyczny wybór jedynego wariantu; wariant był sugerowany"), // single choice and it was suggested; automatic
        ONE_NOT_SUGGESTED_CHILD("Automatyczny wybór jedynego wariantu; wariant nie był sugerowany"), // single choice and it was NOT suggested; automatic
        USER_SUGGESTED("Wybór sugerowanego wariantu dokonany przez Użytkownika"), // choice among multiple, one was suggested by us and was chosen by the user
        USER_NOT_SUGGESTED("Wybór nie sugerowanego wariantu dokonany przez Użytkownika"); // choice among multiple, none of them suggested and was chosen by the user

        private String description;

        public String getDescription() {
            return description;
        }

        ChoiceType(String description) {
            this.description = description;
        }
    }

    /**
     * This starts as null rather than NONE, so callers must handle null until it is set.
     */
    private ChoiceType choiceType = null; // by default there was no choice

    public NonterminalNode(int id, int from, int to, int subtrees, String category) {
        super(id, from, to, subtrees);
        this.category = category;
    }

    public void addChildren(NodeChildren children) {
        this.children.add(children);
    }

    /**
     * Returns null when nothing is chosen. Returns -1 if the chosen variant is not among this
     * node's variants, since NodeChildren is matched by identity.
     */
    public Integer getChosenChildrenNo() {
        if (chosenChildren != null) {
            return children.indexOf(chosenChildren);
        } else {
            return null;
        }
    }

    /**
     * Only category and span are compared. Id, attributes and variants are ignored, so distinct
     * nodes over the same words can be equivalent.
     */
    public boolean isEquivalentTo(Node otherNode) {
        if (!(otherNode instanceof NonterminalNode)) {
            return false;
        } else {
            NonterminalNode other = (NonterminalNode) otherNode;
            return category.equals(other.category) && to == other.to && from == other.from;
        }
    }

    /**
     * This always reads the first variant, whatever is chosen. It throws if there are no variants
     * or if the index is out of range for that variant.
     */
    public Node getChild(int index) {
        return children.toArray(new NodeChildren[0])[0].getChildren().toArray(new Node[0])[index];
    }

    /**
     * A node counts as a leaf whenever no variant is chosen, even if it has variants.
     */
    public boolean isLeaf() {
        return chosenChildren == null;
    }

    /**
     * See {@link NodeChildren#hasNKJPCompliantNodes()}
     */
    public boolean hasNKJPCompliantVariant() {
        // Returns true if any variant qualifies. With no variants it returns false.
        for (NodeChildren variant : getChildren()) {
            if (variant.hasNKJPCompliantNodes()) {
                return true;
            }
        }
        return false;
    }

    public String getSymbol() {
        return category;
    }

    /**
     * For example, category "np" with attribute values "sg" and "nom" gives "np(sg, nom)". With no
     * attributes it gives "np()".
     */
    public String getLabel() {
        return category+"("+getAttrString()+")";
    }

    public ChoiceType getChoiceType() {
        return choiceType;
    }

    public void setChoiceType(ChoiceType choiceType) {
        this.choiceType = choiceType;
    }

    public List<NodeChildren> getChildren() {
        return children;
    }

    public void setChosenChildren(NodeChildren chosenChildren) {
        this.chosenChildren = chosenChildren;
    }

    public NodeChildren getChosenChildren() {
        return chosenChildren;
    }

    public String getCategory() {
        return this.category;
    }
}
