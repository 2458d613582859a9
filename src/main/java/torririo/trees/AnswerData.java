/*
 * Immutable holder for a user's answer data: the fields are set only in the constructor and have
 * getters but no setters. MUZG passes it from one forest to another through getAnswerData and
 * setAnswerData.
 */
package torririo.trees;

import java.io.Serializable;

/**
 * An answer given by a user for a forest: its type and the user's comment.
 */
public class AnswerData implements Serializable {
    private String username;
    private AnswerType type;
    private String comment;

    public AnswerData(String username, AnswerType type, String comment) {
        this.username = username;
        this.type = type;
        this.comment = comment;
    }

    public String getUsername() {
        return username;
    }

    public AnswerType getType() {
        return type;
    }

    public String getComment() {
        return comment;
    }
}
