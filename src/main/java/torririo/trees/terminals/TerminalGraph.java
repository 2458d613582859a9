/*
 * Builds a graph over sentence positions from terminals and answers shortest-path queries between
 * two positions. add creates both end vertices on demand through vertex and links them with the
 * terminal. postConstruct must run after the last add and before any query, since the queries read
 * the shortestPathDirection tables it finishes. The From and To variants take the smallest and the
 * largest stored position as the ends of the sentence.
 */
package torririo.trees.terminals;

import torririo.trees.TerminalNode;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

/**
 * The graph of the sentence's segmentations: its vertices are positions between segments and
 * each terminal is a transition from its from position to its to position. Where the terminals
 * offer several segmentations, the shortest path (the fewest terminals) is taken.
 */
public class TerminalGraph implements Serializable {

    /**
     * Vertices by position, created on demand; the first key is the start of the sentence and the
     * last key its end.
     */
    private TreeMap<Integer, TerminalGraphNode> vertices = new TreeMap<>();

    public void add(TerminalNode terminal) {
        // Both endpoints go through vertex, so a terminal touching an unseen position creates that
        // vertex, and a terminal between positions already present reuses the same two vertex
        // objects.
        vertex(terminal.getFrom()).addTransition(vertex(terminal.getTo()), terminal);
    }

    private TerminalGraphNode vertex(int position) {
        // computeIfAbsent hands the position to the TerminalGraphNode constructor only on the
        // first request, so each position maps to exactly one vertex for the life of the graph.
        return vertices.computeIfAbsent(position, TerminalGraphNode::new);
    }

    /**
     * Must be called once all terminals are added. Transitions arrive in any order, so the
     * shortest-path tables that addTransition keeps can miss paths through transitions added
     * later; this completes them and the linear extension.
     */
    public void postConstruct() {
        for (TerminalGraphNode vertex : vertices.values()) {
            vertex.updateShortestPaths();
        }
        for (TerminalGraphNode vertex : vertices.values()) {
            // Only vertices whose le is still -1 get generateLinearExtension; a vertex whose le an
            // earlier call in this loop has changed is skipped.
            if (vertex.le == -1) {
                vertex.generateLinearExtension();
            }
        }
    }

    /**
     * The terminals along the shortest path from one position to another. The list is empty
     * where from equals to, and also where no terminals lead from one position to the other.
     */
    public List<TerminalNode> getShortestPath(int from, int to) {
        TerminalGraphNode start = vertices.get(from);
        // The three tests run in order, so a position with no vertex never reaches
        // start.shortestPathDirection; for example, getShortestPath(5, 2) with no terminal
        // touching 5 returns an empty list at once.
        if (from == to || start == null || !start.shortestPathDirection.containsKey(to)) {
            return new LinkedList<>();
        }
        return start.shortestPathTo(to);
    }

    /**
     * The terminals along the shortest path from the given position to the end of the sentence.
     */
    public List<TerminalNode> getShortestPathFrom(int from) {
        // lastKey throws NoSuchElementException on an empty map, which is why the empty check
        // comes first.
        return vertices.isEmpty() ? new LinkedList<>() : getShortestPath(from, vertices.lastKey());
    }

    /**
     * The terminals along the shortest path from the start of the sentence to the given position.
     */
    public List<TerminalNode> getShortestPathTo(int to) {
        // firstKey is the smallest position any terminal touched; the empty check guards it as in
        // getShortestPathFrom.
        return vertices.isEmpty() ? new LinkedList<>() : getShortestPath(vertices.firstKey(), to);
    }
}
