package torririo.trees.svg;

import torririo.trees.Forest;
import torririo.trees.Node;
import torririo.trees.NodeChildren;
import torririo.trees.NonterminalNode;
import torririo.trees.TerminalNode;
import torririo.utils.Pair;
import torririo.utils.XMLUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;

/**
 * This class is used to call the SVGJdom class which actually
 * draws trees. At this stage, calculating coordinates and text
 * position is performed.
 */
public class TreeDrawer
{
    private Forest forest;
    private Node disamb;

    // svg namespace
    String ns = "http://www.w3.org/2000/svg";

    // lowest level position of the drawn tree
    private Integer treeBottom = 0;

    // lowest level position of the picture (a bottom part of the picture
    // contains information about words); the address of the second line
    private Integer imageBottom;

    // An object associating nodes and positions in the drawn tree
    private Map<Node, SubtreePosition> spMap;

    // for interactive program
    Map<Integer, String> links;
    private int posX = 0;
    private int posY = 0;

    public int getPosX()
    {
        return posX;
    }

    public int getPosY()
    {
        return posY;
    }

    /**
     * Converts a tree into its graphic representation (SVG) as a byte array.
     *
     * @param forest    Tree (forest).
     * @param disambNode Selected node
     * @return byte[] Representation of a tree in SVG format.
     */
    public byte[] getSVGTree(Forest forest, Node disambNode)
    {
        Document doc = drawDocTree(forest, disambNode);
        
        return XMLUtils.writePrettyByteArrayJDOM(doc);
    }

    /**
     * Writes the graphic representation of a tree 
     * to an SVG file with an XML preamble.
     *
     * @param forest     Input tree
     * @param disambNode Optionally disambiguated node
     * @param name       Output file name
     */
    public void writeSVGTree(Forest forest, Node disambNode, String name)
    {
        Document doc = drawDocTree(forest, disambNode);
        
        XMLUtils.writePrettyFileJDOM(name, doc);
    }

    Document drawDocTree(Forest forest, Node disambNode)
    {
        // for now without stylesheet
        DocType docType = SVGJdom.getStandardDocType();

        Element svg = drawSVGTree(forest, disambNode);
        
        Document doc = new Document(svg, docType);
        
        return doc;
    }

    /**
     * Converts the tree into the svg root element (images).
     * 
     * @param forest Tree (input).
     * @param disambNode Selected node.
     * @return svg root element.
     */
    Element drawSVGTree(Forest forest, Node disambNode)
    {
        Element svg = SVGJdom.getStandardSVG();

        this.forest = forest;
        disamb = disambNode;
        // Per-call state lives in fields and spMap is replaced on every call, so calls on one
        // instance must not overlap.
        spMap = new HashMap<Node, SubtreePosition>();
        links = new HashMap<Integer, String>();

        // One text row for each line of the tallest leaf cell, plus half a font size.
        Integer bottomTableSize 
            = maxLinesNumber(forest.getRoot())
            * DrawConfig.getTextVertDistance()
            + DrawConfig.getTextFontSize()/2;
        
        // treeBottom and imageBottom must be set before drawTree, because leaf drawing uses them
        // for the text rows and the cell borders.
        treeBottom 
            = treeHeight(forest.getRoot())
            * DrawConfig.getLevelSize()
            + DrawConfig.getTextFontSize();

        imageBottom = bottomTableSize + treeBottom;

        drawTree(forest, disambNode, svg);

        // The root starts at x = 0, so its right edge is the full image width.
        Integer imageWidth = spMap.get(forest.getRoot()).getX2();

        // A 2-unit margin on every side keeps the border lines at 0 and at the far edges from
        // being clipped.
        svg.setAttribute("viewBox","-2"+" "+"-2"+" "
                + (imageWidth + 4) + " " + (imageBottom + 4));

        // Integer division truncates, e.g. 1050 virtual units at 100 per cm give 10cm.
        Integer realWidth 
            = imageWidth/DrawConfig.getVirtualToReal();
            
        Integer realHeight
            = imageBottom/DrawConfig.getVirtualToReal();
        
        svg.setAttribute("width", realWidth.toString() + "cm");
        svg.setAttribute("height", realHeight.toString() + "cm");

        // Draw horizontal line separating the table at the bottom
        SVGJdom.drawHorizLine(0, imageWidth, treeBottom, svg);
        SVGJdom.drawHorizLine(0, imageWidth, imageBottom, svg);
        SVGJdom.drawVertLine(0, treeBottom, imageBottom, svg);

        // With no selected node the focus point is the top centre; otherwise drawNode or
        // drawUndisambNode set it while drawing.
        if (disambNode == null)
        {
            posX = imageWidth / 2;
            posY = 0;
        }

        return svg;
    }

