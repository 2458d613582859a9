/*
 * Enum of task process states whose check method tests whether a given process's three answer
 * slots (first, second and super-annotator) fit the state. Each legal state's test reads only the
 * answers' presence, their accepted flags and, for the two both-accepted states, whether the two
 * answers are equivalent.
 */
package torririo.core.entities;

import java.util.EnumSet;

/**
 * The states of a task, told apart by its answers. Every legal combination of answers matches
 * exactly one legal state; any other combination is ILLEGALSTATE.
 */
public enum TaskBusinessProcessState {
    CLEAN, // no answer
    INPROGRESS_CLEAN, // the first annotator's answer, not accepted yet
    DONE_CLEAN, // the first annotator's answer accepted, no second annotator yet
    INPROGRESS, // two answers, not both accepted
    AUTOACCEPTED, // both answers accepted and equivalent
    COLLISION, // both answers accepted and not equivalent
    INACCEPTANCE, // the super-annotator's answer, not accepted yet
    COLLISION_SOLVED, // the super-annotator's answer accepted
    ILLEGALSTATE;

    /**
     * EnumSet.range is inclusive and follows declaration order, so it covers every constant except
     * ILLEGALSTATE; a constant declared between CLEAN and COLLISION_SOLVED joins it.
     */
    public static final EnumSet<TaskBusinessProcessState> LEGAL_STATES = EnumSet.range(CLEAN, COLLISION_SOLVED);

    public boolean check(TaskBusinessProcess tbp) {
        Answer a1 = tbp.getUser1Answer();
        Answer a2 = tbp.getUser2Answer();
        Answer sa = tbp.getSuperAnswer();
        // bothAccepted is false whenever either answer is missing, which keeps the isAccepted
        // calls below from seeing null.
        boolean bothAccepted = a1 != null && a2 != null && a1.isAccepted() && a2.isAccepted();
        switch (this) {
            case CLEAN:
                return a1 == null && a2 == null && sa == null;
            case INPROGRESS_CLEAN:
                return a1 != null && !a1.isAccepted() && a2 == null && sa == null;
            case DONE_CLEAN:
                return a1 != null && a1.isAccepted() && a2 == null && sa == null;
            case INPROGRESS:
                return a1 != null && a2 != null && !bothAccepted && sa == null;
            case AUTOACCEPTED:
                // AUTOACCEPTED and COLLISION differ only in equivalence, so the two can never both
                // hold; for FULL answers this comparison parses both forests.
                return bothAccepted && sa == null && a1.isEquivalentTo(a2);
            case COLLISION:
                return bothAccepted && sa == null && !a1.isEquivalentTo(a2);
            // The two super-annotator states look only at the super answer and ignore the other
            // two slots.
            case INACCEPTANCE:
                return sa != null && !sa.isAccepted();
            case COLLISION_SOLVED:
                return sa != null && sa.isAccepted();
            // Only ILLEGALSTATE reaches here, so no process ever checks as ILLEGALSTATE. A second
            // answer without a first and without a super answer fits no legal state: CLEAN needs
            // the second slot empty and the others need the first slot filled.
            default:
                return false;
        }
    }
}
