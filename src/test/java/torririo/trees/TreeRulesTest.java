/*
 * Pins down the rules the jobs depend on, using TreeJobsTest's helpers so that each test starts
 * from a freshly parsed sample and a saturated disambiguator. It covers the placeholder an empty
 * forest gets, and what each export format keeps of the answer data. It also covers the automatic
 * NKJP choice, how user choices survive a second saturation and how choices off the chosen
 * branches are dropped. Finally, it checks how word ranges pick between the two segmentations of
 * "Gdzieś".
 */
package torririo.trees;

import torririo.trees.NonterminalNode.ChoiceType;
import torririo.trees.disamb.Disambiguator;
import torririo.trees.disamb.NKJPDisambiguator;
import torririo.trees.disamb.Variant;
import torririo.trees.json.TreeOutputter;
import torririo.trees.xml.ForestExportFormat;
import torririo.trees.xml.TreeXMLExporter;
import torririo.trees.xml.TreeXMLParser;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

import static org.junit.Assert.*;
import static torririo.trees.TreeJobsTest.EMPTY_FOREST;
import static torririo.trees.TreeJobsTest.nt;
import static torririo.trees.TreeJobsTest.sample;
import static torririo.trees.TreeJobsTest.saturated;

/**
 * The rules that the jobs rest on, on the sample forest described in TreeJobsTest.
 */
public class TreeRulesTest {

    @Test
    public void emptyForestGetsAPlaceholderThatIsNotExported() throws Exception {
        // An empty forest still gets a root, of category "category", and a terminal node 1, so
        // getRoot() is not null. Its text reads as "orth" through word ranges.
        Forest forest = new TreeXMLParser().parse(EMPTY_FOREST);
        assertEquals("category", forest.getRoot().getCategory());
        assertTrue(forest.nodeById(1) instanceof TerminalNode);
        assertEquals("orth", forest.wordRangeFrom(0));

        // The placeholder nodes are never written: FULL export has no node or startnode elements,
        // so reparsing yields an empty forest that still keeps its text.
        String xml = new TreeXMLExporter().export(forest, ForestExportFormat.FULL);
        assertFalse(xml.contains("<node"));
        assertFalse(xml.contains("<startnode"));
        Forest back = new TreeXMLParser().parse(xml);
        assertTrue(back.isEmpty());
        assertEquals("Ech.", back.getText());
        // JSON output flags the placeholder forest with empty set to true.
        assertTrue(TreeOutputter.forestToJSON(forest, null, new HashMap<>(), false, false).getBoolean("empty"));
    }

    @Test
    public void answerDataSurvivesExportUnlessMetadataIsLeftOut() throws Exception {
        Forest forest = sample();
        // A comment with non-ASCII letters and typographic quotes must come back from export and
        // reparsing unchanged.
        forest.setAnswerData(new AnswerData("anna", AnswerType.MORPH, "zły opis „kota”"));
        TreeXMLExporter exporter = new TreeXMLExporter();
        TreeXMLParser parser = new TreeXMLParser();
        // FULL and ONLY_CHOSEN both carry the answer's type, username and comment; only
        // NO_METADATA drops the answer, so getAnswerData gives null.
        for (ForestExportFormat format : Arrays.asList(ForestExportFormat.FULL, ForestExportFormat.ONLY_CHOSEN)) {
            AnswerData answer = parser.parse(exporter.export(forest, format)).getAnswerData();
            assertEquals(AnswerType.MORPH, answer.getType());
            assertEquals("anna", answer.getUsername());
            assertEquals("zły opis „kota”", answer.getComment());
        }
        assertNull(parser.parse(exporter.export(forest, ForestExportFormat.NO_METADATA)).getAnswerData());
    }

    @Test
    public void theOnlyNKJPSuggestionIsTakenAutomatically() throws Exception {
        Forest forest = sample();
        // Saturation alone, with no call to chooseVariant, sets the root's first child as chosen.
        // The choice type records that it was the single suggestion.
        saturated(new NKJPDisambiguator(forest));
        NonterminalNode root = forest.getRoot();
        assertSame(root.getChildren().get(0), root.getChosenChildren());
        assertEquals(ChoiceType.MANY_CHILDREN_ONE_SUGGESTED, root.getChoiceType());
        // At ff two variants are suggested, so nothing is taken: ff has no chosen children and
        // choice type NONE.
        assertEquals(ChoiceType.NONE, nt(forest, 5).getChoiceType());
        assertNull(nt(forest, 5).getChosenChildren());
    }

    @Test
    public void userChoiceIsKeptWhenSaturatedAgain() throws Exception {
        Forest forest = sample();
        Disambiguator disambiguator = saturated(new NKJPDisambiguator(forest));
        // After saturation the disambiguator sits at ff, so setCurrent moves it back to the root
        // to override the automatic choice.
        disambiguator.setCurrent(forest.getRoot());
        Variant notSuggested = disambiguator.getVariants().get(1);
        assertFalse(disambiguator.getSuggestedVariants().contains(notSuggested));
        // Choosing a variant that is not suggested is allowed. The current node then moves to ff,
        // where index 2 picks the non-compliant alternative.
        disambiguator.chooseVariant(notSuggested);
        disambiguator.chooseVariant(disambiguator.getVariants().get(2));
        // A second saturate leaves both user choices in place instead of restoring the root's
        // suggested variant, and the root's type records USER_NOT_SUGGESTED.
        disambiguator.saturate();
        assertEquals(Integer.valueOf(1), forest.getRoot().getChosenChildrenNo());
        assertEquals(ChoiceType.USER_NOT_SUGGESTED, forest.getRoot().getChoiceType());
        assertEquals(Integer.valueOf(2), nt(forest, 5).getChosenChildrenNo());
        assertTrue(disambiguator.isDone());
    }

    @Test
    public void clearNotAccessibleDropsChoicesOffTheChosenBranches() throws Exception {
        Forest forest = sample();
        Disambiguator disambiguator = saturated(new NKJPDisambiguator(forest));
        // ff first gets alternative 0 under root alternative 0; the root is then switched to
        // alternative 1, and node 1 still holds a choice after the switch.
        disambiguator.chooseVariant(disambiguator.getVariants().get(0));
        disambiguator.setCurrent(forest.getRoot());
        disambiguator.chooseVariant(disambiguator.getVariants().get(1));
        assertNotNull(nt(forest, 1).getChosenChildren());

        // clearNotAccessible drops the choices at nodes 1 and 3 and keeps those at 4 and 7, which
        // stay on the branches chosen now.
        disambiguator.clearNotAccessible();
        assertNull(nt(forest, 1).getChosenChildren());
        assertNull(nt(forest, 3).getChosenChildren());
        assertNotNull(nt(forest, 4).getChosenChildren());
        assertNotNull(nt(forest, 7).getChosenChildren());
    }

    @Test
    public void wordRangesTakeTheShortestOfTwoSegmentations() throws Exception {
        Forest forest = sample();
        // From 0 to 2 the text can be read as Gdzieś or as Gdzie + ś, and the list takes the
        // shorter reading, one item. The range 1 to 3 must start with ś. Over the whole sentence
        // the shorter reading gives 7 items, not 8.
        assertEquals(Arrays.asList(" Gdzieś"), forest.wordRangeAsList(0, 2));
        assertEquals(Arrays.asList("ś", " kupił"), forest.wordRangeAsList(1, 3));
        assertEquals("Gdzie", forest.wordRange(0, 1));
        assertEquals(forest.getText(), forest.wordRangeFrom(0));
        assertEquals(7, forest.wordRangeAsList(0, 8).size());
    }
}
