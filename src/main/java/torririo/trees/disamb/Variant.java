/*
 * Holder for one variant of the current node. Description, children number, group, rule, children
 * and subtree count are fixed at construction; the suggestion text and the chosen flag are set
 * later through their setters. VariantComparator orders variants by group and children number, and
 * ForestExample prints the children number, subtree count and flags.
 */
package torririo.trees.disamb;

import java.util.List;

/**
 * One variant (children list) of the current node, as offered to the user for choosing.
 */
public class Variant {
    private String description;

    /**
     * The index of the children list among the node's variants.
     */
    private int childrenNo;

    /**
     * Variants with the same rule and the same child spans and symbols share a group; they differ
     * only in the children's attributes.
     */
    private int groupId;
    private String rule;
    private List<ChildInfo> children;
    /**
     * The number of trees this variant leads to, as printed after "drzew:" in ForestExample.
     */
    private int subtrees;

    /**
     * The disambiguator's decoration, e.g. "::Niezgodne z NKJP::    "; empty when there is none.
     */
    private String suggested;
    /**
     * Starts false; only setChosen changes it.
     */
    private boolean chosen;

    public Variant(String description, int childrenNo, int groupId, String rule, List<ChildInfo> children, int subtrees) {
        this.description = description;
        this.childrenNo = childrenNo;
        this.groupId = groupId;
        this.rule = rule;
        this.children = children;
        this.subtrees = subtrees;
    }

    public String getDescription() {
        return description;
    }

    public int getChildrenNo() {
        return childrenNo;
    }

    public int getGroupId() {
        return groupId;
    }

    public List<ChildInfo> getChildren() {
        return children;
    }

    public int getSubtrees() {
        return subtrees;
    }

    public String getSuggested() {
        return suggested;
    }

    public void setSuggested(String suggested) {
        this.suggested = suggested;
    }

    public boolean isChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }
}
