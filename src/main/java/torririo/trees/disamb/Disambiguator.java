package torririo.trees.disamb;

import torririo.trees.AnswerType;
import torririo.trees.Forest;
import torririo.trees.Node;
import torririo.trees.NodeChildren;
import torririo.trees.NonterminalNode;
import torririo.trees.NonterminalNode.ChoiceType;
import torririo.utils.Pair;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;

import org.jboss.seam.log.Log;

/**
 * A Disambiguator is responsible for disambiguating one tree (rule conflicts inside). Consecutive possible node
 * decisions are listed by getVariants. Object state is changeable and is set by chooseVariant and saturate
 * calls.
 */
public class Disambiguator {

    /**
     * Must be set before any non-null node is made current, because calcVariants logs through it
     * without a null check.
     */
    public Log log;
    protected Forest forest;

    /**
     * Node that is currently viewed by a client (our unique decision).
     */
    protected NonterminalNode current;

    /**
     * Nodes that we have made a decision for (including the current one).
     */
    private List<NonterminalNode> accessibleNodes;

    /**
     * List of possible children, sorted so that it's easier for the client to view them.
     */
    private List<Variant> variants;

    /**
     * List of suggested variants.
     */
    private List<Variant> suggestedVariants;

    /**
     * Hash code representing the state of the current tree.
     */
    private int hash;

    /**
     * Set only by saturate, so it stays false until the first saturate call.
     */
    private boolean done;

    public Disambiguator(Forest forest) {
        this.forest = forest;
    }

    public List<NonterminalNode> getAccessibleNodes() {
        return accessibleNodes;
    }

    /**
     * Node that is currently viewed by a client (our unique decision).
     */
    public Node getCurrent() {
        return current;
    }

    /**
     * List of possible children, sorted so that it's easier for the client to view them.
     */
    public List<Variant> getVariants() {
        return variants;
    }

    /**
     * Get suggested child node list.
     */
    public List<Variant> getSuggestedVariants() {
        return suggestedVariants;
    }

    public Forest getForest() {
        return forest;
    }

    /**
     * Hash code representing the state of the current tree.
     */
    public int getHash() {
        return hash;
    }

    public Boolean isDone() {
        return done;
    }

    public Boolean hasChoice() {
        return current != null;
    }

    /**
     * Whether there is any suggested child.
     */
    public boolean hasSuggestedVariants() {
        // Throws until setCurrent has run once, since suggestedVariants starts out null.
        return !suggestedVariants.isEmpty();
    }

    /**
     * Whether there is any variant that is not suggested.
     */
    public boolean hasNotSuggestedVariants() {
        // Valid because suggestedVariants is built only from entries of variants.
        return variants.size() > suggestedVariants.size();
    }

    /**
     * Whether the chosen children of the current node are not suggested.
     */
    public boolean chosenNotSuggested() {
        // Requires a current node, so check hasChoice first.
        if (current.getChosenChildren() == null) {
            return false;
        }
        return !isSuggested(current.getId(), current.getChosenChildrenNo());
    }

    public boolean noTrees() {
        return forest.isEmpty();
    }

    public void setCurrent(NonterminalNode node) {
        current = node;
        calcVariants();
        calcHash();
    }

    /**
     * Sets the variant that is processed now.
     * This method changes the Disambiguator object state.
     */
    public void chooseVariant(Variant variant) {
        choose(current.getId(), variant.getChildrenNo());
    }

