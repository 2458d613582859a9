package torririo.trees;

import java.io.Serializable;
import java.util.EnumSet;

/**
 * An enumeration representing the different types of user-given answers.
 */
public enum AnswerType implements Serializable {
    /**
     * FULL is the only type that does not require a comment. Every other constant uses the
     * one-argument constructor and keeps the default of true.
     */
    FULL("Pełna odpowiedź.", false), // full answer, everything OK
    MORPH("Błąd w opisie morfologicznym lub segmentacji."),  // bad interpretation or morphological description
    NO_TREE("Brak poprawnego drzewa."),  // no suitable tree in the forest
    TOO_DIFFICULT("Zdanie poprawne, ale zbyt trudne do opisania."), // correct (parseable), but too difficult to describe
    NOT_SENTENCE("Wypowiedzenie poprawne, ale nie zdanie."), // this is not a sentence, though it looks like it could
    WRONG_SENTENCE("Wypowiedzenie niepoprawne"); // a wrong sentence

    private String name;
    /**
     * This initializer runs before the constructor body, so the two-argument constructor can
     * override it.
     */
    private boolean commentRequired = true; // if the comment is required for this answer type; by default it's true

    /**
     * This set contains only NOT_SENTENCE, TOO_DIFFICULT and WRONG_SENTENCE. FULL, MORPH and
     * NO_TREE are not in it.
     */
    public static final EnumSet<AnswerType> SENTENCE_ERRORS = EnumSet.of(NOT_SENTENCE,TOO_DIFFICULT,WRONG_SENTENCE);

    public String getName() {
        return name;
    }

    public boolean isCommentRequired() {
        return commentRequired;
    }

    AnswerType(String name) {
        this.name = name;
    }

    AnswerType(String name, boolean commentRequired) {
        this.name = name;
        this.commentRequired = commentRequired;
    }
}