    /**
     * Converts the tree into the svg root element (images).
     * 
     * @param forest Tree (input).
     * @param disambNode Selected node.
     * @param links Links assigned to node ids.
     * @return svg root element.
     */
    public Element 
    drawInteractiveSVGTree(Forest forest, Node disambNode, Map<Integer, String> links)
    {
        Element svg = SVGJdom.getStandardPrefSVG();

        svg.setAttribute("version", "1.1");

        this.forest = forest;
        disamb = disambNode;
        spMap = new HashMap<Node, SubtreePosition>();
        this.links = links;

        Integer bottomTableSize 
            = maxLinesNumber(forest.getRoot())
            * DrawConfig.getTextVertDistance()
            + DrawConfig.getTextFontSize()/2;
        
        treeBottom 
            = treeHeight(forest.getRoot())
            * DrawConfig.getLevelSize()
            + DrawConfig.getTextFontSize();

        imageBottom = bottomTableSize + treeBottom;

        drawTree(forest, disambNode, svg);

        Integer imageWidth = spMap.get(forest.getRoot()).getX2();

        svg.setAttribute("viewBox","-2"+" "+"-2"+" "
                + (imageWidth + 4) + " " + (imageBottom + 4));

        Integer realWidth 
            = imageWidth/DrawConfig.getVirtualToReal();
            
        Integer realHeight
            = imageBottom/DrawConfig.getVirtualToReal();
        
        svg.setAttribute("width", realWidth.toString() + "cm");
        svg.setAttribute("height", realHeight.toString() + "cm");

        // Draw horizontal line separating the table at the bottom
        SVGJdom.drawHorizLine(0, imageWidth, treeBottom, svg);
        SVGJdom.drawHorizLine(0, imageWidth, imageBottom, svg);
        SVGJdom.drawVertLine(0, treeBottom, imageBottom, svg);

        if (disambNode == null)
        {
            posX = imageWidth / 2;
            posY = 0;
        }

        return svg;
    }

    int max(int a, int b)
    {
        return a > b ? a: b;
    }

    /**
     * Calculates the tree height for a tree node.
     * 
     * @param node Tree node.
     * @return Tree height (int).
     */
    int treeHeight(Node node)
    {
        int height = 0;

        if (node instanceof TerminalNode)
        {
            height = 0;
        }
        else
        {
            if (node.isDrawLeaf())
            {
                height = 1;
            }
            else
            {
                NodeChildren nc 
                    = ((NonterminalNode)node).getChosenChildren();

                for (Node child: nc.getChildren())
                    height = max(height, treeHeight(child) + 1);
            }
        }

        return height;
    }

    /**
     * Returns the maximum number of text lines in a 
     * tabular representation of the node children ascending to a given node
     * and their attributes. It is used to calculate the bottom image table 
     * dimensions.
     * 
     * @param node Tree node.
     * @return Maximum number of text lines (int).
     */
    int maxLinesNumber(Node node)
    {
        int maxLinesNo = 0;

        if (node.isDrawLeaf())
        {
            if (node instanceof TerminalNode)
                maxLinesNo = node.getAttributes().size() + 2;
            else
                maxLinesNo = 1;
        }
        else
        {
            NodeChildren nc 
                = ((NonterminalNode)node).getChosenChildren();
            
            for (Node child: nc.getChildren())
                maxLinesNo = max(maxLinesNo, maxLinesNumber(child));
        }

        return maxLinesNo;
    }

    private int bottomTableColumnWidth(String text)
    {
        return SVGJdom.textWidth(text) 
            + 2 * DrawConfig.getTableColumnPillow();
    }

