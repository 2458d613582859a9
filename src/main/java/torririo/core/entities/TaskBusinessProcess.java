/*
 * Persistent record of one sentence task inside a packet, holding up to three answers (two users
 * and a supervisor) and a state derived from them. Mapping is on the getters, and the table
 * forbids two rows with the same sent_id and grammar_no. A newer grammar version is stored as a
 * new row with current set, so the named queries filter on current to see only the latest version.
 * The state does not follow the answers by itself: callers set answers, then call updateState,
 * which asks each legal state whether it matches.
 */
package torririo.core.entities;

import java.io.Serializable;
import java.util.EnumSet;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

@Entity
@Table(name="TBP",uniqueConstraints={@UniqueConstraint(columnNames={"sent_id","grammar_no"})})
@NamedQueries( {
        // asUser1, asUser2 and asSuper find current tasks by who holds each slot; collisions lists
        // current COLLISION tasks where both users confirmed, plus any in INACCEPTANCE.
        @NamedQuery(name="asUser1", query="from TaskBusinessProcess tbp where tbp.current = TRUE and tbp.user1Answer.user=:user")
        ,@NamedQuery(name="asUser2", query="from TaskBusinessProcess tbp where tbp.current = TRUE and tbp.user2Answer.user=:user")
        ,@NamedQuery(name="asSuper", query="from TaskBusinessProcess tbp where tbp.current = TRUE and tbp.superAnswer.user=:user")
        ,@NamedQuery(name="collisions", query="from TaskBusinessProcess tbp where tbp.current = TRUE and ((tbp.state = torririo.core.entities.TaskBusinessProcessState.COLLISION and tbp.user1Answer.confirmed = TRUE and tbp.user2Answer.confirmed = TRUE) or tbp.state = torririo.core.entities.TaskBusinessProcessState.INACCEPTANCE)")
        ,@NamedQuery(name="solvedCollisions", query="from TaskBusinessProcess tbp where tbp.current = TRUE and tbp.state = torririo.core.entities.TaskBusinessProcessState.COLLISION_SOLVED")
        ,@NamedQuery(name="agreements", query="from TaskBusinessProcess tbp where tbp.current = TRUE and tbp.state = torririo.core.entities.TaskBusinessProcessState.AUTOACCEPTED ")
        ,@NamedQuery(name="accepted", query="from TaskBusinessProcess tbp where tbp.current = TRUE and (tbp.state = torririo.core.entities.TaskBusinessProcessState.COLLISION_SOLVED or tbp.state = torririo.core.entities.TaskBusinessProcessState.AUTOACCEPTED)  ")
        ,@NamedQuery(name="myTBPs", query="select a.taskBusinessProcess from Answer a where a.user=:user and a.taskBusinessProcess.current = TRUE")
        ,@NamedQuery(name="myInProgress1", query="from TaskBusinessProcess tbp where tbp.current = TRUE and (tbp.user1Answer.user=:user and tbp.user1Answer.accepted=true) ")
        ,@NamedQuery(name="myInProgress2", query="from TaskBusinessProcess tbp where tbp.current = TRUE and (tbp.user2Answer.user=:user and tbp.user2Answer.accepted=true) ")

        ,@NamedQuery(name="myRecent", query="select tbp from TaskBusinessProcess tbp where tbp.current = TRUE and (tbp.user1Answer != null and (tbp.user1Answer.user=:user and tbp.user1Answer.accepted=true)) and tbp.superAnswer = null "
                                        + "union select tbp from TaskBusinessProcess tbp where (tbp.user2Answer != null and (tbp.user2Answer.user=:user and tbp.user2Answer.accepted = true)) and   tbp.superAnswer = null "
                                        + "union select tbp from TaskBusinessProcess tbp where (tbp.user1Answer != null and (tbp.user1Answer.user=:user and tbp.user1Answer.accepted = true)) and   tbp.superAnswer.user = null "
                                        + "union select tbp from TaskBusinessProcess tbp where (tbp.user2Answer != null and (tbp.user2Answer.user=:user and tbp.user2Answer.accepted = true)) and   tbp.superAnswer.user = null")
        ,@NamedQuery(name="superCollisionsNum", query="select count(tbp) from TaskBusinessProcess tbp where (tbp.state = torririo.core.entities.TaskBusinessProcessState.COLLISION or tbp.state = torririo.core.entities.TaskBusinessProcessState.INACCEPTANCE) and tbp.user1Answer.confirmed = TRUE and tbp.user2Answer.confirmed = TRUE")
        ,@NamedQuery(name="superSolvedCollisionsNum", query="select count(tbp) from TaskBusinessProcess tbp where tbp.superAnswer.accepted = true and tbp.superAnswer.user = :user")
})
public class TaskBusinessProcess implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Task task;

    // Each slot may be null until someone is assigned to it.
    private Answer user1Answer,user2Answer,superAnswer;

    private TaskBusinessProcessState state;
    private Packet packet;
    // Position within the packet, counted from 0; a newer version keeps the index of the row it
    // replaces.
    private Integer index;
    // True only for the latest stored version of a sentence; new instances start false.
    private boolean current = false;

    @OneToOne
    @JoinColumn(name="super_answer")
    public Answer getSuperAnswer() {
        return superAnswer;
    }

    @Transient
    public String getSuperAnswerType() {
        // With no accepted supervisor answer the result is BRAK; otherwise it is compared with
        // both user answers, which must then be non-null. Example: users disagree and the
        // supervisor matches user 2, giving "ODP. 2. DENDROLOGA"; users agree and the supervisor
        // matches them, giving ZGODNOŚĆ; matching neither gives WŁASNA ODPOWIEDŹ.
        if (superAnswer==null || !superAnswer.isAccepted())
            return "BRAK";
        else {
            if (!user1Answer.isEquivalentTo(user2Answer))
                if (superAnswer.isEquivalentTo(user1Answer)) return "ODP. 1. DENDROLOGA";
                else if (superAnswer.isEquivalentTo(user2Answer)) return "ODP. 2. DENDROLOGA";
                else return "WŁASNA ODPOWIEDŹ";
            else //user1Answer.isEquivalentTo(user2Answer)
                if (superAnswer.isEquivalentTo(user1Answer)) return "ZGODNOŚĆ";
                else return "WŁASNA ODPOWIEDŹ";
        }
    }

    public void setSuperAnswer(Answer superAnswer) {
        this.superAnswer = superAnswer;
    }

    @Embedded
    public Task getTask() {
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    @OneToOne
    @JoinColumn(name="user1_answer")
    public Answer getUser1Answer() {
        return user1Answer;
    }

    public void setUser1Answer(Answer user1Answer) {
        this.user1Answer = user1Answer;
    }

    @OneToOne
    @JoinColumn(name="user2_answer")
    public Answer getUser2Answer() {
        return user2Answer;
    }

    public void setUser2Answer(Answer user2Answer) {
        this.user2Answer = user2Answer;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    @ManyToOne
    public Packet getPacket() {
        return packet;
    }

    public void setPacket(Packet packet) {
        this.packet = packet;
    }

    // Tests every state in LEGAL_STATES against this task and keeps each one whose check passes.
    // The assert expects at most one match but runs only with assertions enabled; without them,
    // several matches keep the one lowest in enum order, since an EnumSet iterates by ordinal. No
    // match sets ILLEGALSTATE.
    public void updateState() {
    	EnumSet<TaskBusinessProcessState> ok_states = EnumSet.noneOf(TaskBusinessProcessState.class);

    	for (TaskBusinessProcessState s : TaskBusinessProcessState.LEGAL_STATES)
    	{
    		if (s.check(this)) {
    			ok_states.add(s);
    		}
    	}

    	assert(ok_states.size() <= 1);
    	if (ok_states.isEmpty()) {
    		state = TaskBusinessProcessState.ILLEGALSTATE;
    	}else
    		state = (TaskBusinessProcessState) ok_states.toArray()[0];
    }

    // With no @Enumerated, JPA stores the enum by ordinal, so reordering the constants changes
    // what stored rows mean.
    @Column(name="tbp_state")
    public TaskBusinessProcessState getState() {
        return state;
    }

    public void setState(TaskBusinessProcessState state) {
        this.state = state;
    }

    @Transient
    public String getDescription() {
        return task.getDescription();
    }

    // Throws a RuntimeException, rather than returning false, unless both user slots are filled.
    public boolean inAgreement() {
        if (user1Answer != null && user2Answer != null) return user1Answer.isEquivalentTo(user2Answer);
        else throw new RuntimeException();
    }

    // Generated by the provider on persist; null before then.
    @Id
    @GeneratedValue
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    // Leaves index, state and answers null and current false until the caller sets them.
    public TaskBusinessProcess(Packet packet, Task task) {
        this.packet = packet;
        this.task = task;
    }

	// No-argument constructor required by JPA.
	public TaskBusinessProcess() {
	}

}
