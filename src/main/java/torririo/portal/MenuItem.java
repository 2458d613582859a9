/*
 * Immutable menu entry, with a label, a target URL and a selected flag, rendered as one text line
 * by toString.
 */
package torririo.portal;

import java.io.Serializable;

public class MenuItem implements Serializable {
    private String label;
    private String url;
    private boolean selected;

    public MenuItem(String label, String url, boolean selected) {
        this.label = label;
        this.url = url;
        this.selected = selected;
    }

    /**
     * A selected entry "Start" with URL "/home" prints "* Start (/home)"; an unselected one gets
     * two spaces instead of the star.
     */
    public String toString() {
        return (selected ? "* " : "  ") + label + " (" + url + ")";
    }
}
