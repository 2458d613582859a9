/*
 * Drives the portal's components end to end over a fresh in-memory database in each test:
 * uploading and updating packet zips, assigning packets, listing answers and collisions, counting
 * statistics and reading the legend. Every step opens a new SeamHost context on the same session
 * through request(), which flushes first so the new request sees changes made directly on
 * entities. Results are read from the values a component outjects and from the latest context's
 * faces messages. Entities changed by accept are also read back through current().
 */
package torririo.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static torririo.Fixtures.answer;
import static torririo.Fixtures.folder;

import torririo.Fixtures;
import torririo.core.beans.TaskAssigner;
import torririo.core.entities.Answer;
import torririo.core.entities.TaskBusinessProcess;
import torririo.core.entities.TaskBusinessProcessState;
import torririo.portal.admin.Upload;
import torririo.portal.answer.Legend;
import torririo.portal.stats.DateChoice;
import torririo.portal.stats.StatsDendrolog;
import torririo.portal.stats.StatsFactory;
import torririo.trees.AnswerType;
import torririo.utils.Pair;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import seamhost.SeamHost;

/**
 * The portal's components, created and injected by the host as each verb does, over an in-memory
 * database.
 */
public class PortalTest {
    private SessionFactory factory;
    private Session session;
    /**
     * Replaced by every request(); messages and outjected read only the latest context.
     */
    private SeamHost.Context ctx;

    @Before
    public void open() {
        factory = Fixtures.database();
        session = factory.openSession();
        // One transaction spans the whole test; request() and current() flush into it.
        session.beginTransaction();
    }

    @After
    public void close() {
        session.close();
        factory.close();
    }

    /**
     * A new request, with its own messages.
     */
    private SeamHost.Context request() {
        // Flushing first makes entities changed directly, as accept does, visible to the new
        // request's queries.
        session.flush();
        ctx = new SeamHost.Context(session);
        return ctx;
    }

    private List<String> messages() {
        return ctx.facesMessages.getMessages();
    }

    private Upload load(Map<String, String> entries, boolean upload) throws Exception {
        Upload component = request().component(Upload.class);
        // The zip is built in memory, with the entries in the map's order.
        component.setData(Fixtures.zip(entries));
        if (upload) {
            // upload adds new packets; update replaces stored sentences with versions of a newer
            // grammar, as the update tests check.
            component.upload();
        } else {
            component.update();
        }
        return component;
    }

    private boolean assign(String username) throws Exception {
        TaskAssigner assigner = request().component(TaskAssigner.class);
        // assignTo returns false when nothing is left to hand out, as the last assignment in
        // assignPrefersFinishedThenStartedThenFreshPackets shows.
        return assigner.assignTo(ctx.user(username));
    }

    private List<TaskBusinessProcess> current() {
        session.flush();
        // Ordering by packet id and then index keeps tasks.get(i) pointing at the same task across
        // calls.
        return session.createQuery("from TaskBusinessProcess tbp where tbp.current = TRUE order by tbp.packet.id, tbp.index").list();
    }

    private Object outjected(Object component, String name) throws Exception {
        return ctx.outjected(component).get(name);
    }

    /**
     * The list named list_id after the host's verb given by args.
     */
    private List<?> list(String list_id, String... args) throws Exception {
        // SeamHost.run performs the verb in args in a new request; for example, list("myAnswers",
        // "answers", "ala", "myAnswers", "1") reads the second page of myAnswers.
        return (List<?>) outjected(SeamHost.run(request(), args), list_id);
    }

    private void accept(TaskBusinessProcess tbp, Answer answer, AnswerType type, int first) throws Exception {
        // Besides setting type, acceptance and tree, the answer is confirmed, and the state is
        // then recomputed from it.
        answer(answer, type, true, first);
        answer.setConfirmed(true);
        tbp.updateState();
    }

