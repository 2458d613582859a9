/*
 * Test helpers that read files from the examples directory under the working directory, pack them
 * into zips, open a new in-memory H2 database for each call and build answers whose forest has a
 * chosen tree. folder feeds zip when a test builds an upload. answer relies on chooseTree, which
 * starts from the task's forest reached through the answer's TaskBusinessProcess. Changing which
 * variant chooseTree takes changes which answers the tests treat as equal.
 */
package torririo;

import torririo.core.entities.Answer;
import torririo.core.entities.TaskBusinessProcess;
import torririo.trees.AnswerType;
import torririo.trees.Forest;
import torririo.trees.disamb.Disambiguator;
import torririo.trees.xml.ForestExportFormat;
import torririo.trees.xml.TreeXMLExporter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.hibernate.SessionFactory;
import org.jboss.seam.log.Log;

import seamhost.SeamHost;

/**
 * Shared test data: the sample files in examples/, zips of them, fresh in-memory databases and
 * answers with a chosen tree.
 */
public class Fixtures {
    /**
     * Static counter that gives every database() call its own database name, so tests never share
     * tables.
     */
    private static int databases = 0;

    public static String example(String name) throws Exception {
        return new String(Files.readAllBytes(Paths.get("examples", name)), "UTF-8");
    }

    public static SessionFactory database() {
        // Pre-increment yields test1, test2 and so on; NON_KEYWORDS=USER lets H2 take USER as a
        // plain identifier.
        return SeamHost.buildSessionFactory("jdbc:h2:mem:test" + (++databases) + ";NON_KEYWORDS=USER");
    }

    /**
     * Entries by name, in the map's order.
     */
    public static byte[] zip(Map<String, String> entries) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(out)) {
            for (Map.Entry<String, String> e : entries.entrySet()) {
                zos.putNextEntry(new ZipEntry(e.getKey()));
                zos.write(e.getValue().getBytes("UTF-8"));
            }
        }
        return out.toByteArray();
    }

    /**
     * The files of an examples/ folder.
     */
    public static Map<String, String> folder(String name) throws Exception {
        Map<String, String> entries = new LinkedHashMap<>();
        File[] files = new File("examples", name).listFiles();
        // listFiles gives no fixed order, so sorting makes the zip entries and the resulting task
        // order repeatable; for a missing folder listFiles returns null and the sort throws
        // NullPointerException.
        Arrays.sort(files);
        for (File file : files) {
            entries.put(file.getName(), new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        }
        return entries;
    }

    /**
     * The forest with a whole tree chosen: the variant numbered first at the first choice, the
     * first variant at every later one.
     */
    public static String chooseTree(String forestXML, int first) throws Exception {
        Forest forest = new torririo.trees.xml.TreeXMLParser().parse(forestXML);
        Disambiguator d = new Disambiguator(forest);
        d.log = new Log("test");
        d.saturate();
        // choice starts at first and is reset to 0 after each pick; for example, first = 1 takes
        // the second variant at the first choice and then the first variant until isDone.
        for (int choice = first; !d.isDone(); choice = 0) {
            d.chooseVariant(d.getVariants().get(choice));
        }
        return new TreeXMLExporter().export(forest, ForestExportFormat.FULL);
    }

    /**
     * Sets the answer's type and acceptance, with a tree chosen as chooseTree does.
     */
    public static Answer answer(Answer answer, AnswerType type, boolean accepted, int first) throws Exception {
        answer.setType(type);
        answer.setAccepted(accepted);
        // The tree is chosen on the task's own forest, not on the answer's current forestXML, so
        // calling answer again on the same answer replaces its tree instead of refining it.
        answer.setForestXML(chooseTree(answer.getTaskBusinessProcess().getTask().getForestXML(), first));
        return answer;
    }
}