    /**
     * Saturates the tree. For all accessible nodes where a choice is forced at present, a choice is made automatically.
     */
    public void saturate() {
        // A stack makes the walk depth-first; sibling child lists are pushed in order, so the last
        // sibling is visited first.
        Stack<NonterminalNode> unhappyNodes = new Stack<NonterminalNode>();/* expand rules with one child, or with only one suggested child */
        accessibleNodes = new LinkedList<NonterminalNode>();
        NonterminalNode nextCurrent = null;

        unhappyNodes.add(forest.getRoot());
        
        // For an empty forest the root becomes current directly, accessibleNodes stays empty and
        // done keeps its previous value.
        if(forest.isEmpty()) {
            setCurrent(forest.getRoot());
            return;
        }

        /* do the depth-first search on forest */
        while (!unhappyNodes.empty()) {
            NonterminalNode active = unhappyNodes.pop();
            accessibleNodes.add(active);

            NodeChildren chosenChildren = null;
            List<NodeChildren> children = active.getChildren();
            List<NodeChildren> suggestedChildren = new LinkedList<NodeChildren>();

            // A single child list is always taken, suggested or not; only the choice type records
            // which.
            if (children.size() == 1) {
                chosenChildren = children.get(0);               // bypass judging when there is one possible children
                if (isSuggested(active.getId(), 0)) {
                    active.setChoiceType(ChoiceType.ONE_SUGGESTED_CHILD);
                } else {
                    active.setChoiceType(ChoiceType.ONE_NOT_SUGGESTED_CHILD);
                }
            } else {
                for (int i = 0; i < children.size(); i++) {
                    if (isSuggested(active.getId(), i)) {
                        suggestedChildren.add(children.get(i));
                    }
                }
                // Exactly one suggested list is taken automatically, unless the user already
                // picked a different one, so a user choice is never overridden. The comparison is
                // by reference.
                if ((suggestedChildren.size() == 1) && (active.getChosenChildren() == null || active.getChosenChildren() == suggestedChildren.get(0))) {
                    chosenChildren = suggestedChildren.get(0);
                    active.setChoiceType(ChoiceType.MANY_CHILDREN_ONE_SUGGESTED);
                }
            }

            // No forced choice here, so an earlier user choice, which survives between saturate
            // calls, lets the walk continue.
            if (chosenChildren == null && active.getChosenChildren() != null) {
                // we're returning to previously chosen node
                chosenChildren = active.getChosenChildren();
                if (isSuggested(active.getId(), active.getChosenChildrenNo())) {
                    active.setChoiceType(ChoiceType.USER_SUGGESTED);
                } else {
                    active.setChoiceType(ChoiceType.USER_NOT_SUGGESTED);
                }
            }

            // A node without child lists is terminal and never waits; only the first undecided
            // node in pop order becomes the next current.
            if (chosenChildren == null) {
                // we will stop here until the client makes a choice

                if(children.isEmpty()) {
                    active.setChoiceType(ChoiceType.TERMINAL);
                } else {
                    active.setChoiceType(ChoiceType.NONE);
                    if (nextCurrent == null) {
                        nextCurrent = active;
                    }
                }
            } else {
                // we can continue exploring the tree as no problems appeared

                chooseAuto(active.getId(), active.getChildren().indexOf(chosenChildren));

                // Only nonterminal children are pushed, so the walk follows chosen branches only
                // and undecided subtrees stay unvisited.
                for (Node node : chosenChildren.getChildren()) {
                    if (node instanceof NonterminalNode) {
                        unhappyNodes.push((NonterminalNode) node);
                    }
                }
            }
        }

        // done is true only when no undecided node was reached on the chosen branches.
        if (nextCurrent != null) {
            done = false;                       // there are probably trees to disambiguate manually
        }else{
            done = true;                        //all the trees can be disambiguated automatically
        }
        setCurrent(nextCurrent);
    }

    public void clearNotAccessible() {
        // Rebuilds accessibleNodes first; this also moves current and recomputes the variants and
        // hash.
        saturate(); // to be sure of which node are not accessible
        /*Clear all non-accessible nodes*/

        for (int i = 0; i < forest.getNodes(); i++) {
            // Choices on nodes outside the chosen branches are dropped, so a later return to them
            // starts undecided.
            Node node = forest.nodeById(i);
            if (!accessibleNodes.contains(node)) {
                if (node instanceof NonterminalNode) {
                    ((NonterminalNode) node).setChosenChildren(null);
                }
            }
        }
    }

    /**
     * Chooses the given children without changing the node's choice type; used by saturate.
     */
    protected void chooseAuto(int nodeId, int childrenNo) {
        // Leaves the choice type alone because saturate has already set it for this node.
        NonterminalNode node = (NonterminalNode) forest.nodeById(nodeId);
        node.setChosenChildren(node.getChildren().get(childrenNo));
    }