    @Test
    public void uploadMakesTheTasksOfAPacket() throws Exception {
        load(folder("packet"), true);
        List<TaskBusinessProcess> tasks = current();
        // The packet folder names three forests, so there are three current tasks, indexed 0 to 2,
        // each with its sentence at that place in the packet's paragraph text.
        assertEquals(3, tasks.size());
        for (int i = 0; i < 3; i++) {
            assertEquals((Integer) i, tasks.get(i).getIndex());
            assertEquals(TaskBusinessProcessState.CLEAN, tasks.get(i).getState());
            assertEquals(tasks.get(i).getTask().getSentence(), tasks.get(i).getPacket().getParagraphText().get(i));
        }
        assertTrue(messages().contains("Dodano paczkę przyklad"));
    }

    @Test
    public void uploadReportsBadForestsAndUploadsTheRest() throws Exception {
        Map<String, String> entries = folder("packet");
        // The first forest file in name order; its sent_id is saved before its grammar_no
        // attribute is removed.
        String first = entries.keySet().stream().filter(n -> !n.equals("packet.xml")).findFirst().get();
        String sent_id = tbpOf(entries.get(first));
        entries.put(first, entries.get(first).replaceFirst(" grammar_no=\"\\d+\"", ""));
        String second = entries.keySet().stream().filter(n -> !n.equals("packet.xml") && !n.equals(first)).findFirst().get();
        // An unparsable forest.
        entries.put(second, "<forest>");
        // The reference to brak.xml is placed before the first forest reference and names a file
        // that is not in the zip.
        entries.put("packet.xml", entries.get("packet.xml").replaceFirst("<forest>", "<forest>brak.xml</forest><forest>"));
        load(entries, true);
        assertTrue(messages().contains("Nie znaleziono pliku brak.xml w archiwum"));
        assertTrue(messages().contains("Zdanie: " + sent_id + " nie posiada identyfikatora wersji gramatyki"));
        assertTrue(messages().contains("Nie udało się dodać zadania"));
        List<TaskBusinessProcess> tasks = current();
        // The missing file and the broken forest are reported, but the upload keeps going and two
        // tasks are kept.
        assertEquals(2, tasks.size());
        assertEquals(1, tasks.get(0).getTask().getGrammar_no());
        assertEquals((Integer) 1, tasks.get(1).getIndex());

        // Uploading the intact packet again reports the sentence already stored and adds one task,
        // bringing the count from two to three.
        load(folder("packet"), true);
        assertTrue(messages().contains("Zdanie " + sent_id + " jest już w systemie"));
        assertEquals(3, current().size());

        // Without packet.xml the upload throws instead of reporting through messages.
        entries.remove("packet.xml");
        try {
            load(entries, true);
            throw new AssertionError("a zip without packet.xml is refused");
        } catch (Exception expected) {
            assertEquals("Brak plików packet.xml", expected.getMessage());
        }
    }

    private static String tbpOf(String forestXML) {
        // (?s) lets .*? cross line breaks; without any sent_id attribute replaceFirst finds no
        // match and the whole string comes back unchanged.
        return forestXML.replaceFirst("(?s).*?sent_id=\"([^\"]*)\".*", "$1");
    }

    /**
     * ala's accepted FULL answer to the sentence of examples/update, with the tree that chooses
     * the variant numbered first at the first choice; then the update.
     */
    private TaskBusinessProcess[] updateAnswered(int first) throws Exception {
        load(folder("packet"), true);
        assign("ala");
        TaskBusinessProcess old = current().get(0);
        accept(old, old.getUser1Answer(), AnswerType.FULL, first);
        // Updating from examples/update replaces the first task with a current one for the same
        // sentence and index at grammar_no 2.
        load(folder("update"), false);
        TaskBusinessProcess next = current().get(0);
        assertFalse(old.isCurrent());
        assertEquals(old.getTask().getSent_id(), next.getTask().getSent_id());
        assertEquals(2, next.getTask().getGrammar_no());
        assertEquals(old.getIndex(), next.getIndex());
        assertTrue(messages().contains("Uaktualniono zdanie 0/przyklad"));
        return new TaskBusinessProcess[] {old, next};
    }

