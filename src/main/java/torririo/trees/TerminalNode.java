/*
 * Leaf node that holds a segment's orth and base and two flags, and answers the Node queries for a
 * leaf. The symbol is the orth and the label is the base with its attribute string. Equivalence
 * compares span, orth, base and attributes, which is what lets MUZG and Answer match leaves across
 * separately parsed forests.
 */
package torririo.trees;

/**
 * A leaf of the forest: one morphosyntactic interpretation of one segment of the sentence.
 */
public class TerminalNode extends Node {
    private String orth;
    private String base;
    /**
     * The token and interpretation ids are not constructor parameters; they stay null unless set
     * through their setters.
     */
    private String token_id;
    private String interp_id;

    /**
     * Marks the interpretation that the NKJP corpus chose for this segment.
     */
    private boolean disamb;

    /**
     * "No preceding space": the segment is written right after the previous one, as an
     * agglutinate or a punctuation mark is.
     */
    private boolean nps;

    /**
     * Both flags start false; only their setters change them.
     */
    public TerminalNode(int id, int from, int to, int subtrees, String orth, String base) {
        super(id, from, to, subtrees);
        this.orth = orth;
        this.base = base;
    }

    /**
     * The orth with one space before it unless nps is set, so that the texts of consecutive
     * terminals can be joined with no separator. For example, "Gdzie" and "ś" (nps) give
     * " Gdzieś".
     */
    public String getText() {
        return nps ? orth : " " + orth;
    }

    /**
     * Span, orth, base and the attributes (in order) are compared. Ids, token and interpretation
     * ids and the disamb and nps flags are ignored.
     */
    public boolean isEquivalentTo(Node otherNode) {
        // A terminal is never equivalent to a node of any other kind.
        if (!(otherNode instanceof TerminalNode)) {
            return false;
        } else {
            TerminalNode other = (TerminalNode) otherNode;
            // orth and base must be non-null here, because their equals calls are made on this
            // node's values.
            return from == other.from && to == other.to && orth.equals(other.orth)
                    && base.equals(other.base) && attributes.equals(other.attributes);
        }
    }

    public boolean isLeaf() {
        return true;
    }

    /**
     * A terminal is NKJP-compliant when it is the interpretation that NKJP chose.
     */
    public boolean hasNKJPCompliantVariant() {
        return isDisamb();
    }

    /**
     * The orth is what the SVG box and the ForestExample step line show for a leaf.
     */
    public String getSymbol() {
        return orth;
    }

    /**
     * For example, base "kot" with attribute value "subst:sg:acc:m2" gives
     * "kot(subst:sg:acc:m2)".
     */
    public String getLabel() {
        return base + "(" + getAttrString() + ")";
    }

    public String getOrth() {
        return orth;
    }

    public String getBase() {
        return base;
    }

    public String getToken_id() {
        return token_id;
    }

    public void setToken_id(String token_id) {
        this.token_id = token_id;
    }

    public String getInterp_id() {
        return interp_id;
    }

    public void setInterp_id(String interp_id) {
        this.interp_id = interp_id;
    }

    public boolean isDisamb() {
        return disamb;
    }

    public void setDisamb(boolean disamb) {
        this.disamb = disamb;
    }

    public boolean isNps() {
        return nps;
    }

    public void setNps(boolean nps) {
        this.nps = nps;
    }
}
