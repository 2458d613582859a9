/*
 * Lists the three forest export formats, each carrying a display label that getName and
 * getTypeAsString both return unchanged.
 */
package torririo.trees.xml;

import java.io.Serializable;

public enum ForestExportFormat implements Serializable {

    ONLY_CHOSEN("Tylko poddrzewo"), FULL("Cały las"), NO_METADATA("Bez metadanych");

    private String name;

    public String getName() {
        return name;
    }

    public String getTypeAsString() {
        return name;
    }

    ForestExportFormat(String value) {
        this.name = value;
    }
}