    @Test
    public void updateCarriesTheAnswersOver() throws Exception {
        TaskBusinessProcess[] versions = updateAnswered(0);
        // With first 0 the chosen tree carries over: the answer stays accepted, and its tree
        // matches one chosen afresh on the new forest, compared with all whitespace removed.
        Answer carried = versions[1].getUser1Answer();
        assertTrue(carried.isAccepted());
        assertEquals(TaskBusinessProcessState.DONE_CLEAN, versions[1].getState());
        // The packet's other two tasks keep their INPROGRESS_CLEAN state.
        assertEquals(2, current().stream().filter(t -> t.getState() == TaskBusinessProcessState.INPROGRESS_CLEAN).count());
        assertEquals(Fixtures.chooseTree(versions[1].getTask().getForestXML(), 0).replaceAll("\\s", ""), carried.getForestXML().replaceAll("\\s", ""));
        // No Komunikat MUZGu message appears when the tree carries over; the next test shows one
        // when it does not.
        assertTrue(messages().stream().noneMatch(m -> m.startsWith("Komunikat MUZGu")));
    }

    @Test
    public void updateKeepsATreeThatDoesNotCarryOverButUnaccepted() throws Exception {
        TaskBusinessProcess[] versions = updateAnswered(1);
        Answer kept = versions[1].getUser1Answer();
        // With first 1 the tree does not carry over: ala keeps the answer but loses acceptance,
        // and a message names both the sentence and ala.
        assertFalse(kept.isAccepted());
        assertEquals("ala", kept.getUser().getUsername());
        assertEquals(TaskBusinessProcessState.INPROGRESS_CLEAN, versions[1].getState());
        assertTrue(messages().stream().anyMatch(m -> m.startsWith("Komunikat MUZGu: Zdanie " + versions[1].getTask().getSent_id()) && m.contains("ala")));
    }

    @Test
    public void updateRefusesSameVersionsUnknownSentencesAndMissingGrammarNo() throws Exception {
        load(folder("packet"), true);
        Map<String, String> entries = folder("update");
        String forest = entries.values().iterator().next();
        String sent_id = tbpOf(forest);
        // An unknown sent_id and a missing grammar_no are each reported, while the valid forest in
        // the same zip still updates.
        entries.put("zmienione.xml", forest.replaceFirst("sent_id=\"[^\"]*\"", "sent_id=\"nowe\""));
        entries.put("bez-wersji.xml", forest.replaceFirst(" grammar_no=\"\\d+\"", ""));
        load(entries, false);
        assertTrue(messages().contains("Zdania nowe nie znaleziono w systemie"));
        assertTrue(messages().contains("Zdanie: " + sent_id + " nie posiada identyfikatora wersji gramatyki"));
        assertTrue(messages().contains("Uaktualnienie powiodło się"));
        // Repeating the same update meets an equal stored grammar version and is refused, leaving
        // three current tasks.
        load(folder("update"), false);
        assertTrue(messages().contains("Zdanie: " + sent_id + " jest w systemie w takiej samej lub nowszej wersji gramatyki"));
        assertEquals(3, current().size());
    }

    @Test
    public void assignHandsTheWholePacketToTheAnnotator() throws Exception {
        load(folder("packet"), true);
        // The single packet goes to ala whole; each answer starts out holding the task's own
        // forest.
        assertTrue(assign("ala"));
        for (TaskBusinessProcess tbp : current()) {
            assertEquals(TaskBusinessProcessState.INPROGRESS_CLEAN, tbp.getState());
            assertEquals("ala", tbp.getUser1Answer().getUser().getUsername());
            assertEquals(tbp.getTask().getForestXML(), tbp.getUser1Answer().getForestXML());
        }
        assertTrue(messages().contains("Przypisano zadanie #1 z paczki 'przyklad'"));
    }

