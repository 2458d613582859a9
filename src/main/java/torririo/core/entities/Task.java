/*
 * Embeddable value type: its columns are stored in the table of the entity that embeds it, not in
 * a table of its own. It is mapped through its getters, names two columns explicitly and adds a
 * derived, unstored description.
 */
package torririo.core.entities;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Lob;
import javax.persistence.Transient;

/**
 * One version of a sentence: its text, its id, the grammar version and the uploaded forest.
 */
@Embeddable
public class Task implements Serializable {

    private static final long serialVersionUID = 1L;

    private String sentence;
    private String sent_id;
    private int grammar_no;
    private String forestXML;

    /**
     * Sentence text up to 4000 characters.
     */
    @Column(length = 4000)
    public String getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    /**
     * Explicit column names keep the underscored names exactly as written.
     */
    @Column(name = "sent_id")
    public String getSent_id() {
        return sent_id;
    }

    public void setSent_id(String sent_id) {
        this.sent_id = sent_id;
    }

    @Column(name = "grammar_no")
    public int getGrammar_no() {
        return grammar_no;
    }

    public void setGrammar_no(int grammar_no) {
        this.grammar_no = grammar_no;
    }

    @Lob
    public String getForestXML() {
        return forestXML;
    }

    public void setForestXML(String forestXML) {
        this.forestXML = forestXML;
    }

    /**
     * Not stored; built on each call. For sent_id "s1" and sentence "Ala ma kota." it gives "s1:
     * Ala ma kota."; a null field prints as "null".
     */
    @Transient
    public String getDescription() {
        return sent_id + ": " + sentence;
    }
}
