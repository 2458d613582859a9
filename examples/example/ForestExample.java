/*
 * Command-line driver that reads one forest file, then lets an NKJPDisambiguator walk it node by
 * node, printing the current node and all its variants at each step before choosing one. The
 * disambiguator is built on the parsed forest, given a log and saturated before the loop reads
 * from it. The three exports run only after the loop has finished, and all of them work on the
 * same forest object the disambiguator was given. Progress goes to standard output and the usage
 * message to standard error.
 */
package example;

import torririo.trees.Forest;
import torririo.trees.Node;
import torririo.trees.disamb.NKJPDisambiguator;
import torririo.trees.disamb.Variant;
import torririo.trees.json.TreeOutputter;
import torririo.trees.svg.TreeDrawer;
import torririo.trees.xml.ForestExportFormat;
import torririo.trees.xml.TreeXMLExporter;
import torririo.trees.xml.TreeXMLParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;

import org.jboss.seam.log.Log;

/**
 * Parses a forest XML file, disambiguates it step by step with the NKJP suggestions (taking a
 * suggested variant where there is one, else the first), and writes the chosen tree as XML, JSON
 * and SVG: to the files named after the input file, or beside the input file.
 */
public class ForestExample {

    public static void main(String[] args) throws Exception {
        // Exactly one argument (the input only) or four (the input and three output paths) are
        // accepted; anything else exits with status 2.
        if (args.length != 1 && args.length != 4) {
            System.err.println("Użycie: ForestExample las.xml [drzewo.xml drzewo.json drzewo.svg]");
            System.exit(2);
        }
        Forest forest;
        // The try-with-resources closes the input file as soon as parsing ends, before any
        // disambiguation starts.
        try (InputStream in = new FileInputStream(args[0])) {
            forest = new TreeXMLParser().parse(in);
        }
        System.out.println("Zdanie " + forest.getSent_id() + ": " + forest.wordRangeFrom(0) + " (drzew: " + forest.getTrees() + ")");

        NKJPDisambiguator disambiguator = new NKJPDisambiguator(forest);
        disambiguator.log = new Log(ForestExample.class.getName());
        disambiguator.saturate();
        // The loop stops when no trees are left or the disambiguator reports it is done; step only
        // numbers the printed lines.
        for (int step = 1; !disambiguator.noTrees() && !disambiguator.isDone(); step++) {
            Node current = disambiguator.getCurrent();
            System.out.println("Krok " + step + ": węzeł " + current.getId() + " " + current.getSymbol() + " " + current.getLabel()
                    + " [" + current.getFrom() + "-" + current.getTo() + "] „" + forest.wordRange(current.getFrom(), current.getTo()) + "”");
            List<Variant> suggested = disambiguator.getSuggestedVariants();
            for (Variant variant : disambiguator.getVariants()) {
                System.out.println("  wariant " + variant.getChildrenNo() + ", drzew: " + variant.getSubtrees()
                        + (suggested.contains(variant) ? ", sugerowany" : "") + (variant.isChosen() ? ", wybrany" : "")
                        + " " + variant.getSuggested());
                // The multiline pattern matches every line start, so a description "a\nb" prints
                // as "    a\n    b", indented under its variant line.
                System.out.print(variant.getDescription().replaceAll("(?m)^", "    "));
            }
            // The first suggested variant wins; with no suggestion the node's first variant is
            // taken, so at least one variant must exist while the loop runs.
            Variant choice = suggested.isEmpty() ? disambiguator.getVariants().get(0) : suggested.get(0);
            System.out.println("  wybieram wariant " + choice.getChildrenNo());
            disambiguator.chooseVariant(choice);
        }

        // With a single argument the outputs are named after the input: "las.xml" gives
        // "las.xml.chosen.xml", "las.xml.json" and "las.xml.svg".
        String xml = args.length == 4 ? args[1] : args[0] + ".chosen.xml";
        String json = args.length == 4 ? args[2] : args[0] + ".json";
        String svg = args.length == 4 ? args[3] : args[0] + ".svg";
        // Files.write creates or truncates the target, and the exported text is encoded as UTF-8.
        Files.write(Paths.get(xml), new TreeXMLExporter().export(forest, ForestExportFormat.ONLY_CHOSEN).getBytes(StandardCharsets.UTF_8));
        Files.write(Paths.get(json), TreeOutputter.forestToJSON(forest, null, new HashMap<>(), true, false).toString(1).getBytes(StandardCharsets.UTF_8));
        new TreeDrawer().writeSVGTree(forest, null, svg);
        System.out.println("Zapisano: " + xml + ", " + json + ", " + svg);
    }
}
