/*
 * Runs each job of the tree library once against the sample forest in examples/forest.xml: XML
 * parsing, export and reparsing, word ranges, step-by-step disambiguation, JSON output and SVG
 * drawing. Its static helpers are also imported by TreeRulesTest. sample() parses a fresh forest
 * on every call, so choices one test makes never reach another. saturated() prepares a
 * disambiguator, and every test that disambiguates calls it before reading the current node or the
 * variants. The choices a disambiguator makes are written into the forest it was built on, and the
 * export, JSON and SVG checks then read them from that forest.
 */
package torririo.trees;

import torririo.trees.disamb.Disambiguator;
import torririo.trees.disamb.NKJPDisambiguator;
import torririo.trees.disamb.QuietDisambiguator;
import torririo.trees.disamb.Variant;
import torririo.trees.json.TreeOutputter;
import torririo.trees.svg.TreeDrawer;
import torririo.trees.xml.ForestExportFormat;
import torririo.trees.xml.TreeXMLExporter;
import torririo.trees.xml.TreeXMLParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.jboss.seam.log.Log;
import org.jdom.Element;
import org.jdom.Namespace;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * One test per job of the tree library, on the sample forest of examples/forest.xml: "Gdzieś
 * kupił kota z długim ogonem?". Its root (0) has two variants of which only the first (zdanie 1,
 * "Gdzie" + "ś") is NKJP-compliant; ff (5) has three variants: 0 and 1 compliant, 2 not (the
 * genitive "kota").
 */
public class TreeJobsTest {

    /**
     * A forest whose stats report no trees and which holds no node elements; parsing it gives a
     * forest whose isEmpty() is true, and TreeRulesTest checks the placeholder nodes it still
     * gets.
     */
    static final String EMPTY_FOREST = "<forest sent_id=\"pusty.1-s\" grammar_no=\"1\"><text>Ech.</text>"
            + "<stats trees=\"0\" nodes=\"0\" inferences=\"3\" cputime=\"0.0\"/></forest>";

    /**
     * The path is relative, so the tests must run with the project directory as the working
     * directory; try-with-resources closes the stream even when parsing throws.
     */
    static Forest sample() throws Exception {
        try (InputStream in = new FileInputStream("examples/forest.xml")) {
            return new TreeXMLParser().parse(in);
        }
    }

    /**
     * The log field is filled before saturate(), so saturate never runs with it unset. The same
     * object is returned, typed as the subclass passed in, so a constructor call can be wrapped
     * inline without a cast.
     */
    static <D extends Disambiguator> D saturated(D disambiguator) {
        disambiguator.log = new Log("test");
        disambiguator.saturate();
        return disambiguator;
    }

    /**
     * The cast throws ClassCastException for a terminal id, so this is used only with ids of
     * nonterminal nodes such as 0, 1, 3, 4, 5, 7 and 11.
     */
    static NonterminalNode nt(Forest forest, int id) {
        return (NonterminalNode) forest.nodeById(id);
    }

    @Test
    public void parsesForestXML() throws Exception {
        Forest forest = sample();
        assertEquals("przyklad.1-s", forest.getSent_id());
        assertEquals(1, forest.getGrammar_no());
        assertEquals(6, forest.getTrees());
        assertEquals(27, forest.getNodeList().size());
        assertEquals("wypowiedzenie", forest.getRoot().getCategory());
        NonterminalNode ff = nt(forest, 5);
        // ff's alternatives are indexed from 0; the third one, index 2, carries rule ff2 and head
        // 0.
        assertEquals(3, ff.getChildren().size());
        assertEquals("ff2", ff.getChildren().get(2).getRule());
        assertEquals(0, ff.getChildren().get(2).getHead());
        // The parser links every reference to an id to one object: node 22, reached through node
        // 11's first alternative, is the very instance nodeById returns. Editing a node therefore
        // changes it in every tree that contains it.
        assertSame(forest.nodeById(22), nt(forest, 11).getChildren().get(0).getChildren().get(0));
        assertEquals("ff(mos, poj, przesz)", ff.getLabel());
        TerminalNode s = (TerminalNode) forest.nodeById(18);
        assertEquals("być(aglt:sg:sec:imperf:nwok)", s.getLabel());
        // Terminal flags and the interp id are read per node: node 18 is nps with interp 2.1,
        // while node 19 is not marked disamb.
        assertTrue(s.isNps());
        assertFalse(((TerminalNode) forest.nodeById(19)).isDisamb());
        assertEquals("2.1", s.getInterp_id());
        // The String overload of parse handles the empty forest as well.
        assertTrue(new TreeXMLParser().parse(EMPTY_FOREST).isEmpty());
    }

