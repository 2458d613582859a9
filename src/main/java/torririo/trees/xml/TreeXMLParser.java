/*
 * Reads a forest XML document into a Forest, mirroring the element layout TreeXMLExporter writes.
 * The document is parsed into a DOM by XMLUtils.parseXML, after which parseForestElement reads the
 * header, statistics, start node and base answer. The node elements are then handled in two
 * passes: the first creates and registers every node, and the second links each child set by
 * looking up children by nid, so a child may be defined after its parent. A document without nodes
 * gets a placeholder nonterminal and terminal and is flagged empty. The node with id 0 becomes the
 * root before postConstruct finishes the forest.
 */
package torririo.trees.xml;

import torririo.trees.AnswerData;
import torririo.trees.AnswerType;
import torririo.trees.Forest;
import torririo.trees.Node;
import torririo.trees.NodeChildren;
import torririo.trees.NonterminalNode;
import torririo.trees.TerminalNode;
import torririo.utils.XMLUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class TreeXMLParser {

    public TreeXMLParser() {
    }

    public Forest parse(InputStream is) throws Exception{
        Document doc = XMLUtils.parseXML(is);
        return parseForestElement(doc.getDocumentElement());
    } 
    
    /**
     * The string is encoded as UTF-8 bytes before parsing.
     */
    public Forest parse(String s) throws Exception{
        return parse(new ByteArrayInputStream(s.getBytes("UTF-8")));
    }
    
    /**
     * A missing attribute counts as 0, and the value goes through Double, so 3.0 gives 3 and 2.9
     * truncates to 2.
     */
    private int getIntAttr(Element element, String attr) {
        return Double.valueOf(element.hasAttribute(attr) ? element.getAttribute(attr) : "0").intValue();
    }

    private Forest parseForestElement(Element forestElement) {
        String startnodeLabel = "";
        int startnodeFrom = 0, startnodeTo = 0;
        String sent_id = forestElement.getAttribute("sent_id");
        // Unlike the stats values, grammar_no is parsed as a plain int, so a non-integer value
        // throws NumberFormatException.
        int grammar_no = forestElement.hasAttribute("grammar_no") ? Integer.parseInt(forestElement.getAttribute("grammar_no")) : 0;
        // getElementsByTagName searches all descendants and the first match is used; getWholeText
        // joins adjacent text nodes, so text split across several DOM text nodes is read whole.
        String text = ((Text) forestElement.getElementsByTagName("text").item(0).getChildNodes().item(0)).getWholeText();
        Element stats = (Element) forestElement.getElementsByTagName("stats").item(0);
        int trees = getIntAttr(stats, "trees");
        int nodes = getIntAttr(stats, "nodes");
        int inferences = getIntAttr(stats, "inferences");
        double cputime = stats.hasAttribute("cputime") ? Double.parseDouble(stats.getAttribute("cputime")) : 0.0;
        // The start node is optional; without it the label stays empty and both positions stay 0,
        // matching what the exporter omits for an empty forest.
        Element startnode = (Element) forestElement.getElementsByTagName("startnode").item(0);
        if (startnode != null) {
            startnodeFrom = getIntAttr(startnode, "from");
            startnodeTo = getIntAttr(startnode, "to");
            startnodeLabel = ((Text) startnode.getChildNodes().item(0)).getWholeText();
        }
        Forest forest = new Forest(sent_id, text, trees, nodes, inferences, cputime, grammar_no, startnodeLabel, startnodeFrom, startnodeTo);
        // Only the first element named exactly base-answer is read.
        NodeList answerList = forestElement.getElementsByTagName("base-answer");
        if (answerList.getLength() != 0) {
            AnswerData answerData = parseAnswerElement((Element) answerList.item(0));
            forest.setAnswerData(answerData);
        }
        // Descendant search in document order, so node elements are found wherever they sit under
        // forest.
        NodeList nl = forestElement.getElementsByTagName("node");
        for (int i = 0; i < nl.getLength(); i++) {
            Element nodeElement = (Element) nl.item(i);
            Node node = parseNodeElement(nodeElement);
            forest.addNode(node);
        }

        // Second pass: every node now exists in the forest, so nid lookups in child references
        // resolve regardless of element order.
        for (int i = 0; i < nl.getLength(); i++) {
            Element nodeElement = (Element) nl.item(i);
            parseNodeChildren(forest, nodeElement);
        }
        if (forest.getNodeMap().isEmpty()) {
            // Placeholders give the empty forest a root at id 0 with one terminal child spanning
            // positions 0 to 1, and setEmpty marks them so the exporter skips them.
            NonterminalNode fake = new NonterminalNode(0, 0, 1, 1, "category");
            fake.addAttribute("tag", "x");
            TerminalNode fakeTerminal = new TerminalNode(1, 0, 1, 1, "orth", "base");
            fakeTerminal.addAttribute("tag", "x");
            forest.addNode(fake);
            forest.addNode(fakeTerminal);
            forest.setEmpty(true);
        }
        // The root is whichever node has id 0, cast to NonterminalNode.
        forest.setRoot((NonterminalNode) forest.getNodeMap().get(0));
        forest.postConstruct();
        return forest;
    }

    private AnswerData parseAnswerElement(Element answerElement) {
        String typeName = answerElement.getAttribute("type");
        // valueOf requires the exact enum constant name; an unknown or missing type throws
        // IllegalArgumentException.
        AnswerType type = AnswerType.valueOf(typeName);
        String username = answerElement.getAttribute("username");
        String comment = ((Text) answerElement.getElementsByTagName("comment").item(0).getChildNodes().item(0)).getWholeText();
        return new AnswerData(username, type, comment);
    }

    private Node parseNodeElement(Element nodeElement) {
        Node node;
        // nid, from, to and subtrees are required integers; a missing one reads as an empty string
        // and makes parseInt throw.
        int id = Integer.parseInt(nodeElement.getAttribute("nid"));
        int from = Integer.parseInt(nodeElement.getAttribute("from"));
        int to = Integer.parseInt(nodeElement.getAttribute("to"));
        int subtrees = Integer.parseInt(nodeElement.getAttribute("subtrees"));
        // The presence of a terminal element anywhere under the node decides the node kind;
        // otherwise a nonterminal element is expected.
        if (nodeElement.getElementsByTagName("terminal").getLength() != 0) {
            Element terminalElement = (Element) nodeElement.getElementsByTagName("terminal").item(0);
            String interp_id = terminalElement.hasAttribute("interp_id") ? terminalElement.getAttribute("interp_id") : "";
            String token_id = terminalElement.hasAttribute("token_id") ? terminalElement.getAttribute("token_id") : "";

            // disamb defaults to true when the attribute is absent, while nps defaults to false;
            // both accept true in any letter case.
            boolean disamb = (!terminalElement.hasAttribute("disamb")) || terminalElement.getAttribute("disamb").equalsIgnoreCase("true");
            boolean nps = terminalElement.hasAttribute("nps") && terminalElement.getAttribute("nps").equalsIgnoreCase("true");

            String orth = ((Text) terminalElement.getElementsByTagName("orth").item(0).getChildNodes().item(0)).getWholeText();
            String base = ((Text) terminalElement.getElementsByTagName("base").item(0).getChildNodes().item(0)).getWholeText();
            TerminalNode terminal = new TerminalNode(id, from, to, subtrees, orth, base);
            NodeList nl = terminalElement.getElementsByTagName("f");
            parseAttributes(nl, terminal);
            terminal.setDisamb(disamb);
            terminal.setNps(nps);
            terminal.setInterp_id(interp_id);
            terminal.setToken_id(token_id);
            node = terminal;
        } else {
            Element nonterminalElement = (Element) nodeElement.getElementsByTagName("nonterminal").item(0);
            String category = ((Text) nonterminalElement.getElementsByTagName("category").item(0).getChildNodes().item(0)).getWholeText();
            node = new NonterminalNode(id, from, to, subtrees, category);
            // Only f elements under nonterminal are read, and the exporter places children outside
            // nonterminal, so child references contribute no attributes here.
            NodeList nl = nonterminalElement.getElementsByTagName("f");
            parseAttributes(nl, node);
        }
        return node;
    }

    private void parseAttributes(NodeList nl, Node node) {
        for (int i = 0; i < nl.getLength(); i++) {
            Element fElement = (Element) nl.item(i);
            String key = fElement.getAttribute("type");
            String value = ((Text) fElement.getChildNodes().item(0)).getWholeText();
            node.addAttribute(key, value);
        }
    }

    private void parseNodeChildren(Forest forest, Element nodeElement) {
        int id = Integer.parseInt(nodeElement.getAttribute("nid"));
        Node node = forest.nodeById(id);
        // The position i of each children element becomes the NodeChildren index, so in
        // ONLY_CHOSEN output the single chosen set gets index 0.
        NodeList nl = nodeElement.getElementsByTagName("children");
        for (int i = 0; i < nl.getLength(); i++) {
            Element childrenElement = (Element) nl.item(i);
            NodeChildren children = parseChildrenElement(forest, childrenElement, (NonterminalNode) node, i);
            ((NonterminalNode) node).addChildren(children);
        }
    }

    private NodeChildren parseChildrenElement(Forest forest, Element childrenElement, NonterminalNode parent, int index) {
        String rule = childrenElement.getAttribute("rule");
        Boolean chosen = childrenElement.hasAttribute("chosen") && childrenElement.getAttribute("chosen").equalsIgnoreCase("true");
        NodeChildren nc = new NodeChildren(rule, index);
        // Each chosen set calls setChosenChildren, so if several are marked chosen the last one in
        // document order wins.
        if (chosen) {
            parent.setChosenChildren(nc);
        }
        NodeList nl = childrenElement.getElementsByTagName("child");
        for (int i = 0; i < nl.getLength(); i++) {
            Element childElement = (Element) nl.item(i);
            int id = Integer.parseInt(childElement.getAttribute("nid"));
            Node node = forest.nodeById(id);
            // Head defaults to false when the attribute is missing.
            boolean head = childElement.hasAttribute("head") && childElement.getAttribute("head").equalsIgnoreCase("true");
            nc.addChild(node, head);
        }
        return nc;
    }
}
