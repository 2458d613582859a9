/*
 * Static helpers that append SVG elements to a JDOM root for TreeDrawer, with every size, colour
 * and font taken from DrawConfig. textWidth and rectangleWidth estimate widths from character
 * classes, node builds a grouped box with a tooltip and centred text, and linked optionally wraps
 * it in an xlink anchor. The two root factories differ only in namespace prefix and the version
 * attribute. Every child is created in the root's own namespace.
 */
package torririo.trees.svg;

import org.jdom.DocType;
import org.jdom.Element;
import org.jdom.Namespace;

/**
 * The SVG primitives that TreeDrawer draws with. Each draw method appends JDOM elements to the
 * given svg root, in the root's namespace, so that they work both with and without the svg
 * prefix.
 */
public class SVGJdom {

    static final String SVG_NAMESPACE = "http://www.w3.org/2000/svg";

    /**
     * Declared on the root element so that the xlink prefix used by the link hrefs is in scope
     * throughout the document.
     */
    private static final Namespace XLINK = Namespace.getNamespace("xlink", "http://www.w3.org/1999/xlink");

    /**
     * Characters counted with DrawConfig's small font width; the narrowest glyphs.
     */
    private static final String SMALL_CHARS = "ijlftIł.,;:'!|()[] ";

    /**
     * Characters counted with DrawConfig's middle font width; every other character takes the full
     * text font width.
     */
    private static final String MIDDLE_CHARS = "rsczśćźżJ-\"/";

    /**
     * The public and system identifiers of the SVG 1.1 DTD.
     */
    public static DocType getStandardDocType() {
        return new DocType("svg", "-//W3C//DTD SVG 1.1//EN", "http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd");
    }

    /**
     * An svg root element in the SVG namespace (with no prefix), declaring the xlink namespace
     * that the node links use.
     */
    public static Element getStandardSVG() {
        Element svg = new Element("svg", Namespace.getNamespace(SVG_NAMESPACE));
        svg.setAttribute("version", "1.1");
        svg.addNamespaceDeclaration(XLINK);
        return svg;
    }

    /**
     * Like getStandardSVG, but with the svg prefix, for embedding in another document.
     */
    public static Element getStandardPrefSVG() {
        Element svg = new Element("svg", Namespace.getNamespace("svg", SVG_NAMESPACE));
        svg.addNamespaceDeclaration(XLINK);
        return svg;
    }

    public static void drawHorizLine(int x1, int x2, int y, Element svg) {
        drawLine(x1, y, x2, y, svg);
    }

    public static void drawVertLine(int x, int y1, int y2, Element svg) {
        drawLine(x, y1, x, y2, svg);
    }

    private static void drawLine(int x1, int y1, int x2, int y2, Element svg) {
        // Created in the root's namespace, so a prefixed root gets prefixed children too.
        Element line = new Element("line", svg.getNamespace());
        line.setAttribute("x1", "" + x1);
        line.setAttribute("y1", "" + y1);
        line.setAttribute("x2", "" + x2);
        line.setAttribute("y2", "" + y2);
        line.setAttribute("stroke", DrawConfig.getLineStroke());
        line.setAttribute("stroke-width", DrawConfig.getLineStrokeWidth().toString());
        svg.addContent(line);
    }

    /**
     * Text starting at x, with its baseline at y.
     */
    public static void drawText(String text, int x, int y, String colour, String fontSize, Element svg) {
        svg.addContent(text(text, x, y, colour, fontSize, svg.getNamespace()));
    }

    private static Element text(String text, int x, int y, String colour, String fontSize, Namespace ns) {
        Element element = new Element("text", ns);
        element.setAttribute("x", "" + x);
        element.setAttribute("y", "" + y);
        element.setAttribute("fill", colour);
        element.setAttribute("font-size", fontSize);
        element.setAttribute("font-family", DrawConfig.getTextFontFamily());
        element.setText(text);
        return element;
    }