    /**
     * Calculates the division with upward rounding.
     * 
     * @param divident Integer divident.
     * @param divisor Integer divisor.
     * @return Integer: ceil(divident/divisor).
     */
    private int ceilDivide(int divident, int divisor)
    {
        // The divisor must be positive. Example: (10 + 3 - 1) / 3 = 4.
        return (divident + divisor - 1) / divisor;
    }

    /**
     * Draws a vertical line from the disambiguated node level down to the tree bottom.
     * 
     * @param node Tree node.
     * @param svg SVG element.
     */
    private void drawDisambLevel(Node node, Element svg)
    {
        SubtreePosition spNd = spMap.get(node);
        // Connects an unresolved node to the table below it, from its level down to treeBottom.
        SVGJdom.drawVertLine(spNd.middle(), levelToHeight(spNd.getLevel()), treeBottom, svg);
    }

    /**
     * Calculates the minimum one-cell width.
     * 
     * @param node Tree node.
     * @return Integer.
     */
    private Integer columnWidth(Node node)
    {
        // Widest attribute value plus padding on both sides; 0 when there are no attributes.
        int max = 0;
        String value;
        int l;

        for (Pair<String, String> attr: node.getAttributes())
        {

            value = attr.getF2();
            l = bottomTableColumnWidth(value);
            max = (l > max) ? l : max;
        }

        return max;
    }

    /**
     * Draws a horizontal level section at the height of a given node.
     * 
     * @param node Tree node.
     * @param svg SVG element.
     */
    private void drawLevel(NonterminalNode node, Element svg)
    {
        List<Node> ncList = node.getChosenChildren().getChildren();
        int newHeight = levelToHeight(spMap.get(node).getLevel());

        // The bar runs only between the middles of the first and last child, so a single child
        // gets just its vertical line.
        if (ncList.size() > 1)
            SVGJdom.drawHorizLine(spMap.get(ncList.get(0)).middle(), 
                    spMap.get(ncList.get(ncList.size() - 1)).middle(), 
                    newHeight, svg);

        // Each child's line rises from its own level to the parent's level. When children differ
        // in depth, a line can cross levels that hold no node.
        for (Node nd: ncList)
        {
            SubtreePosition spNd = spMap.get(nd);
            SVGJdom.drawVertLine(spNd.middle(), 
                    levelToHeight(spNd.getLevel()), newHeight, svg);
        }
    }

    /**
     * Draws a text box.
     * 
     * @param node Tree node.
     * @param x Integer.
     * @param widthFloor Integer.
     * @param svg SVG element.
     * @return int
     */
    private int drawTerminalLeaf(TerminalNode node, Integer x, 
            Integer widthFloor, Element svg)
    {
        int tempY;
        String color = DrawConfig.getTextColor();

        // Rows start one text distance below treeBottom: orth, then base, then each attribute
        // value.
        tempY = treeBottom + DrawConfig.getTextVertDistance();
        
        SVGJdom.drawText(node.getOrth(),
			 x + DrawConfig.getTextFontWidth(), tempY,
			 color, DrawConfig.getTextFontSize().toString(),
			 svg); 

        tempY += DrawConfig.getTextVertDistance();
        SVGJdom.drawText(node.getBase(),
			 x + DrawConfig.getTextFontWidth(), tempY,
			 color, DrawConfig.getTextFontSize().toString(),
			 svg); 

        for (Pair<String, String> p: node.getAttributes())
            {
                String value = p.getF2();
                tempY += DrawConfig.getTextVertDistance();
                SVGJdom.drawText(value,
                        x + DrawConfig.getTextFontWidth(), tempY,
                        color, DrawConfig.getTextFontSize().toString(),
                        svg); 
            }
                    
        // Cell width comes from the word form, the base form, the attribute values and the
        // inherited floor. The returned right edge becomes the next sibling's left edge.
        int width = max(columnWidth(node), max(bottomTableColumnWidth(node.getOrth()),
                bottomTableColumnWidth(node.getBase())));
        int xRight = x + max(width, widthFloor);
        SVGJdom.drawVertLine(xRight, treeBottom, imageBottom, svg);
        return xRight;
    }

