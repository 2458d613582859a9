/*
 * Holds one parsed sentence's forest: the parser's summary figures passed to the constructor,
 * every node keyed by id, the root, and up to three AnswerData records. addNode fills the id map
 * and also hands each TerminalNode to a TerminalGraph, whose own postConstruct is reached through
 * this class's postConstruct. The word-range methods then read spans of text from that graph.
 * chosenNodes walks from the root along each nonterminal's chosen variant to collect the ids of
 * the currently selected tree.
 */
package torririo.trees;

import torririo.trees.terminals.TerminalGraph;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * An object representing a whole SGJP forest. Used mostly for selecting trees and displaying them in the GUI.
 */
public class Forest implements Serializable {
    private String sent_id;
    private int grammar_no;
    private String text;
    /**
     * These counts and cputime are stored as given to the constructor; nothing here recomputes
     * them from nodeMap.
     */
    private int trees, nodes, inferences;
    private double cputime;
    private String startnodeLabel;
    private int startnodeFrom, startnodeTo;
    private Map<Integer,Node> nodeMap = new HashMap<>();
    private NonterminalNode root;
    /**
     * Changed only through setEmpty; it is not derived from whether nodeMap holds any nodes.
     */
    private boolean empty = false;
    private TerminalGraph terminalGraph = new TerminalGraph();
    private AnswerData answerData = null;

    // some alternative answers
    private AnswerData extraAnswerData1 = null;
    private AnswerData extraAnswerData2 = null;

    public Forest(String sent_id, String text, int trees, int nodes, int inferences, double cputime, int grammar_no, String startnodeLabel, int startnodeFrom, int startnodeTo) {
        this.sent_id = sent_id;
        this.text = text;
        this.trees = trees;
        this.nodes = nodes;
        this.inferences = inferences;
        this.cputime = cputime;
        this.grammar_no = grammar_no;
        this.startnodeLabel = startnodeLabel;
        this.startnodeFrom = startnodeFrom;
        this.startnodeTo = startnodeTo;
    }

    public void addNode(Node node) {
        // A later node with an id already in use replaces the earlier one in the map, while
        // terminals are passed to the graph on every call.
        nodeMap.put(node.getId(), node);
        if (node instanceof TerminalNode) {
            terminalGraph.add((TerminalNode)node);
        }
    }

    public void postConstruct()
    {
        terminalGraph.postConstruct();
    }

    public SortedSet<Integer> chosenNodes() {
        SortedSet<Integer> ret = new TreeSet<>();
        addChosenNodes(ret, root);
        return ret;
    }

    /**
     * Depth-first: each visited id is added, and recursion continues only into a nonterminal's
     * chosen variant, so unchosen variants and everything below a nonterminal with no chosen
     * variant are left out. For example, root 1 choosing children 5 and 3, with 5 choosing 2,
     * gives the sorted set {1, 2, 3, 5}; an id reached twice is stored once.
     */
    private void addChosenNodes(SortedSet<Integer> set, Node node) {
        set.add(node.getId());
        if (node instanceof NonterminalNode) {
            NonterminalNode nt = (NonterminalNode) node;
            if (nt.getChosenChildren() != null) {
                for (Node child : nt.getChosenChildren().getChildren()) {
                    addChosenNodes(set, child);
                }
            }
        }
    }

    public Node nodeById(int id) {
        return nodeMap.get(id);
    }

    public String wordRange(int from, int to) {
        return terminalListToString(terminalGraph.getShortestPath(from, to));
    }

    public String wordRangeFrom(int from) {
        return terminalListToString(terminalGraph.getShortestPathFrom(from));
    }

    public String wordRangeTo(int to) {
        return terminalListToString(terminalGraph.getShortestPathTo(to));
    }

    /**
     * Uses the same shortest path as wordRange but keeps each terminal's text as a separate,
     * untrimmed entry.
     */
    public List<String> wordRangeAsList(int from, int to) {
        List<TerminalNode> nodeList = terminalGraph.getShortestPath(from, to);
        List<String> ret = new LinkedList<>();
        for (TerminalNode node : nodeList) {
            ret.add(node.getText());
        }
        return ret;
    }

    private String terminalListToString(List<TerminalNode> nodeList)
    {
        StringBuilder sb = new StringBuilder();
        for (TerminalNode node : nodeList) {
            sb.append(node.getText());
        }
        // Texts are joined with no separator, so any spacing must come from the texts themselves;
        // trim only removes whitespace at the two ends, e.g. " Ala" and " ma" give "Ala ma".
        return sb.toString().trim();
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public double getCputime() {
        return cputime;
    }

    public int getInferences() {
        return inferences;
    }

    public int getNodes() {
        return nodes;
    }

    public String getStartnodeLabel() {
        return startnodeLabel;
    }

    public int getStartnodeFrom() {
        return startnodeFrom;
    }

    public int getStartnodeTo() {
        return startnodeTo;
    }

    public NonterminalNode getRoot() {
        return root;
    }

    public String getSent_id() {
        return sent_id;
    }

    public int getGrammar_no() {
        return grammar_no;
    }

    public String getText() {
        return text;
    }

    public int getTrees() {
        return trees;
    }

    public void setRoot(NonterminalNode root) {
        this.root = root;
    }

    public AnswerData getAnswerData() {
        return answerData;
    }

    public void setAnswerData(AnswerData answerData) {
        this.answerData = answerData;
    }

    public List<Node> getNodeList() {
        // Builds a new list from the map's values on each call, in HashMap iteration order,
        // whereas getNodeMap returns the live map itself.
        return new LinkedList<>(nodeMap.values());
    }

    public Map<Integer, Node> getNodeMap() {
        return nodeMap;
    }

    public AnswerData getExtraAnswerData1() {
        return extraAnswerData1;
    }

    public void setExtraAnswerData1(AnswerData extraAnswerData1) {
        this.extraAnswerData1 = extraAnswerData1;
    }

    public AnswerData getExtraAnswerData2() {
        return extraAnswerData2;
    }

    public void setExtraAnswerData2(AnswerData extraAnswerData2) {
        this.extraAnswerData2 = extraAnswerData2;
    }

    @Override
    public String toString() {
        return "Forest[" + text + "\n" +
                nodeMap +
                "]";
    }

}
