/*
 * Tests how TaskBusinessProcess derives its state, its super-answer label and answer equivalence,
 * and what its named queries count. setUp builds one current task from examples/forest.xml.
 * Different trees come from Fixtures.answer with first set to 0 or 1. Only the query test uses a
 * database: it persists users, a packet, tasks and answers, then flushes before querying.
 */
package torririo.core.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static torririo.Fixtures.answer;

import torririo.Fixtures;
import torririo.trees.AnswerType;

import java.util.Arrays;
import java.util.Date;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.Before;
import org.junit.Test;

public class TaskBusinessProcessTest {
    /**
     * Plain users referenced by the answers; only the query test persists any, ala and ola.
     */
    private final User ala = new User("ala"), ola = new User("ola"), szef = new User("szef");
    private TaskBusinessProcess tbp;

    @Before
    public void setUp() throws Exception {
        Task task = new Task();
        task.setSent_id("s1");
        task.setForestXML(Fixtures.example("forest.xml"));
        tbp = new TaskBusinessProcess(new Packet(), task);
        // Marked current like the query test's current tasks; old there is the one left not
        // current.
        tbp.setCurrent(true);
    }

    private TaskBusinessProcessState state() {
        // Recomputes before reading, so each assertion sees the state that follows the changes
        // just made.
        tbp.updateState();
        return tbp.getState();
    }

    @Test
    public void updateStateGoesThroughEveryState() throws Exception {
        // With no answers the state is CLEAN; every later step changes one answer and checks the
        // result.
        assertEquals(TaskBusinessProcessState.CLEAN, state());
        tbp.setUser1Answer(answer(new Answer(ala, tbp), AnswerType.FULL, false, 0));
        assertEquals(TaskBusinessProcessState.INPROGRESS_CLEAN, state());
        tbp.getUser1Answer().setAccepted(true);
        assertEquals(TaskBusinessProcessState.DONE_CLEAN, state());
        tbp.setUser2Answer(answer(new Answer(ola, tbp), AnswerType.FULL, false, 0));
        assertEquals(TaskBusinessProcessState.INPROGRESS, state());
        tbp.getUser2Answer().setAccepted(true);
        // Two accepted FULL answers both chosen with first 0 agree, giving AUTOACCEPTED.
        assertEquals(TaskBusinessProcessState.AUTOACCEPTED, state());
        // Re-choosing user2's tree with first 1 makes the two accepted answers differ, giving
        // COLLISION.
        answer(tbp.getUser2Answer(), AnswerType.FULL, true, 1);
        assertEquals(TaskBusinessProcessState.COLLISION, state());
        tbp.setSuperAnswer(answer(new Answer(szef, tbp), AnswerType.FULL, false, 1));
        assertEquals(TaskBusinessProcessState.INACCEPTANCE, state());
        tbp.getSuperAnswer().setAccepted(true);
        assertEquals(TaskBusinessProcessState.COLLISION_SOLVED, state());
        // With only user2's answer left, the combination fits no state and gives ILLEGALSTATE.
        tbp.setUser1Answer(null);
        tbp.setSuperAnswer(null);
        assertEquals(TaskBusinessProcessState.ILLEGALSTATE, state());
    }