    /**
     * Starts the recursive drawing procedure for the whole tree.
     * 
     * @param forest Tree (forest).
     * @param disambNode Selected node.
     * @param svg SVG root element.
     */
    private void drawTree(Forest forest, Node disambNode, Element svg)
    {
        // level entry for root node
        Integer widthFloor 
            = SVGJdom.rectangleWidth
            (SVGJdom.textWidth(forest.getRoot().getSymbol()));

        drawSubtree(forest.getRoot(), disambNode, 0, widthFloor, svg);

        SubtreePosition spRoot = spMap.get(forest.getRoot());

        // draws a vertical line attached to the root
        int y = levelToHeight(spRoot.getLevel());
        // Short line rising two font sizes above the root's level.
        SVGJdom.drawVertLine(spRoot.middle(), y, y - 2 * DrawConfig.getTextFontSize(), svg);
        // Node boxes are drawn after all lines so they lie on top. HashMap iteration order is not
        // fixed, so the order in which nodes are drawn can vary.
        drawNodes(svg);
    }

    private int drawUndisambSubtree(Node node, Node disambNode, 
            Integer x, Integer widthFloor, Element svg)
    {
        int width, xRight, textY;
        String color = DrawConfig.getDisambTextColor();

        // Shows the covered word range in place of the unresolved subtree.
        textY = treeBottom + DrawConfig.getTextVertDistance();
        SVGJdom.drawText(forest.wordRange(node.getFrom(), node.getTo()),
                x + DrawConfig.getTextFontWidth(), textY,
                color, DrawConfig.getTextFontSize().toString(),
                svg); 

        width 
            = bottomTableColumnWidth
            (forest.wordRange(node.getFrom(), node.getTo()));

        // The node's own label box also bounds the cell width, since the label is drawn above this
        // cell.
        widthFloor = max(widthFloor, 
                SVGJdom.rectangleWidth(SVGJdom.textWidth(node.getSymbol())));

        xRight = x + max(width, widthFloor);
        SVGJdom.drawVertLine(xRight, treeBottom, imageBottom, svg);

        return xRight;
    }

    /**
     * Runs recursively across all tree nodes, executing the following actions:
     * (1) it sets x-coordinates;
     * (2) it draws lines corresponding to shallower level horizontal ceiling 
     *     (as a result, all nodes in a level are separated by lines), and 
     *     vertical line attached to the node as its upper side; 
     * (3) calculates the tree height (the root-leaves path length).
     * 
     * @param node "Current" node.
     * @param disambNode Selected node.
     * @param xLeft x-coordinate assigned to a given node.
     * @param upperWidth One-cell width.
     * @param svg Root SVG element.
     */
    private void drawSubtree(Node node, Node disambNode, 
            Integer xLeft, Integer upperWidth, Element svg)
    {
        if (node.isDrawLeaf()){	  
            Integer xRight;

            if (node instanceof TerminalNode)
            {
                xRight 
                    = drawTerminalLeaf
                    ((TerminalNode)node, xLeft, upperWidth, svg);
                
                // Terminal leaves take level 0 and nonterminals drawn as leaves take level 1,
                // matching treeHeight.
                spMap.put(node, new SubtreePosition(xLeft, xRight, 0));
            }
            else
            {
                xRight 
                    = drawUndisambSubtree
                    (node, disambNode, xLeft, upperWidth, svg);
                
                spMap.put(node, new SubtreePosition(xLeft, xRight, 1));
            }
        }
        else
        {
            List<Node> ncList 
                = ((NonterminalNode)node).getChosenChildren().getChildren();
         
            // Children share the wider of the inherited floor and this node's label box. The share
            // is rounded up so the children's floors together never fall short of it: a floor of
            // 100 over 3 children gives each 34.
            int childUpperWidth 
                = ceilDivide
                (
                    max(upperWidth, SVGJdom.rectangleWidth(SVGJdom.textWidth(node.getSymbol()))), 
                    ncList.size()
                );
            
            Integer tmpX = xLeft;
            Integer tmpLevel = 0;

            // Children are laid out left to right, each starting at the previous child's right
            // edge, so a child must be in spMap before its next sibling is placed. The node's
            // level is one above its tallest child.
            for (Node child: ncList)
            {
                drawSubtree(child, disambNode, tmpX, childUpperWidth, svg);
                tmpLevel = max(spMap.get(child).getLevel(), tmpLevel);
                tmpX = spMap.get(child).getX2();
            }
            
            // The subtree spans from its first child's left edge to its last child's right edge.
            spMap.put(node, new SubtreePosition(xLeft, tmpX, tmpLevel + 1));
            drawLevel((NonterminalNode)node, svg);
        }
    }

