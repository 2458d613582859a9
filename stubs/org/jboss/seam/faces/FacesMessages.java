// A stand-in for JBoss Seam 2 (no registry reachable here serves Seam), written from its callers;
// it keeps the messages that components add, for the host program to show.
package org.jboss.seam.faces;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FacesMessages implements Serializable {
    private final List<String> messages = new ArrayList<>();

    /**
     * Kept as text; Seam's add also interpolates #{...}.
     */
    public void add(String message) {
        messages.add(message);
    }

    public List<String> getMessages() {
        return messages;
    }
}