    @Test
    public void exportsAndParsesBack() throws Exception {
        Forest forest = sample();
        Disambiguator disambiguator = saturated(new NKJPDisambiguator(forest));
        // Saturation has already taken the root's only NKJP variant, so the current node is ff,
        // and index 1 chooses ff's second alternative.
        disambiguator.chooseVariant(disambiguator.getVariants().get(1));
        // Answer data is set so that the metadata path is exported too; TreeRulesTest checks what
        // becomes of it in each format.
        forest.setAnswerData(new AnswerData("anna", AnswerType.FULL, "ok"));
        TreeXMLExporter exporter = new TreeXMLExporter();
        TreeXMLParser parser = new TreeXMLParser();

        // ONLY_CHOSEN writes only the chosen tree. After reparsing, the node list equals the
        // source's chosenNodes, the tree count is 1, and the root keeps one of its two
        // alternatives.
        Forest chosen = parser.parse(exporter.export(forest, ForestExportFormat.ONLY_CHOSEN));
        assertEquals(1, chosen.getTrees());
        assertEquals(forest.chosenNodes(), chosen.chosenNodes());
        assertEquals(forest.chosenNodes().size(), chosen.getNodeList().size());
        assertEquals(1, nt(chosen, 0).getChildren().size());
        // The unchosen alternatives are dropped, so ff's chosen alternative is its only child, and
        // it still carries rule ff2.
        assertEquals("ff2", nt(chosen, 5).getChosenChildren().getRule());

        // FULL and NO_METADATA both keep the whole forest: all 27 nodes, the choice index (1 at
        // ff) and the terminal flags, so chosenNodes agree across all three formats.
        for (ForestExportFormat format : Arrays.asList(ForestExportFormat.FULL, ForestExportFormat.NO_METADATA)) {
            Forest full = parser.parse(exporter.export(forest, format));
            assertEquals(6, full.getTrees());
            assertEquals(27, full.getNodeList().size());
            assertEquals(Integer.valueOf(1), nt(full, 5).getChosenChildrenNo());
            assertEquals(forest.chosenNodes(), full.chosenNodes());
            assertFalse(((TerminalNode) full.nodeById(22)).isDisamb());
            assertTrue(((TerminalNode) full.nodeById(18)).isNps());
        }
    }

    @Test
    public void givesWordRanges() throws Exception {
        // Positions are boundaries between segments, from 0 before the first to 8 after "?", and
        // ranges are half-open. For example, wordRange(3, 7) covers the four segments between
        // boundaries 3 and 7, from kota to ogonem.
        Forest forest = sample();
        assertEquals("kota z długim ogonem", forest.wordRange(3, 7));
        assertEquals("długim ogonem?", forest.wordRangeFrom(5));
        // wordRangeTo(3) starts at boundary 0. The string forms drop the leading space that list
        // items carry, as the " ogonem" item below shows.
        assertEquals("Gdzieś kupił", forest.wordRangeTo(3));
        assertEquals(Arrays.asList(" ogonem", "?"), forest.wordRangeAsList(6, 8));
        // An empty range, from 4 to 4, gives an empty string rather than an error.
        assertEquals("", forest.wordRange(4, 4));
    }

    @Test
    public void disambiguatesStepByStep() throws Exception {
        Forest forest = sample();
        // The base Disambiguator makes no suggestion at the root, so saturation chooses nothing
        // and leaves the root current.
        Disambiguator plain = saturated(new Disambiguator(forest));
        assertSame(forest.getRoot(), plain.getCurrent());
        assertTrue(plain.getSuggestedVariants().isEmpty());
        Variant zdanie3 = plain.getVariants().get(1);
        assertEquals(Arrays.asList("osoba"), zdanie3.getChildren().get(0).getDiffAttributes());
        // Choosing root variant 1 records it and moves the current node from the root to ff (5),
        // so ff also lies under that variant.
        plain.chooseVariant(zdanie3);
        assertSame(forest.nodeById(5), plain.getCurrent());

        // The NKJP disambiguator takes the root's only compliant variant during saturation. It
        // therefore starts at ff, where two of the three variants are suggested.
        Disambiguator nkjp = saturated(new NKJPDisambiguator(sample()));
        assertEquals(5, nkjp.getCurrent().getId());
        assertEquals(3, nkjp.getVariants().size());
        assertEquals(2, nkjp.getSuggestedVariants().size());
        // A suggested variant has an empty suggestion text, while the non-compliant one has a text
        // starting with the marker checked here.
        assertEquals("", nkjp.getVariants().get(0).getSuggested());
        assertTrue(nkjp.getVariants().get(2).getSuggested().startsWith("::Niezgodne z NKJP::"));
        assertFalse(nkjp.isDone());
        // Choosing at ff leaves no node open: isDone turns true, hasChoice turns false, and index
        // 0 is stored in the forest the disambiguator holds.
        nkjp.chooseVariant(nkjp.getSuggestedVariants().get(0));
        assertTrue(nkjp.isDone());
        assertFalse(nkjp.hasChoice());
        assertEquals(Integer.valueOf(0), nt(nkjp.getForest(), 5).getChosenChildrenNo());

        // After saturation the quiet variant has neither an open choice nor a finished tree; both
        // flags are false.
        Disambiguator quiet = saturated(new QuietDisambiguator(sample()));
        assertFalse(quiet.hasChoice());
        assertFalse(quiet.isDone());
    }