    private void choose(int nodeId, int childrenNo) {
        NonterminalNode node = (NonterminalNode) forest.nodeById(nodeId);
        node.setChosenChildren(node.getChildren().get(childrenNo));
        if(isSuggested(nodeId, childrenNo)) {
            node.setChoiceType(ChoiceType.USER_SUGGESTED);
        } else {
            node.setChoiceType(ChoiceType.USER_NOT_SUGGESTED);
        }
        // Re-saturating propagates forced choices below the new one and moves current to the next
        // undecided node.
        saturate();
    }

    /**
     * Recalculate lists of possible children and suggested children.
     */
    private void calcVariants() {
        // Both lists are reset before the null check, so with no current node the getters return
        // empty lists.
        variants = new LinkedList<Variant>();
        TreeMap<Integer, LinkedList<Variant>> variantsUnsorted = new TreeMap<Integer, LinkedList<Variant>>();
        suggestedVariants = new LinkedList<Variant>();
        if (current == null) {
            return;
        }
        log.info("current.children " + current.getChildren().size() + " current.id " + current.getId());

        /* distribute possible children to groups according to rule used */
        Map<String, List<NodeChildren>> byRule = new HashMap<String, List<NodeChildren>>();
        // HashMap order decides which rule group is numbered first, so group ids are not stable
        // between calls.
        for (NodeChildren nc : current.getChildren()) {
            if (!byRule.containsKey(nc.getRule())) {
                byRule.put(nc.getRule(), new LinkedList<NodeChildren>());
            }
            byRule.get(nc.getRule()).add(nc);
        }

        /* Group all possible children as variants according to their output (memory/performance consuming, but only once at start). */
        Map<Integer, List<NodeChildren>> byGroupId = new HashMap<Integer, List<NodeChildren>>();
        Map<Integer, Set<Pair<Integer, String>>> differingAttributes = new HashMap<Integer, Set<Pair<Integer, String>>>();
        int group = 0;
        for (List<NodeChildren> ruleGroup : byRule.values()) {
            Map<Integer, NodeChildren> byGroupIdFirst = new HashMap<Integer, NodeChildren>();

            /* Find groupId -- variant of given NodeChildren */
            for (NodeChildren nc : ruleGroup) {
                boolean isNew = true;
                // Each candidate is compared only with the first member of a group, and differing
                // attributes are recorded relative to that member.
                for (Integer groupId : byGroupIdFirst.keySet()) {
                    NodeChildren nc2 = byGroupIdFirst.get(groupId);

                    if (equalRanges(nc, nc2)) {
                        byGroupId.get(groupId).add(nc);

                        /*mark differing attributes across whole group */
                        for (int i = 0; i < nc.getChildren().size(); i++) {
                            Node child = nc.getChildren().get(i);
                            Node child2 = nc2.getChildren().get(i);
                            for (String key : child.getAttributesMap().keySet()) {
                                // equalRanges guarantees the same child count, so index i is valid
                                // in nc2; only nc's attribute keys are checked.
                                if (!child.getAttribute(key).equals(child2.getAttribute(key))) {
                                    differingAttributes.get(groupId).add(new Pair<Integer, String>(i, key));
                                }
                            }
                        }

                        isNew = false;
                        break;
                    }
                }
                // The counter is shared across rules, so group ids are unique and lists with
                // different rules never share a group.
                if (isNew) {
                    byGroupIdFirst.put(group, nc);
                    byGroupId.put(group, new LinkedList<NodeChildren>());
                    byGroupId.get(group).add(nc);

                    differingAttributes.put(group, new HashSet<Pair<Integer, String>>());
                    group++;
                }
            }
        }

        /* filter differing attributes according to attr.displayed in respective group and create Variant objects */
        for (Integer groupId : byGroupId.keySet()) {
            // Every member of a group gets the same highlighted attributes for child i, even a
            // member that matches the first on that attribute.
            for (NodeChildren nc : byGroupId.get(groupId)) {
                List<ChildInfo> children = new LinkedList<ChildInfo>();

                String tempDesc = "* " + nc.getRule() + "\n";
                for (int i = 0; i < nc.getChildren().size(); i++) {
                    Node child = nc.getChildren().get(i);
                    List<String> diffAttr = new LinkedList<String>();
                    for (Pair<Integer, String> diff : differingAttributes.get(groupId)) {
                        int childNo = diff.getF1();
                        String attrName = diff.getF2();

                        if (childNo == i) {
                            diffAttr.add(attrName);
                        }
                    }
                    ChildInfo childInfo = new ChildInfo(child.getSymbol(), child.getAttributes(), diffAttr, forest.wordRangeAsList(child.getFrom(), child.getTo()));
                    children.add(childInfo);
                    tempDesc += " |- " + child.getSymbol() + " (" + diffAttr + ")  ... \"" + forest.wordRange(child.getFrom(), child.getTo()) + "\"\n";
                }

                Variant variant = new Variant(tempDesc, nc.getIndex(), groupId, nc.getRule(), children, nc.getSubtrees());
                variant.setSuggested(decorate(current.getId(), variant.getChildrenNo()));
                variant.setChosen(isChosen(current.getId(), variant.getChildrenNo()));

                // Variants accumulate per group; remove then put keeps one list per id.
                LinkedList<Variant> variantsForGroup = variantsUnsorted.remove(groupId);
                if (variantsForGroup == null) {
                    variantsForGroup = new LinkedList<Variant>();
                }
                variantsForGroup.add(variant);
                variantsUnsorted.put(groupId, variantsForGroup);

            }
        }
        VariantComparator gcmp = new VariantComparator();
        // A TreeSet keeps only one of any variants the comparator ranks equal, so the comparator
        // must tell every variant apart or some vanish from the list.
        TreeSet<Variant> groupIDsSorted = new TreeSet<Variant>(gcmp);
        for (Integer groupID : variantsUnsorted.keySet()) {
            LinkedList<Variant> variants4GroupID = variantsUnsorted.get(groupID);
            groupIDsSorted.addAll(variants4GroupID);
        }
        Iterator<Variant> itr = groupIDsSorted.iterator();
        while (itr.hasNext()) {
            variants.add(itr.next());
        }
        //fill suggestedVariants
        for (Variant v : variants) {
            // suggestedVariants keeps the sorted order of variants.
            if (isSuggested(current.getId(), v.getChildrenNo())) {
                suggestedVariants.add(v);
            }
        }
    }

