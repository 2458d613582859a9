/*
 * JPA entity for a person known only by a generated id and a username. toString returns the
 * username, which is how MUZG names a user in its messages.
 */
package torririo.core.entities;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * An annotator or a super-annotator, known by the username.
 */
@Entity
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private String username;

    /**
     * No-argument constructor for JPA.
     */
    public User() {
    }

    public User(String username) {
        this.username = username;
    }

    @Id
    @GeneratedValue
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * A user with a null username prints as "null" in string concatenation.
     */
    public String toString() {
        return username;
    }
}
