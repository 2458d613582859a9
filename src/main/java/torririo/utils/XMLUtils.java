/*
 * Parses XML into a W3C DOM Document and writes JDOM documents, with the byte-array form and the
 * file form sharing one pretty-printer.
 */
package torririo.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.w3c.dom.Document;

public class XMLUtils {

    public static Document parseXML(InputStream is) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // A default DocumentBuilderFactory is not namespace-aware; any parse or I/O failure
        // reaches the caller as the declared Exception.
        return factory.newDocumentBuilder().parse(is);
    }

    /**
     * UTF-8, indented, with the XML declaration and the doctype.
     */
    public static byte[] writePrettyByteArrayJDOM(org.jdom.Document doc) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writePretty(doc, out);
        return out.toByteArray();
    }

    public static void writePrettyFileJDOM(String fileName, org.jdom.Document doc) {
        // An IOException from opening or closing the file is wrapped here, while one from writing
        // is already wrapped by writePretty, so callers see only RuntimeException.
        try (OutputStream out = new FileOutputStream(fileName)) {
            writePretty(doc, out);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    private static void writePretty(org.jdom.Document doc, OutputStream out) {
        try {
            // The encoding set on the Format governs both the bytes written and the encoding named
            // in the XML declaration.
            new XMLOutputter(Format.getPrettyFormat().setEncoding("UTF-8")).output(doc, out);
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }
}
