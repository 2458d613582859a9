/*
 * Picks the next packet of work for a user and gives that user one answer slot on every current
 * task in that packet. assignTo looks only at the first sentence (index 0) of each packet, in
 * three tiers: second slots beside another user's first answer, then first slots on untouched
 * packets. assignPacket then runs assignTask over each current task of the chosen packet. Each
 * assignment persists a new Answer, recomputes the task's state and reports through Seam faces
 * messages.
 */
package torririo.core.beans;

import torririo.core.entities.Answer;
import torririo.core.entities.Packet;
import torririo.core.entities.TaskBusinessProcess;
import torririo.core.entities.User;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Session;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Logger;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.RaiseEvent;
import org.jboss.seam.faces.FacesMessages;
import org.jboss.seam.log.Log;

@Name("taskAssigner")
public class TaskAssigner implements Serializable {
    @Logger
    Log log;
    @In
    Session session;
    @In
    FacesMessages facesMessages;

    @RaiseEvent("tbpchangestate")
    public boolean assignTo(User user) {
        TaskBusinessProcess tbp = null;
        user = (User) session.merge(user);
        int komu; //1-user1, 2-user2,other value means illegal
        // First tier: a DONE_CLEAN first sentence whose first slot belongs to someone else, so the
        // user joins as second answerer. The path tbp.user1Answer.user is an implicit inner join,
        // so rows with no first answer never match. One result, lowest in packet.urbanizacja
        // order, picks the packet.
        List<TaskBusinessProcess> tbpList = session.createQuery("from TaskBusinessProcess tbp where tbp.current = TRUE and tbp.index = 0 and tbp.state = torririo.core.entities.TaskBusinessProcessState.DONE_CLEAN and tbp.user1Answer.user != :user order by tbp.packet.urbanizacja")
                .setParameter("user", user).setMaxResults(1).list();
        if (!tbpList.isEmpty()) {
            tbp = tbpList.get(0);
            komu = 2;
        } else {
            // Second tier has the same shape for INPROGRESS_CLEAN, so DONE_CLEAN packets are
            // paired before these.
            tbpList = session.createQuery("from TaskBusinessProcess tbp where tbp.current = TRUE and tbp.index = 0 and tbp.state = torririo.core.entities.TaskBusinessProcessState.INPROGRESS_CLEAN and tbp.user1Answer.user != :user order by tbp.packet.urbanizacja")
                    .setParameter("user", user).setMaxResults(1).list();
            if (!tbpList.isEmpty()) {
                tbp = tbpList.get(0);
                komu = 2;
            } else {
                // Last tier: a CLEAN first sentence, with no user filter, which the user opens as
                // first answerer.
                tbpList = session.createQuery("from TaskBusinessProcess tbp where tbp.current = TRUE and tbp.index = 0 and tbp.state = torririo.core.entities.TaskBusinessProcessState.CLEAN order by tbp.packet.urbanizacja")
                    .setMaxResults(1).list();
                // With all three tiers empty, nothing is changed and false is returned.
                if (tbpList.isEmpty()) {
                    log.info("No task to assign to user " + user);
                    facesMessages.add("Brak zadania do przypisania");
                    return false;
                } else {
                    tbp = tbpList.get(0);
                    komu = 1;
                }
            }
        }
        //now assign

        Packet packet = tbp.getPacket();
        // Only the index-0 task chose the packet; the same komu applies to all its current tasks.
        assignPacket(packet, komu, user);
        return true;
    }

    /**
     * Loads the packet's current tasks and assigns each in slot komu; with none, nothing happens.
     */
    public void assignPacket(Packet packet, int komu, User user) {
        //find all current tasks from this packet and assign to user
        List<TaskBusinessProcess> tasks = session.createQuery("from TaskBusinessProcess tbp where tbp.current = TRUE and tbp.packet = :packet").
                setEntity("packet", packet).list();
        for (TaskBusinessProcess tbp : tasks) {
            assignTask(tbp, komu, user);
        }
    }

    /**
     * The Answer is persisted for any komu but set in a slot only for 1 or 2; a repeat call for
     * the same slot replaces the earlier Answer. updateState runs after the slot is set so the
     * stored state follows it.
     */
    public void assignTask(TaskBusinessProcess tbp, int komu, User user) {
        Answer answer = new Answer(user, tbp);
        if (komu == 1) {
            tbp.setUser1Answer(answer);
        } else if (komu == 2) {
            tbp.setUser2Answer(answer);
        }
        session.persist(answer);
        tbp.updateState();
        log.info("Assigned task " + tbp + " to " + user + " as user #" + (komu));
        // Shows index+1, so the packet's first task appears as #1.
        facesMessages.add("Przypisano zadanie #"+(tbp.getIndex()+1)+" z paczki '"+tbp.getPacket().getName()+"'");
    }

}
