/*
 * Suggests a child list exactly when it holds NKJP-compliant nodes and marks non-compliant ones in
 * their variant description; saturate and calcVariants call these overrides.
 */
package torririo.trees.disamb;

import torririo.trees.Forest;
import torririo.trees.NodeChildren;
import torririo.trees.NonterminalNode;

public class NKJPDisambiguator extends Disambiguator {

    public NKJPDisambiguator(Forest forest) {
        super(forest);
    }

    @Override
    public boolean isSuggested(int nodeId, int childrenNo) {
        NonterminalNode parent = (NonterminalNode) forest.nodeById(nodeId);
        // The base version always returns false, so compliance alone decides here.
        return parent.getChildren().get(childrenNo).hasNKJPCompliantNodes() || super.isSuggested(nodeId, childrenNo);
    }

    @Override
    public String decorate(int nodeId, int childrenNo) {
        String ret = "";
        NonterminalNode parent = (NonterminalNode) forest.nodeById(nodeId);

        // The marker is placed before the base decoration, which is empty by default.
        if (!parent.getChildren().get(childrenNo).hasNKJPCompliantNodes()) {
            ret += "::Niezgodne z NKJP::    ";
        }
        ret += super.decorate(nodeId, childrenNo);
        return ret;
    }
}
