/*
 * Comparator for sorting a node's variants, so that those of one group sit next to each other.
 */
package torririo.trees.disamb;

import java.util.Comparator;

/**
 * Orders variants by group id, then by children number. No two variants of one node share a
 * children number, so none are ranked equal.
 */
public class VariantComparator implements Comparator<Variant> {

    public int compare(Variant v1, Variant v2) {
        // Integer.compare avoids the overflow a subtraction could hit. Group 1 sorts before group
        // 2 whatever the children numbers; within one group, children number 3 sorts before 5.
        int byGroup = Integer.compare(v1.getGroupId(), v2.getGroupId());
        return byGroup != 0 ? byGroup : Integer.compare(v1.getChildrenNo(), v2.getChildrenNo());
    }
}