    @Test
    public void superAnswerTypeAndAgreement() throws Exception {
        tbp.setUser1Answer(answer(new Answer(ala, tbp), AnswerType.FULL, true, 0));
        tbp.setUser2Answer(answer(new Answer(ola, tbp), AnswerType.FULL, true, 1));
        assertFalse(tbp.inAgreement());
        // The label stays BRAK until a super answer exists and is accepted.
        assertEquals("BRAK", tbp.getSuperAnswerType());
        tbp.setSuperAnswer(answer(new Answer(szef, tbp), AnswerType.FULL, false, 1));
        assertEquals("BRAK", tbp.getSuperAnswerType());
        tbp.getSuperAnswer().setAccepted(true);
        // The super tree was chosen with first 1, like user2's, so the label names the second
        // annotator; re-choosing with 0 matches user1 instead.
        assertEquals("ODP. 2. DENDROLOGA", tbp.getSuperAnswerType());
        answer(tbp.getSuperAnswer(), AnswerType.FULL, true, 0);
        assertEquals("ODP. 1. DENDROLOGA", tbp.getSuperAnswerType());
        // A NO_TREE super answer matches neither FULL answer, so it counts as the super user's
        // own.
        answer(tbp.getSuperAnswer(), AnswerType.NO_TREE, true, 0);
        assertEquals("WŁASNA ODPOWIEDŹ", tbp.getSuperAnswerType());
        answer(tbp.getUser2Answer(), AnswerType.FULL, true, 0);
        assertTrue(tbp.inAgreement());
        // Agreement between the two users alone does not change the label; the super answer must
        // match them as well, as the next step shows.
        assertEquals("WŁASNA ODPOWIEDŹ", tbp.getSuperAnswerType());
        answer(tbp.getSuperAnswer(), AnswerType.FULL, true, 0);
        assertEquals("ZGODNOŚĆ", tbp.getSuperAnswerType());
        tbp.setUser2Answer(null);
        // The AssertionError thrown when inAgreement does not fail is an Error, not a
        // RuntimeException, so the empty catch cannot swallow it.
        try {
            tbp.inAgreement();
            throw new AssertionError("inAgreement needs both answers");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void answersAreEquivalentByTypeAndForFullByTree() throws Exception {
        // Two NO_TREE answers with different trees are equivalent; FULL answers also need equal
        // trees, and a FULL answer does not match a NO_TREE one.
        Answer a = answer(new Answer(ala, tbp), AnswerType.NO_TREE, true, 0);
        Answer b = answer(new Answer(ola, tbp), AnswerType.NO_TREE, true, 1);
        assertTrue(a.isEquivalentTo(b));
        answer(a, AnswerType.FULL, true, 1);
        assertFalse(a.isEquivalentTo(b));
        answer(b, AnswerType.FULL, true, 1);
        assertTrue(a.isEquivalentTo(b));
        answer(b, AnswerType.FULL, true, 0);
        assertFalse(a.isEquivalentTo(b));
    }

    @Test
    public void namedQueriesCountTheUsersAnswersOnCurrentTasks() throws Exception {
        SessionFactory factory = Fixtures.database();
        try (Session session = factory.openSession()) {
            session.beginTransaction();
            for (User u : new User[] {ala, ola}) {
                session.persist(u);
            }
            session.persist(tbp.getPacket());
            // Start of the current UTC day: integer division by the milliseconds in a day drops
            // the time, so for example 129600000 (1.5 days) becomes 86400000.
            long today = new Date().getTime() / 86400000L * 86400000L;
            // a collision: ala's FULL answer against ola's other tree
            TaskBusinessProcess collision = task(session, "s1", true);
            collision.setUser1Answer(answer(new Answer(ala, collision), AnswerType.FULL, true, 0));
            // The collision answer sits exactly at the day's start and the special one one
            // millisecond before the next day, framing the interval checks below.
            collision.getUser1Answer().setDate(new Date(today));
            collision.setUser2Answer(answer(new Answer(ola, collision), AnswerType.FULL, true, 1));
            // in progress, an older agreed version no longer current, and an agreed special answer
            TaskBusinessProcess inProgress = task(session, "s2", true);
            inProgress.setUser1Answer(new Answer(ala, inProgress));
            // old is not current, so its answers drop out of the queries on current tasks.
            TaskBusinessProcess old = task(session, "s3", false);
            old.setUser1Answer(answer(new Answer(ala, old), AnswerType.FULL, true, 0));
            old.setUser2Answer(answer(new Answer(ola, old), AnswerType.FULL, true, 0));
            TaskBusinessProcess special = task(session, "s4", true);
            special.setUser1Answer(answer(new Answer(ala, special), AnswerType.MORPH, true, 0));
            special.getUser1Answer().setDate(new Date(today + 86400000L - 1));
            special.setUser2Answer(answer(new Answer(ola, special), AnswerType.MORPH, true, 0));
            // Tasks were persisted in task(); their answers follow, skipping inProgress's empty
            // second slot, and updateState stores a state that matches the answers.
            for (TaskBusinessProcess t : new TaskBusinessProcess[] {collision, inProgress, old, special}) {
                for (Answer a : new Answer[] {t.getUser1Answer(), t.getUser2Answer()}) {
                    if (a != null) {
                        session.persist(a);
                    }
                }
                t.updateState();
            }
            // Flushing writes the pending inserts so the named queries can see them.
            session.flush();
            // ala answers on three current tasks (collision, inProgress and special); old is
            // excluded.
            assertEquals(3, session.getNamedQuery("myAnswers").setParameter("user", ala).list().size());
            assertEquals(inProgress.getUser1Answer(), session.getNamedQuery("myAnswersInProgress").setParameter("user", ala).uniqueResult());
            assertEquals(collision.getUser1Answer(), session.getNamedQuery("myAnswersToConfirm").setParameter("user", ala).uniqueResult());
            // Of ala's three current answers two are done, one is FULL, one is the MORPH special
            // answer and one is in collision.
            assertEquals(3L, count(session, "myAllAnsNum"));
            assertEquals(2L, count(session, "myAllDoneAnsNum"));
            assertEquals(1L, count(session, "myFullNum"));
            assertEquals(1L, count(session, "mySpecialNum"));
            assertEquals(1L, count(session, "myCollisionsNum"));
            // The first call counts both dated answers; starting 1 ms later drops the collision
            // answer at exactly today; ending at today counts nothing, not even that answer.
            assertEquals(2L, interval(session, today, today + 86400000L));
            assertEquals(1L, interval(session, today + 1, today + 86400000L));
            assertEquals(0L, interval(session, today - 86400000L, today));
            // both agreements are accepted, but only the current one counts
            assertEquals(Arrays.asList(special), session.getNamedQuery("accepted").list());
            assertEquals(2, session.getNamedQuery("myInProgress1").setParameter("user", ala).list().size());
            assertEquals(2, session.getNamedQuery("myInProgress2").setParameter("user", ola).list().size());
        }
        // The session was already closed by try-with-resources, so the factory closes last.
        factory.close();
    }

    private TaskBusinessProcess task(Session session, String sent_id, boolean current) {
        Task task = new Task();
        task.setSent_id(sent_id);
        // Every extra task reuses setUp's forest and packet, so Fixtures.answer picks trees on
        // them the same way.
        task.setForestXML(tbp.getTask().getForestXML());
        TaskBusinessProcess t = new TaskBusinessProcess(tbp.getPacket(), task);
        t.setCurrent(current);
        session.persist(t);
        return t;
    }

    private long count(Session session, String query) {
        // The count queries return a Long, which is unboxed here.
        return (Long) session.getNamedQuery(query).setParameter("user", ala).uniqueResult();
    }

    private long interval(Session session, long start, long finish) {
        // setTimestamp binds each bound with its time of day, so one-millisecond offsets like
        // today + 1 matter.
        return (Long) session.getNamedQuery("NumAnswersInterval").setParameter("user", ala)
                .setTimestamp("startDate", new Date(start)).setTimestamp("finishDate", new Date(finish)).uniqueResult();
    }
}