    @Test
    public void assignPrefersFinishedThenStartedThenFreshPackets() throws Exception {
        Map<String, String> entries = folder("packet");
        String[] forests = entries.keySet().stream().filter(n -> !n.equals("packet.xml")).toArray(String[]::new);
        entries.remove("packet.xml");
        entries.put("a.packet.xml", "<packet name=\"A\"><forest>" + forests[0] + "</forest></packet>");
        entries.put("b.packet.xml", "<packet name=\"B\"><forest>" + forests[1] + "</forest></packet>");
        // Two packets, A and B, with one task each; after urbanizacja is set to 1 and 2, ala's
        // first assignment lands on A's task.
        load(entries, true);
        List<TaskBusinessProcess> tasks = current();
        tasks.get(0).getPacket().setUrbanizacja(1);
        tasks.get(1).getPacket().setUrbanizacja(2);
        assertTrue(assign("ala"));
        accept(tasks.get(0), tasks.get(0).getUser1Answer(), AnswerType.FULL, 0);
        assertEquals(TaskBusinessProcessState.DONE_CLEAN, tasks.get(0).getState());
        // ala is not given her own packet again, but a fresh one
        assertTrue(assign("ala"));
        assertEquals("ala", tasks.get(1).getUser1Answer().getUser().getUsername());
        // a finished packet goes before one in progress
        assertTrue(assign("ola"));
        assertEquals("ola", tasks.get(0).getUser2Answer().getUser().getUsername());
        // ewa gets B's second slot, the last one open, which makes B INPROGRESS; a further
        // assignment finds nothing, returns false and reports it.
        assertTrue(assign("ewa"));
        assertEquals("ewa", tasks.get(1).getUser2Answer().getUser().getUsername());
        assertEquals(TaskBusinessProcessState.INPROGRESS, tasks.get(1).getState());
        assertFalse(assign("ewa"));
        assertTrue(messages().contains("Brak zadania do przypisania"));
    }

    @Test
    public void answerListsShowTheAnnotatorsAnswers() throws Exception {
        load(folder("packet"), true);
        assign("ala");
        TaskBusinessProcess tbp = current().get(0);
        accept(tbp, tbp.getUser1Answer(), AnswerType.FULL, 0);
        // All three of ala's answers are listed and two are still in progress; none awaits
        // confirmation because accept confirms; ola has no answers.
        assertEquals(3, list("myAnswers", "answers", "ala").size());
        assertEquals(2, list("answersInProgress", "answers", "ala").size());
        assertEquals(0, list("answersToConfirm", "answers", "ala").size());
        assertEquals(0, list("myAnswers", "answers", "ola").size());
    }

    @Test
    public void listsAreShownTenAPage() throws Exception {
        Map<String, String> entries = new LinkedHashMap<>();
        // A forest containing nodes is copied under sent_ids s0 to s11, giving one packet of
        // twelve tasks.
        String forest = folder("packet").values().stream().filter(f -> f.contains("<node")).findFirst().get();
        StringBuilder packet = new StringBuilder("<packet name=\"duza\">");
        for (int i = 0; i < 12; i++) {
            entries.put("f" + i + ".xml", forest.replaceFirst("sent_id=\"[^\"]*\"", "sent_id=\"s" + i + "\""));
            packet.append("<forest>f" + i + ".xml</forest>");
        }
        entries.put("packet.xml", packet + "</packet>");
        load(entries, true);
        assign("ala");
        // Lists show ten items a page: page 0 holds 10 of the 12 answers and page 1 the remaining
        // 2.
        assertEquals(10, list("myAnswers", "answers", "ala").size());
        assertEquals(2, list("myAnswers", "answers", "ala", "myAnswers", "1").size());
        assertEquals(10, list("answersInProgress", "answers", "ala", "answersInProgress", "0").size());
    }

    /**
     * Three tasks of ala and ola: a collision, an agreement and a collision solved by szef.
     */
    private List<TaskBusinessProcess> collisions() throws Exception {
        load(folder("packet"), true);
        assign("ala");
        assign("ola");
        List<TaskBusinessProcess> tasks = current();
        for (int i = 0; i < 3; i++) {
            TaskBusinessProcess tbp = tasks.get(i);
            accept(tbp, tbp.getUser1Answer(), AnswerType.FULL, 0);
            // ola answers FULL only on task 1, which then agrees with ala's FULL tree; tasks 0 and
            // 2 collide on NO_TREE.
            accept(tbp, tbp.getUser2Answer(), i == 1 ? AnswerType.FULL : AnswerType.NO_TREE, 0);
        }
        TaskBusinessProcess solved = tasks.get(2);
        solved.setSuperAnswer(new Answer(request().user("szef"), solved));
        // szef's answer is persisted here because it is made outside any component; accepting it
        // as NO_TREE solves task 2's collision.
        session.persist(solved.getSuperAnswer());
        accept(solved, solved.getSuperAnswer(), AnswerType.NO_TREE, 0);
        return tasks;
    }