    /**
     * Check whether two NodeChildren nodes have the same ranges, symbols and child count down to [from,to] range (excl. attributes).
     */
    private boolean equalRanges(NodeChildren nc1, NodeChildren nc2) {
        // Attributes are ignored: equal child count, spans and symbol text are enough.
        if (nc1.getChildren().size() != nc2.getChildren().size()) {
            return false;
        }
        for (int i = 0; i < nc1.getChildren().size(); i++) {
            Node n1 = nc1.getChildren().get(i);
            Node n2 = nc2.getChildren().get(i);
            if (n1.getFrom() != n2.getFrom() || n1.getTo() != n2.getTo() || !n1.getSymbol().contentEquals(n2.getSymbol())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calculate a (well-dispersed) hash code to describe the current branch - set of chosen subtrees.
     */
    private void calcHash() {
        // Seeded with this object's hashCode, so hashes are comparable only within one
        // Disambiguator. Arithmetic wraps on overflow. Example with a seed of 0: node 2 choosing
        // its child list 1 gives 1231*1 + 23*2 = 1277.
        hash = hashCode();
        for (int i = 0; i < forest.getNodes(); i++) {
            Node node = forest.nodeById(i);
            if (node instanceof NonterminalNode) {
                NonterminalNode nt = (NonterminalNode) node;
                if (nt.getChosenChildren() != null) {
                    hash = 1738 * hash + 1231 * nt.getChildren().indexOf(nt.getChosenChildren()) + 23 * i;
                }
            }
        }
    }

    /*System-specific disambiguators override it; by default nothing is suggested*/
    public boolean isSuggested(int nodeId, int childrenNo) {
        // With this default, no variant is suggested and every user choice is typed
        // USER_NOT_SUGGESTED.
        return false;
    }

    public boolean isChosen(int nodeId, int childrenNo) {
        NonterminalNode parent = (NonterminalNode) forest.nodeById(nodeId);
        // Reference comparison; childrenNo must be a valid index.
        return parent.getChosenChildren() == parent.getChildren().get(childrenNo);
    }

    /*System-specific disambiguators override it; by default the description is empty*/
    String decorate(int nodeId, int childrenNo) {
        // Package-private here; its result is what calcVariants passes to setSuggested.
        return "";
    }

    public String decorate(AnswerType type) {
        return "";
    }
}