    @Test
    public void outputsJSON() throws Exception {
        Forest forest = sample();
        Disambiguator disambiguator = saturated(new NKJPDisambiguator(forest));
        // Node id 5 mapped to 7 comes out as ff's target field.
        Map<Integer, Integer> links = new HashMap<>();
        links.put(5, 7);

        // With current ff and the fourth argument true, the root lists one child and node 2 is
        // left out. ff, still open, lists all three alternatives and is marked selected.
        JSONObject stripped = TreeOutputter.forestToJSON(forest, disambiguator.getCurrent(), links, true, false);
        assertEquals(5, stripped.getInt("disamb_node_id"));
        JSONObject nodes = stripped.getJSONObject("node");
        JSONObject ff = nodes.getJSONObject("5");
        assertTrue(ff.getBoolean("selected"));
        assertEquals(7, ff.getInt("target"));
        assertEquals(3, ff.getJSONArray("children").length());
        // Node 6 carries orth as a list of its segments, each with its leading space.
        assertEquals(Arrays.asList(" kota", " z", " długim", " ogonem"), nodes.getJSONObject("6").getJSONArray("orth").toList());
        assertEquals(1, nodes.getJSONObject("0").getJSONArray("children").length());
        assertEquals(2, nodes.getJSONObject("0").getInt("chtype"));
        assertFalse(nodes.has("2"));

        // With the fourth argument false and no current node, both root alternatives are listed
        // and node 2 is included. The root's current field is 0, which matches the NKJP choice of
        // its first alternative.
        JSONObject all = TreeOutputter.forestToJSON(forest, null, links, false, false).getJSONObject("node");
        assertEquals(2, all.getJSONObject("0").getJSONArray("children").length());
        assertEquals(0, all.getJSONObject("0").getInt("current"));
        assertTrue(all.has("2"));

        // With the last argument true every node is written, 27 in all, each with a leaf flag, and
        // node 6 has no orth.
        JSONObject full = TreeOutputter.forestToJSON(forest, null, links, false, true).getJSONObject("node");
        assertEquals(27, full.length());
        assertFalse(full.getJSONObject("6").getBoolean("leaf"));
        assertTrue(full.getJSONObject("22").getBoolean("leaf"));
        assertFalse(full.getJSONObject("6").has("orth"));
    }

    @Test
    public void drawsSVG() throws Exception {
        Forest forest = sample();
        Disambiguator disambiguator = saturated(new NKJPDisambiguator(forest));
        TreeDrawer drawer = new TreeDrawer();

        // getSVGTree returns bytes, which are decoded as UTF-8 so that the Polish text can be
        // compared. The result is a full SVG 1.1 document in which the words from kupił to ogonem
        // form one text element.
        String svg = new String(drawer.getSVGTree(forest, disambiguator.getCurrent()), StandardCharsets.UTF_8);
        assertTrue(svg.contains("<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\""));
        assertTrue(svg.contains(">kupił kota z długim ogonem</text>"));
        // The pink and red style is present in this drawing, made while ff is open and current. It
        // is gone from the drawing below, made after ff is chosen and with no current node passed.
        assertTrue(svg.contains("fill=\"pink\" stroke=\"red\""));
        assertTrue(svg.contains("fill=\"orange\" stroke=\"black\""));

        disambiguator.chooseVariant(disambiguator.getVariants().get(0));
        // deleteOnExit removes the temporary file when the JVM ends, so repeated runs leave no
        // files behind.
        File file = File.createTempFile("drzewo", ".svg");
        file.deleteOnExit();
        drawer.writeSVGTree(forest, null, file.getPath());
        String written = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(written.contains(">ogonem</text>"));
        assertTrue(written.contains(">fno3</text>"));
        assertFalse(written.contains("pink"));

        Map<Integer, String> links = new HashMap<>();
        links.put(0, "#w0");
        links.put(5, "#w5");
        // The interactive drawing is a JDOM element in the svg namespace. Its direct a children
        // each carry an xlink:href taken from the map, one per entry, so the two entries give two
        // links.
        Element interactive = drawer.drawInteractiveSVGTree(forest, forest.nodeById(5), links);
        assertEquals("svg", interactive.getNamespacePrefix());
        Namespace xlink = Namespace.getNamespace("xlink", "http://www.w3.org/1999/xlink");
        int linked = 0;
        for (Object child : interactive.getChildren("a", interactive.getNamespace())) {
            assertTrue(links.containsValue(((Element) child).getAttributeValue("href", xlink)));
            linked++;
        }
        assertEquals(2, linked);
    }
}
