/*
 * JPA entity for one annotator's answer, mapped through its getters; the forest is kept as an XML
 * string and parsed only on demand by parseForest. isEquivalentTo compares two answers by type
 * and, for FULL answers, by parsing both forests and walking their chosen trees in step with
 * sameChoices. The named queries all take a :user parameter and match only answers whose process
 * is flagged current. Every other member is a plain property.
 */
package torririo.core.entities;

import torririo.trees.AnswerType;
import torririo.trees.Forest;
import torririo.trees.Node;
import torririo.trees.NodeChildren;
import torririo.trees.NonterminalNode;
import torririo.trees.xml.TreeXMLParser;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * One annotator's answer to one task. The forest is the task's forest XML with this annotator's
 * choices, in TreeXMLExporter's format. The queries look at current tasks only.
 */
@Entity
@NamedQueries( {
        // NumAnswersInterval counts a half-open range: an answer dated exactly at startDate
        // counts, one dated exactly at finishDate does not. mySpecialNum counts accepted answers
        // of every type other than FULL.
        @NamedQuery(name="myAnswers", query="from Answer a where a.user = :user and a.taskBusinessProcess.current = TRUE order by a.id")
        ,@NamedQuery(name="myAnswersInProgress", query="from Answer a where a.user = :user and a.taskBusinessProcess.current = TRUE and a.accepted = FALSE order by a.id")
        ,@NamedQuery(name="myAnswersToConfirm", query="from Answer a where a.user = :user and a.taskBusinessProcess.current = TRUE and a.accepted = TRUE and a.confirmed = FALSE and a.taskBusinessProcess.state = torririo.core.entities.TaskBusinessProcessState.COLLISION order by a.id")
        ,@NamedQuery(name="myAllAnsNum", query="select count(a) from Answer a where a.user = :user and a.taskBusinessProcess.current = TRUE")
        ,@NamedQuery(name="myAllDoneAnsNum", query="select count(a) from Answer a where a.user = :user and a.taskBusinessProcess.current = TRUE and a.accepted = TRUE")
        ,@NamedQuery(name="myFullNum", query="select count(a) from Answer a where a.user = :user and a.taskBusinessProcess.current = TRUE and a.accepted = TRUE and a.type = torririo.trees.AnswerType.FULL")
        ,@NamedQuery(name="mySpecialNum", query="select count(a) from Answer a where a.user = :user and a.taskBusinessProcess.current = TRUE and a.accepted = TRUE and a.type != torririo.trees.AnswerType.FULL")
        ,@NamedQuery(name="myCollisionsNum", query="select count(a) from Answer a where a.user = :user and a.taskBusinessProcess.current = TRUE and (a.taskBusinessProcess.state = torririo.core.entities.TaskBusinessProcessState.COLLISION or a.taskBusinessProcess.state = torririo.core.entities.TaskBusinessProcessState.INACCEPTANCE)")
        ,@NamedQuery(name="NumAnswersInterval", query="select count(a) from Answer a where a.user = :user and a.taskBusinessProcess.current = TRUE and a.accepted = TRUE and a.date >= :startDate and a.date < :finishDate")
})
public class Answer implements Serializable {

    private static final long serialVersionUID = 1L;

    // The mapping annotations sit on the getters, so JPA reads and writes these fields through the
    // properties, not directly.
    private Long id;
    private User user;
    private TaskBusinessProcess taskBusinessProcess;
    private AnswerType type;
    private String comment;
    // Both flags start false for either constructor; only setAccepted and setConfirmed change
    // them.
    private boolean accepted = false;
    private boolean confirmed = false;
    private Date date;
    private String forestXML;

    // The no-argument constructor is the one JPA uses when loading a row.
    public Answer() {
    }

    /**
     * A new answer starts from the task's forest, dated now and not accepted.
     */
    public Answer(User user, TaskBusinessProcess taskBusinessProcess) {
        this.user = user;
        this.taskBusinessProcess = taskBusinessProcess;
        // The answer holds the forest string the task had when the answer was created; setting a
        // different forest on the task later does not change it. A process without a task makes
        // this line throw.
        this.forestXML = taskBusinessProcess.getTask().getForestXML();
        this.date = new Date();
    }

    /**
     * The same type and, for FULL, the same chosen tree: the same chosen child list at every
     * chosen node.
     */
    public boolean isEquivalentTo(Answer other) {
        // Types are enum constants, so == compares them; two answers with a null type pass here
        // and then count as equivalent, because null is not FULL.
        if (other == null || type != other.type) {
            return false;
        }
        if (type != AnswerType.FULL) {
            return true;
        }
        // Both forests are parsed anew on every call; a forest that fails to parse surfaces as the
        // RuntimeException from parseForest.
        return sameChoices(parseForest().getRoot(), other.parseForest().getRoot());
    }

    private static boolean sameChoices(Node node, Node other) {
        // As soon as either side is not a NonterminalNode, plain node equivalence decides.
        if (!(node instanceof NonterminalNode) || !(other instanceof NonterminalNode)) {
            return node.isEquivalentTo(other);
        }
        NodeChildren chosen = ((NonterminalNode) node).getChosenChildren();
        NodeChildren otherChosen = ((NonterminalNode) other).getChosenChildren();
        // Where either side has no chosen list, both must lack one and the nodes themselves must
        // be equivalent.
        if (chosen == null || otherChosen == null) {
            return chosen == otherChosen && node.isEquivalentTo(other);
        }
        if (!chosen.isEquivalentTo(otherChosen)) {
            return false;
        }
        // Both lists are indexed by the same position, so equivalent child lists are taken to be
        // the same length; the walk stops at the first child that differs.
        for (int i = 0; i < chosen.getChildren().size(); i++) {
            if (!sameChoices(chosen.getChildren().get(i), otherChosen.getChildren().get(i))) {
                return false;
            }
        }
        return true;
    }

    public Forest parseForest() {
        try {
            // A new parser per call; nothing is cached, so callers that need the forest twice
            // should keep the result.
            return new TreeXMLParser().parse(forestXML);
        } catch (Exception ex) {
            // The checked parse failure is wrapped with the answer id, which is still null for an
            // answer that has not been persisted.
            throw new RuntimeException("Answer " + id + ": the forest does not parse", ex);
        }
    }

    @Id
    @GeneratedValue
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @ManyToOne
    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @ManyToOne
    public TaskBusinessProcess getTaskBusinessProcess() {
        return taskBusinessProcess;
    }

    public void setTaskBusinessProcess(TaskBusinessProcess taskBusinessProcess) {
        this.taskBusinessProcess = taskBusinessProcess;
    }

    public AnswerType getType() {
        return type;
    }

    public void setType(AnswerType type) {
        this.type = type;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    // TIMESTAMP keeps the time of day as well as the date.
    @Temporal(TemporalType.TIMESTAMP)
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    // Mapped as a large object so that long forest XML is not cut to an ordinary column length.
    @Lob
    public String getForestXML() {
        return forestXML;
    }

    public void setForestXML(String forestXML) {
        this.forestXML = forestXML;
    }
}
