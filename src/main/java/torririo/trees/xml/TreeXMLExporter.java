/*
 * Serializes a Forest into an indented UTF-8 XML string by pushing SAX events into an
 * XMLSerializer's ContentHandler. export writes a forest element holding the sentence text, the
 * start node, statistics, optional answer metadata and then one node element per node with either
 * terminal or nonterminal data plus its child sets. The format decides what is filtered:
 * ONLY_CHOSEN keeps just the chosen nodes and the chosen child set of each nonterminal, FULL keeps
 * everything, and NO_METADATA drops the answer-data block. putAnswerData and putAttributes are
 * helpers that write repeated sub-elements through the same handler. Serialization failures are
 * logged and produce an empty string rather than an exception.
 */
package torririo.trees.xml;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import torririo.trees.AnswerData;
import torririo.trees.Forest;
import torririo.trees.Node;
import torririo.trees.NodeChildren;
import torririo.trees.NonterminalNode;
import torririo.trees.TerminalNode;
import torririo.utils.Pair;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class TreeXMLExporter {

    /**
     * Format used by the single-argument export.
     */
    public final static ForestExportFormat DEFAULT_FORMAT = ForestExportFormat.ONLY_CHOSEN;

    public TreeXMLExporter() {
    }

    public String export(Forest forest) {
        return export(forest, DEFAULT_FORMAT);
    }

    public String export(Forest forest, ForestExportFormat format) {
        // Any other value, null included, yields a readable error string instead of XML, so
        // callers must check the returned text rather than catch an exception.
        if (format != ForestExportFormat.ONLY_CHOSEN && format != ForestExportFormat.FULL && format != ForestExportFormat.NO_METADATA) {
            return "TreeXMLExporter ERROR: Format " + format + " is not supported.\n";
        }
        Boolean onlyChosen = format == ForestExportFormat.ONLY_CHOSEN;
        AttributesImpl atts;
        try {
            // Computed once up front because it drives the stats count, the node filter and every
            // chosen attribute below.
            Set<Integer> chosenNodes = forest.chosenNodes();
            StringWriter writer = new StringWriter();
            // Indenting is switched on with a one-space step, so each nested element sits one
            // space deeper than its parent.
            OutputFormat of = new OutputFormat("XML", "UTF-8", true);
            of.setIndent(1);
            of.setIndenting(true);
            XMLSerializer serializer = new XMLSerializer(writer, of);
            ContentHandler hd = serializer.asContentHandler();
            atts = new AttributesImpl();
            // One shared AttributesImpl is reused for every element, which is why each element is
            // preceded by clear; leaving that out would carry attributes from the previous element
            // over.
            hd.startDocument();            
            // forest
            atts.clear();
            atts.addAttribute("", "", "sent_id", "CDATA", forest.getSent_id());
            atts.addAttribute("", "", "grammar_no", "CDATA", "" + forest.getGrammar_no());
            hd.startElement("", "", "forest", atts);
            atts.clear();
            // text, startnode
            hd.startElement("", "", "text", atts);
            hd.characters(forest.getText().toCharArray(), 0, forest.getText().length());
            hd.endElement("", "", "text");
            // An empty forest has no meaningful start node, so the element is omitted; the parser
            // then falls back to an empty label and positions 0.
            if (!forest.isEmpty()) {
                atts.clear();
                atts.addAttribute("", "", "from", "CDATA", "" + forest.getStartnodeFrom());
                atts.addAttribute("", "", "to", "CDATA", "" + forest.getStartnodeTo());
                hd.startElement("", "", "startnode", atts);
                hd.characters(forest.getStartnodeLabel().toCharArray(), 0, forest.getStartnodeLabel().length());
                hd.endElement("", "", "startnode");
            }
            // stats
            if (onlyChosen) {
                atts.clear();
                atts.addAttribute("", "", "trees", "CDATA", "1");
                atts.addAttribute("", "", "nodes", "CDATA", "" + chosenNodes.size());
                hd.startElement("", "", "stats", atts);
                hd.endElement("", "", "stats");
            } else {
                atts.clear();
                atts.addAttribute("", "", "trees", "CDATA", "" + forest.getTrees());
                atts.addAttribute("", "", "nodes", "CDATA", "" + forest.getNodes());
                atts.addAttribute("", "", "inferences", "CDATA", "" + forest.getInferences());
                atts.addAttribute("", "", "cputime", "CDATA", "" + forest.getCputime());
                hd.startElement("", "", "stats", atts);
                hd.endElement("", "", "stats");
            }
            // per-user data
            if (format != ForestExportFormat.NO_METADATA) {
                atts.clear();
                hd.startElement("", "", "answer-data", atts);
                putAnswerData(hd, "base-answer", forest.getAnswerData());
                putAnswerData(hd, "extra-answer", forest.getExtraAnswerData1());
                putAnswerData(hd, "extra-answer", forest.getExtraAnswerData2());
                hd.endElement("", "", "answer-data");
            }
            // nodes
            for (int i = 0; i < forest.getNodeList().size() && !forest.isEmpty(); i++) {
                if (onlyChosen && !chosenNodes.contains(i)) {
                    continue;
                }
                Node node = forest.nodeById(i);
                // node
                atts.clear();
                atts.addAttribute("", "", "nid", "CDATA", "" + node.getId());
                atts.addAttribute("", "", "from", "CDATA", "" + node.getFrom());
                atts.addAttribute("", "", "to", "CDATA", "" + node.getTo());
                // A node kept by ONLY_CHOSEN always reports one subtree, since only one derivation
                // of it is exported.
                atts.addAttribute("", "", "subtrees", "CDATA", onlyChosen ? "1" : "" + node.getSubtrees());
                // The chosen flag is written in every format, so FULL output still records which
                // nodes belong to the selected tree.
                atts.addAttribute("", "", "chosen", "CDATA", (chosenNodes.contains(i) ? "true" : "false"));
                hd.startElement("", "", "node", atts);
                if (node instanceof TerminalNode) {
                    TerminalNode t = (TerminalNode) node;
                    // terminal
                    atts.clear();
                    atts.addAttribute("", "", "token_id", "CDATA", "" + t.getToken_id());
                    atts.addAttribute("", "", "interp_id", "CDATA", "" + t.getInterp_id());
                    atts.addAttribute("", "", "disamb", "CDATA", t.isDisamb() ? "true" : "false");
                    atts.addAttribute("", "", "nps", "CDATA", t.isNps() ? "true" : "false");
                    hd.startElement("", "", "terminal", atts);
                    // orth
                    atts.clear();
                    hd.startElement("", "", "orth", atts);
                    hd.characters(t.getOrth().toCharArray(), 0, t.getOrth().length());
                    hd.endElement("", "", "orth");
                    // base
                    atts.clear();
                    hd.startElement("", "", "base", atts);
                    hd.characters(t.getBase().toCharArray(), 0, t.getBase().length());
                    hd.endElement("", "", "base");
                    // f
                    putAttributes(hd, t.getAttributes());
                    // /terminal
                    hd.endElement("", "", "terminal");
                } else {
                    // Anything not a TerminalNode is treated as a NonterminalNode.
                    NonterminalNode t = (NonterminalNode) node;
                    // nonterminal
                    atts.clear();
                    hd.startElement("", "", "nonterminal", atts);
                    // category
                    atts.clear();
                    hd.startElement("", "", "category", atts);
                    hd.characters(t.getCategory().toCharArray(), 0, t.getCategory().length());
                    hd.endElement("", "", "category");
                    // f
                    putAttributes(hd, t.getAttributes());
                    // /nonterminal
                    hd.endElement("", "", "nonterminal");
                    // children
                    for (NodeChildren children : t.getChildren()) {
                        // Identity comparison against the chosen child set; in ONLY_CHOSEN mode
                        // the other alternatives are skipped entirely.
                        if (onlyChosen && children != t.getChosenChildren()) {
                            continue;
                        }
                        atts.clear();
                        atts.addAttribute("", "", "rule", "CDATA", children.getRule());
                        // The chosen attribute is only ever added as true, so unchosen sets carry
                        // no chosen attribute, which the parser reads as false.
                        if (children == t.getChosenChildren()) {
                            atts.addAttribute("", "", "chosen", "CDATA", "true");
                        }
                        hd.startElement("", "", "children", atts);
                        // Position of the head within this child list; each child is marked head
                        // when its position equals it, for example headIndex 1 over three children
                        // marks only the second, and a value matching no position marks none.
                        int headIndex = children.getHead();
                        // child
                        int index = 0;
                        for (Node child : children.getChildren()) {
                            atts.clear();
                            // Children are written as references by nid with their span, not as
                            // nested nodes, so the tree is rebuilt from ids on reading.
                            atts.addAttribute("", "", "nid", "CDATA", "" + child.getId());
                            atts.addAttribute("", "", "from", "CDATA", "" + child.getFrom());
                            atts.addAttribute("", "", "to", "CDATA", "" + child.getTo());
                            atts.addAttribute("", "", "head", "CDATA", (headIndex == index ? "true" : "false"));
                            hd.startElement("", "", "child", atts);
                            hd.endElement("", "", "child");
                            index++;
                        }
                        hd.endElement("", "", "children");
                    }
                }
                hd.endElement("", "", "node");
            }
            hd.endElement("", "", "forest");
            hd.endDocument();
            writer.flush();
            return writer.toString();
        } catch (IOException ex) {
            Logger.getLogger(TreeXMLExporter.class.getName()).log(Level.SEVERE, null, ex);
            return "";
        } catch (SAXException ex) {
            Logger.getLogger(TreeXMLExporter.class.getName()).log(Level.SEVERE, null, ex);
            return "";
        }
    }

    /**
     * Writes one answer element named by elemName, with type and username attributes built through
     * string concatenation, so a null value is written as the text null, followed by a nested
     * comment element.
     */
    private void putAnswerData(ContentHandler hd, String elemName, AnswerData answerData) throws SAXException {
        if (answerData == null) {
            return;
        }
        AttributesImpl atts = new AttributesImpl();
        // answer
        atts.clear();
        atts.addAttribute("", "", "type", "CDATA", "" + answerData.getType());
        atts.addAttribute("", "", "username", "CDATA", "" + answerData.getUsername());
        hd.startElement("", "", elemName, atts);
        // comment
        atts.clear();
        hd.startElement("", "", "comment", atts);
        hd.characters(answerData.getComment().toCharArray(), 0, answerData.getComment().length());
        hd.endElement("", "", "comment");
        // /answer
        hd.endElement("", "", elemName);
    }

    /**
     * Emits one f element per pair in list order, with the pair's first field as the type
     * attribute and its second as the element text; an empty list writes nothing.
     */
    private void putAttributes(ContentHandler hd, List<Pair<String, String>> attributes) throws SAXException {
        AttributesImpl atts = new AttributesImpl();
        for (Pair<String, String> attr : attributes) {
            String key = attr.getF1();
            String value = attr.getF2();
            atts.clear();
            atts.addAttribute("", "", "type", "CDATA", key);
            hd.startElement("", "", "f", atts);
            hd.characters(value.toCharArray(), 0, value.length());
            hd.endElement("", "", "f");
        }

    }
}