    /**
     * Draws an interactive node together with its rule.
     * 
     * @param node Nonterminal node.
     * @param svg SVG element.
     */
    private void drawNode(NonterminalNode node, Element svg)
    {
        int symbolWidth = SVGJdom.textWidth(node.getSymbol());
        SubtreePosition sp  = spMap.get(node);
        // The label sits one font size above the node's level line.
        int y = levelToHeight(sp.getLevel()) - DrawConfig.getTextFontSize(); // pozycja 
        int x = sp.middle(); // polozenie
        
        // The selected node is drawn in the disamb colours (pink and red) instead of in its
        // choice-type colour, and its position becomes the focus point.
        if ((disamb != null) && (node.getId() == disamb.getId())) // zaznaczona
        {
            posX = x;
            posY = y;
            
            SVGJdom.drawInteractiveNodeWithRule(x, y, symbolWidth,
                                                DrawConfig.getDisambFillColor(), DrawConfig.getDisambStrokeColor(),
                                                node.getSymbol(),
                                                node.getLabel(),
                                                node.getChosenChildren().getRule(), // reguła / komentarz
                                                links.get(node.getId()),
                                                svg);
        }
        else
            SVGJdom.drawInteractiveNodeWithRule(x, y, symbolWidth, 
                DrawConfig.getFillColorByChoiceType(node.getChoiceType()), 
                DrawConfig.getStrokeColor(), node.getSymbol(), node.getLabel(),
                node.getChosenChildren().getRule(),
 				links.get(node.getId()),
				svg);
    }

    /**
     * Draws an interactive node representing an ambiguous node.
     * 
     * @param node Nonterminal node.
     * @param svg SVG element.
     */
    private void drawUndisambNode(NonterminalNode node, Element svg)
    {
        int symbolWidth = SVGJdom.textWidth(node.getSymbol());
        SubtreePosition sp  = spMap.get(node);
        // Placed two font sizes above its level, above the line that drawDisambLevel draws down
        // from that level.
        int y = levelToHeight(sp.getLevel()) - 2 * DrawConfig.getTextFontSize();
        
        int x = sp.middle();
        
        if ((disamb != null) && (node.getId() == disamb.getId()))
        {
            // selected
            
            posX = x;
            posY = y;
            
            SVGJdom.drawInteractiveSVGNode(x, y, symbolWidth,
                    node.getSymbol(), node.getLabel(),
                    DrawConfig.getDisambFillColor(), DrawConfig.getDisambStrokeColor(),
                    links.get(node.getId()),
                    svg);
        }
        else
            SVGJdom.drawInteractiveSVGNode(x, y, symbolWidth,
                    node.getSymbol(), node.getLabel(),
                    DrawConfig.getFillColorByChoiceType(node.getChoiceType()), DrawConfig.getStrokeColor(),
                    links.get(node.getId()),
                    svg);
        
        drawDisambLevel(node, svg);
    }

    /**
     * Runs across an internal node list of a tree 
     * and executes nodes drawing algorithms.
     * 
     * @param svg SVG root element.
     */
    private void drawNodes(Element svg)
    {
        for (Node nd: spMap.keySet())
        {
            // Resolved nonterminals get a node with its rule; nonterminals drawn as leaves get an
            // unresolved node; terminal leaves get no box.
            if (!nd.isDrawLeaf())
                drawNode((NonterminalNode)nd, svg);
            else
                if (nd instanceof NonterminalNode)
                    drawUndisambNode((NonterminalNode)nd, svg);
        }
    }

    /**
     * Converts a level into a y-coordinate, with y growing downward. Level 0 (terminal leaves)
     * lies on treeBottom. Each higher level moves up by levelSize, then shifts back down by four
     * fifths of levelSize. With treeBottom 200 and levelSize 50, level 2 gives 200 - 100 + 40 =
     * 140.
     */
    private int levelToHeight(int level)
    {
        int position =  treeBottom - level * DrawConfig.getLevelSize();
        if (level > 0)
            {
                position += DrawConfig.getLevelSize() * 4 / 5;
            }
        return position;
    }
}
