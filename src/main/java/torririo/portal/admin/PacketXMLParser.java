/*
 * DOM reader that turns a packet XML stream into a PacketXML with the packet's name and its forest
 * file names, in document order.
 */
package torririo.portal.admin;

import torririo.utils.XMLUtils;

import java.io.InputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a packet.xml: {@code <packet name="..."><forest>file.xml</forest>...</packet>}, the forest
 * file names in the packet's order.
 */
public class PacketXMLParser {

    public PacketXML parse(InputStream is) throws Exception {
        Element packetElement = XMLUtils.parseXML(is).getDocumentElement();
        PacketXML packetXML = new PacketXML(packetElement.getAttribute("name"));
        // getElementsByTagName finds forest elements at any depth, in document order.
        NodeList nl = packetElement.getElementsByTagName("forest");
        for (int i = 0; i < nl.getLength(); i++) {
            // Whitespace around each file name, such as line breaks inside the element, is
            // trimmed.
            packetXML.getForestFiles().add(nl.item(i).getTextContent().trim());
        }
        return packetXML;
    }
}
