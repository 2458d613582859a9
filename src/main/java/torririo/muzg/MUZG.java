/*
 * Seam component that builds a process's new answers from the previous process's answers, slot by
 * slot. For each answer, carry copies its fields onto a new Answer, which starts from the new
 * task's forest. moveChoices and moveChildren then recurse together through the old chosen tree,
 * setting the equivalent choices on the new forest. Each new answer is exported back to XML and
 * persisted through the injected session, and adapt sets all three slots before asking the process
 * to update its state.
 */
package torririo.muzg;

import torririo.core.entities.Answer;
import torririo.core.entities.TaskBusinessProcess;
import torririo.trees.Forest;
import torririo.trees.Node;
import torririo.trees.NodeChildren;
import torririo.trees.NonterminalNode;
import torririo.trees.xml.ForestExportFormat;
import torririo.trees.xml.TreeXMLExporter;

import java.io.Serializable;

import org.hibernate.Session;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;

/**
 * Carries the answers over when a sentence gets a newer forest: each answer of the previous
 * version goes to the same slot of the new one, its choices moved onto the new forest by
 * equivalence.
 */
@Name("muzg")
public class MUZG implements Serializable {
    /**
     * Injected by Seam before a call; carry persists each new answer through it.
     */
    @In
    Session session;

    /**
     * Returns "" when every answer was carried over whole. An answer whose tree cannot be carried
     * over is kept, but no longer accepted, and the returned text names its sentence and user.
     */
    public String adapt(TaskBusinessProcess previous, TaskBusinessProcess next) {
        StringBuilder msg = new StringBuilder();
        // The slots are carried independently, in the order first, second, super, and their
        // messages pile up in that order.
        next.setUser1Answer(carry(previous.getUser1Answer(), next, msg));
        next.setUser2Answer(carry(previous.getUser2Answer(), next, msg));
        next.setSuperAnswer(carry(previous.getSuperAnswer(), next, msg));
        // Called only after all three slots hold their carried answers.
        next.updateState();
        return msg.toString();
    }

    private Answer carry(Answer old, TaskBusinessProcess next, StringBuilder msg) {
        if (old == null) {
            return null;
        }
        // The constructor takes the new task's forest and the current time; the old date then
        // overwrites that time, so the answer keeps its original date.
        Answer answer = new Answer(old.getUser(), next);
        answer.setType(old.getType());
        answer.setComment(old.getComment());
        answer.setAccepted(old.isAccepted());
        answer.setConfirmed(old.isConfirmed());
        answer.setDate(old.getDate());

        // A forest that fails to parse throws out of adapt, after any earlier slot's answer has
        // already been persisted.
        Forest oldForest = old.parseForest();
        Forest newForest = answer.parseForest();
        // The answer data is copied before the move, so it is kept even when the choices cannot be
        // carried over.
        newForest.setAnswerData(oldForest.getAnswerData());
        if (!moveChoices(oldForest.getRoot(), newForest.getRoot())) {
            answer.setAccepted(false);
            msg.append("Zdanie " + next.getTask().getSent_id() + ": drzewa użytkownika " + old.getUser()
                    + " nie udało się przenieść do nowej wersji gramatyki, odpowiedź wymaga ponownego rozstrzygnięcia. ");
        }
        // The forest is exported even after a failed move; choices already set in subtrees that
        // carried over stay in it.
        answer.setForestXML(new TreeXMLExporter().export(newForest, ForestExportFormat.FULL));
        session.persist(answer);
        return answer;
    }

    /**
     * Chooses in newNode the child list equivalent to the one chosen in the equivalent oldNode,
     * and so on down the chosen tree. Where several lists are equivalent, the first whose whole
     * subtree carries over is taken. Returns false if the tree cannot be carried over whole.
     */
    private boolean moveChoices(Node oldNode, Node newNode) {
        // Equivalence of the two nodes gates everything; a mismatch here fails the whole branch.
        if (!oldNode.isEquivalentTo(newNode)) {
            return false;
        }
        // Terminals and nodes with nothing chosen carry over as they are.
        if (!(oldNode instanceof NonterminalNode) || ((NonterminalNode) oldNode).getChosenChildren() == null) {
            return true;
        }
        NodeChildren oldChosen = ((NonterminalNode) oldNode).getChosenChildren();
        NonterminalNode newParent = (NonterminalNode) newNode;
        // Candidates are tried in the new node's order and the search backtracks: a candidate
        // whose subtree fails is skipped, and the next equivalent one is tried.
        for (NodeChildren candidate : newParent.getChildren()) {
            if (candidate.isEquivalentTo(oldChosen) && moveChildren(oldChosen, candidate)) {
                newParent.setChosenChildren(candidate);
                return true;
            }
        }
        return false;
    }

    /**
     * The candidate is indexed by the old list's positions, so equivalent lists are taken to have
     * the same length.
     */
    private boolean moveChildren(NodeChildren oldChosen, NodeChildren candidate) {
        for (int i = 0; i < oldChosen.getChildren().size(); i++) {
            if (!moveChoices(oldChosen.getChildren().get(i), candidate.getChildren().get(i))) {
                return false;
            }
        }
        return true;
    }
}
