package torririo.trees.disamb;

import torririo.trees.Forest;
import torririo.trees.NonterminalNode;

/**
 * With setCurrent emptied, current stays null, so hasChoice is false and variants and hash stay
 * unset.
 */
public class QuietDisambiguator extends Disambiguator {

    public QuietDisambiguator(Forest forest) {
        super(forest);
    }

    /**
     * No manual disambiguation is done here, so the current node is never set.
     */
    @Override
    public void setCurrent(NonterminalNode node) {
    }
}
