/*
 * Builds a directed graph whose edges are labelled with terminal nodes and keeps, in each node,
 * the shortest known distance and the first edge to take toward every node reachable from it,
 * keyed by destination id. addTransition extends the tables incrementally as edges are added,
 * while updateShortestPaths rebuilds them by recursing into targets before reading their tables.
 * generateLinearExtension numbers nodes so that each node's le is larger than the le of every
 * target. shortestPathTo then walks the stored first edges to list the terminals along a path.
 */
package torririo.trees.terminals;

import torririo.trees.TerminalNode;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/* package private */ class TerminalGraphNode implements Serializable {

    int id;

    /**
     * Inner (non-static) class, so each transition also refers to the node that created it; it
     * does not override equals, so the set keeps every added transition object even when two share
     * target and terminal.
     */
    class Transition implements Serializable {

        TerminalGraphNode to;

        TerminalNode terminal;

        public Transition(TerminalGraphNode to, TerminalNode terminal) {
            this.to = to;
            this.terminal = terminal;
        }

    }

    /**
     * Position in the linear extension; -1 means not yet computed, which generateLinearExtension
     * uses as its visited mark.
     */
    int le = -1;

    Set<Transition> transitions;

    /**
     * For each destination id, the outgoing transition that starts the shortest known path;
     * shortestPathLength holds the matching edge count, and the two maps always gain the same keys
     * together.
     */
    Map<Integer, Transition> shortestPathDirection;

    Map<Integer, Integer> shortestPathLength;

    TerminalGraphNode(int id) {
        transitions = new HashSet<>();
        shortestPathDirection = new HashMap<>();
        shortestPathLength = new HashMap<>();
        this.id = id;
    }

    void addTransition(TerminalGraphNode dest, TerminalNode terminal) {
        Transition newTransition = new Transition(dest, terminal);
        transitions.add(newTransition);
        // A direct edge makes the target one step away, for example A to B gives A the entry B at
        // length 1.
        updateShortestPath(dest.id, 1, newTransition);
        // every node reachable from dest is reachable from here through the new transition
        for (Integer to : dest.shortestPathLength.keySet()) {
            int length = dest.shortestPathLength.get(to);
            updateShortestPath(to, length + 1, newTransition);
        }
    }

    /**
     * Recomputes this node's tables from its targets; each distinct target id is recursed into
     * only once per call, and its lengths are read only after that recursion so they are up to
     * date.
     */
    void updateShortestPaths() {
        Set<Integer> tos = new HashSet<>();
        for (Transition transition : transitions){
            if (tos.contains(transition.to.id)){
                continue;
            }
            tos.add(transition.to.id);
            transition.to.updateShortestPaths();
            for (Integer to : transition.to.shortestPathLength.keySet()) {
                int length = transition.to.shortestPathLength.get(to);
                // A node d steps from the target is d plus 1 steps from here via this transition;
                // updateShortestPath keeps it only if it is shorter than what is stored.
                updateShortestPath(to, length + 1, transition);
            }
        }
    }

    /**
     * Gives this node one more than the largest le among its targets, recursing first into targets
     * still at -1; a node with no transitions gets 1, and one whose targets have le 1 and 3 gets
     * 4.
     */
    void generateLinearExtension() {
        int max = 0;
        for (Transition transition : transitions) {
            if (transition.to.le == -1) {
                transition.to.generateLinearExtension();
            }
            if (transition.to.le > max) {
                max = transition.to.le;
            }
        }
        le = max + 1;
    }

    /**
     * Builds the terminal sequence by following the stored first edge for dest, then recursing
     * from that edge's target; reaching dest itself yields an empty list, to which each level
     * prepends its own terminal.
     */
    public LinkedList<TerminalNode> shortestPathTo(int dest) {
        if (dest == id) {
            return new LinkedList<>();
        }
        Transition transition = shortestPathDirection.get(dest);
        LinkedList<TerminalNode> list = transition.to.shortestPathTo(dest);
        list.addFirst(transition.terminal);
        return list;
    }

    /**
     * Overwrites only when the destination is new or the offered length is strictly smaller, so
     * among equal-length paths the first one recorded is kept.
     */
    private void updateShortestPath(int to, int length, Transition via) {
        if (!shortestPathDirection.containsKey(to) || shortestPathLength.get(to) > length) {
            shortestPathDirection.put(to, via);
            shortestPathLength.put(to, length);
        }
    }

}
