/*
 * JPA entity for a named group of sentences, mapped through its getters. The sentences live in a
 * separate element collection whose order column keeps the list order across saves and loads, and
 * urbanizacja holds the number that orders packets.
 */
package torririo.core.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.OrderColumn;

/**
 * A packet of sentences handed to an annotator as a whole.
 */
@Entity
public class Packet implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String name;
    // The assigner hands out packets in the order of this number.
    private Integer urbanizacja;
    // The packet's sentences in upload order.
    private List<String> paragraphText = new ArrayList<>();

    @Id
    @GeneratedValue
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getUrbanizacja() {
        return urbanizacja;
    }

    public void setUrbanizacja(Integer urbanizacja) {
        this.urbanizacja = urbanizacja;
    }

    /**
     * OrderColumn stores each element's index beside it, so reloading gives the same order; each
     * sentence may be up to 4000 characters.
     */
    @ElementCollection
    @OrderColumn
    @Column(length = 4000)
    public List<String> getParagraphText() {
        return paragraphText;
    }

    /**
     * The setter keeps the given list itself, not a copy.
     */
    public void setParagraphText(List<String> paragraphText) {
        this.paragraphText = paragraphText;
    }
}