    @Test
    public void collisionListsSortTheTasks() throws Exception {
        List<TaskBusinessProcess> tasks = collisions();
        // Each list holds one task: the open collision, the agreement, and the solved collision on
        // page 0, with page 1 empty.
        assertEquals(List.of(tasks.get(0)), list("collisions", "collisions"));
        assertEquals(List.of(tasks.get(1)), list("agreements", "collisions"));
        assertEquals(List.of(tasks.get(2)), list("solvedCollisions", "collisions", "solvedCollisions", "0"));
        assertEquals(List.of(), list("solvedCollisions", "collisions", "solvedCollisions", "1"));
    }

    @Test
    public void globalStatsCountTheDoneTasks() throws Exception {
        collisions();
        StatsFactory stats = request().component(StatsFactory.class);
        ctx.runFactories(stats);
        // Two of the three tasks are done, the agreement and the solved collision, while the open
        // collision is not.
        assertEquals("2/3", outjected(stats, "globalStats").toString());
        assertEquals(2, ((List<?>) outjected(stats, "statsMenuItems")).size());
    }

    @Test
    public void statsCountTheAnnotatorsAnswers() throws Exception {
        List<TaskBusinessProcess> tasks = collisions();
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 100);
        // Setting milliseconds to 100 rather than 0 keeps the date strictly after the local
        // midnight.
        tasks.get(0).getUser2Answer().setDate(midnight.getTime());  // just after midnight: counts today
        request().user("ola");
        // The stats component is created in the request where ola was looked up.
        StatsDendrolog stats = ctx.component(StatsDendrolog.class);
        ctx.runFactories(stats);
        Map<String, Object> out = ctx.outjected(stats);
        // ola's three answers are all done: one FULL on task 1, two NO_TREE counted as special,
        // and one still in an open collision.
        assertEquals(3L, out.get("myAllAnsNum"));
        assertEquals(3L, out.get("myAllDoneAnsNum"));
        assertEquals(1L, out.get("myFullNum"));
        assertEquals(2L, out.get("mySpecialNum"));
        assertEquals(1L, out.get("myCollisionsNum"));
        assertEquals("3/3", out.get("userStats").toString());
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        List<?> done = (List<?>) out.get("monthDoneList");
        // One entry per day of the month up to today; index today - 1 is today, which holds all
        // three answers.
        assertEquals(today, done.size());
        assertEquals(3L, done.get(today - 1));
        assertEquals(today, ((List<?>) out.get("monthDoneNums")).size());
        assertEquals(2, ((List<?>) out.get("statsDendrologMenuItems")).size());

        // February 2024 falls in a leap year, so there are 29 daily entries, and the last is 0
        // since no answers are dated then.
        stats.getDateChoice().setCurrentMonth(DateChoice.Months.Luty);
        stats.getDateChoice().setCurrentYear(2024);
        stats.selectDate();
        out = ctx.outjected(stats);
        assertEquals(29, ((List<?>) out.get("monthDoneList")).size());
        assertEquals(29, ((List<?>) out.get("monthDoneNums")).size());
        assertEquals(0L, ((List<?>) out.get("monthDoneList")).get(28));
    }

    @Test
    public void legendGivesEveryChoiceTypeItsColour() throws Exception {
        Legend legend = request().component(Legend.class);
        ctx.runFactories(legend);
        List<?> choiceTypes = (List<?>) outjected(legend, "choiceTypes");
        assertEquals(7, choiceTypes.size());
        // Pair.equals lets the expected pair be compared by value with the outjected one.
        assertEquals(new Pair<>("Węzeł do rozstrzygnięcia", "lavender"), choiceTypes.get(0));
    }
}
