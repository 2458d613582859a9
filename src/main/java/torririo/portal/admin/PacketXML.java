/*
 * Holds one packet descriptor from an upload: the packet's name and its forest entry names, in
 * order.
 */
package torririo.portal.admin;

import java.util.LinkedList;
import java.util.List;

public class PacketXML {
    private String name;
    private List<String> forestFiles;

    public List<String> getForestFiles() {
        return forestFiles;
    }
    public void setForestFiles(List<String> forestFiles) {
        this.forestFiles = forestFiles;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public PacketXML(String name) {
        this.name = name;
        this.forestFiles = new LinkedList<String>();
    }
	/**
	 * Leaves forestFiles null; only the one-argument constructor creates an empty list.
	 */
	public PacketXML() {
	}
}