    /**
     * The estimated width of the text in the text font: narrow characters take the small font
     * width, some the middle one, the rest the full text font width. For example, "fno" gives
     * 16 + 24 + 24 = 64.
     */
    public static int textWidth(String text) {
        // Each char is looked up in the small set first, then the middle set, then counted at full
        // width; "ść" counts two middle widths and "Iw" one small and one full width.
        int width = 0;
        for (char c : text.toCharArray()) {
            if (SMALL_CHARS.indexOf(c) >= 0) {
                width += DrawConfig.getSmallFontWidth();
            } else if (MIDDLE_CHARS.indexOf(c) >= 0) {
                width += DrawConfig.getMiddleFontWidth();
            } else {
                width += DrawConfig.getTextFontWidth();
            }
        }
        return width;
    }

    /**
     * The width of a box around a text of the given width, with the pillow on both sides.
     */
    public static int rectangleWidth(int textWidth) {
        // With a pillow of 4, a text 40 wide gets a box 48 wide.
        return textWidth + 2 * DrawConfig.getPillowSize();
    }

    /**
     * A box of the given fill and stroke centred on (x, y) with the symbol in it; the label is its
     * tooltip. The box is a link where link is not null.
     */
    public static void drawInteractiveSVGNode(int x, int y, int symbolWidth, String symbol, String label,
            String fill, String stroke, String link, Element svg) {
        // The group is built first and then, if a link is given, wrapped in an anchor.
        svg.addContent(linked(node(x, y, symbolWidth, symbol, label, fill, stroke, svg.getNamespace()), link));
    }

    /**
     * Like drawInteractiveSVGNode, with the rule added to the tooltip and written in the rule font
     * size above the box, to the right of the line that rises from it.
     */
    public static void drawInteractiveNodeWithRule(int x, int y, int symbolWidth, String fill, String stroke,
            String symbol, String label, String rule, String link, Element svg) {
        Element node = node(x, y, symbolWidth, symbol, label + "\nreguła: " + rule, fill, stroke, svg.getNamespace());
        // The box top is y - boxHeight()/2, so the rule's baseline sits half a pillow above the
        // top of the box.
        int ruleY = y - boxHeight() / 2 - DrawConfig.getPillowSize() / 2;
        // The rule text is placed inside the node's group, so it shares the tooltip and the link,
        // and it is shifted right of the centre by three stroke widths.
        node.addContent(text(rule, x + 3 * DrawConfig.getLineStrokeWidth(), ruleY, DrawConfig.getTextColor(),
                DrawConfig.getRuleFontSize().toString(), svg.getNamespace()));
        svg.addContent(linked(node, link));
    }

    /**
     * Font size plus one pillow: half a pillow of space above the text and half below.
     */
    private static int boxHeight() {
        return DrawConfig.getTextFontSize() + DrawConfig.getPillowSize();
    }

    private static Element node(int x, int y, int symbolWidth, String symbol, String tooltip,
            String fill, String stroke, Namespace ns) {
        // A group lets one title element act as the tooltip of both the box and its text.
        Element group = new Element("g", ns);
        Element title = new Element("title", ns);
        title.setText(tooltip);
        group.addContent(title);
        int width = rectangleWidth(symbolWidth);
        Element rect = new Element("rect", ns);
        // Integer halving centres the box on x: a box 49 wide at x 100 starts at 76.
        rect.setAttribute("x", "" + (x - width / 2));
        rect.setAttribute("y", "" + (y - boxHeight() / 2));
        rect.setAttribute("width", "" + width);
        rect.setAttribute("height", "" + boxHeight());
        rect.setAttribute("fill", fill);
        rect.setAttribute("stroke", stroke);
        rect.setAttribute("stroke-width", DrawConfig.getLineStrokeWidth().toString());
        group.addContent(rect);
        // The baseline is lowered by a third of the font size so the glyphs sit about mid-box;
        // with font size 12 it is y + 4.
        Element text = text(symbol, x, y + DrawConfig.getTextFontSize() / 3, DrawConfig.getTextColor(),
                DrawConfig.getTextFontSize().toString(), ns);
        text.setAttribute("text-anchor", "middle");
        group.addContent(text);
        return group;
    }

    private static Element linked(Element node, String link) {
        // With no link the bare group is returned and nothing is clickable.
        if (link == null) {
            return node;
        }
        Element a = new Element("a", node.getNamespace());
        // The href is put in the xlink namespace, the form SVG 1.1 uses for links.
        a.setAttribute("href", link, XLINK);
        a.addContent(node);
        return a;
    }
}
