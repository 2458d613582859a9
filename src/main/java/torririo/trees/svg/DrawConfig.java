/*
 * Holds the SVG drawing constants as static fields read through static getters, so all callers
 * share one set of values. Several sizes are derived from the text font size by integer division
 * when the class initialises. A few setters change single values for everything drawn afterwards,
 * and node fill colours also come from a lookup by choice type.
 */
package torririo.trees.svg;

import torririo.trees.NonterminalNode;

public class DrawConfig {
    /**
     * textFontSize must be declared first, because the derived fields below read it during static
     * initialisation.
     */
    private static Integer textFontSize = 40;
    /**
     * Evaluates once at class load, 4 * 40 / 3 = 53 with integer division; the setter replaces it
     * without changing textFontSize.
     */
    private static Integer textVertDistance = 4 * textFontSize / 3; // = text size + 1/3 of text size
    private static Integer ruleFontSize = 34;
    /**
     * For a font size of 40 this gives 24, and the fields below work out to 16, 18, 13 and 12.
     */
    private static Integer textFontWidth = 8 * textFontSize / 13;
    private static Integer smallFontWidth = 2 * textFontSize / 5;
    private static Integer middleFontWidth = 6 * textFontSize / 13;
    private static Integer pillowSize = 1 * textFontSize / 3;
    private static Integer tableColumnPillow = textFontWidth / 2;
    private static Integer levelSize = 150;
    private static String textFontFamily = "Verdana";

    private static String fillColor = "yellow";
    private static String strokeColor = "black";
    private static String disambFillColor = "pink";
    private static String disambStrokeColor = "red";
    private static String noCorrectChildrenFillColor = "red";
    private static String noCorrectChildrenStrokeColor = "black";
    private static String nontermLeafFillColor = "greenyellow";
    private static String nontermLeafStrokeColor = " black";
    private static String nontermInteractLeafFillColor = "orange";
    private static String nontermInteractLeafStrokeColor = " black";
    private static String textColor = "black";
    private static String disambTextColor = "black";
    private static Integer virtualToReal = 120;  // Virtual means abstract values of eg. level size
    private static String lineStroke = "black";
    private static Integer lineStrokeWidth = 2;
    private static Integer variantVirtualToReal = 100;
    private static String varTriangleColor = "peachpuff";
    private static String varTriangleStrokeColor = "lightsalmon";

    public static Integer getTextFontSize() {
        return textFontSize;
    }

    public static Integer getTextFontWidth() {
        return textFontWidth;
    }

    public static Integer getLevelSize() {
        return levelSize;
    }

    public static String getTextFontFamily() {
        return textFontFamily;
    }

    public static String getFillColor() {
        return fillColor;
    }

    public static String getStrokeColor() {
        return strokeColor;
    }

    public static Integer getRuleFontSize() {
        return ruleFontSize;
    }

    public static String getTextColor() {
        return textColor;
    }

    public static String getDisambTextColor() {
        return disambTextColor;
    }

    public static Integer getVirtualToReal() {
        return virtualToReal;
    }

    public static String getDisambFillColor() {
        return disambFillColor;
    }

    public static String getDisambStrokeColor() {
        return disambStrokeColor;
    }

    public static String getLineStroke() {
        return lineStroke;
    }

    public static Integer getLineStrokeWidth() {
        return lineStrokeWidth;
    }

    public static Integer getTextVertDistance() {
        return textVertDistance;
    }

    /**
     * Changes the value for every later reader, since the field is static; the font size and the
     * other derived widths are left unchanged.
     */
    public static void setTextVertDistance(Integer aTextVertDistance) {
        textVertDistance = aTextVertDistance;
    }

    public static Integer getPillowSize() {
        return pillowSize;
    }

    /**
     * Returns grey for null and a named colour or hex code for each listed type; any unlisted type
     * falls to the default of yellow, the same as ONE_NOT_SUGGESTED_CHILD.
     */
    public static String getFillColorByChoiceType(NonterminalNode.ChoiceType choiceType) {
        if (choiceType == null)
            return "grey";
        switch (choiceType) {
            case MANY_CHILDREN_ONE_SUGGESTED:
                return "orange";
            case USER_SUGGESTED:
                return "greenyellow";
            case USER_NOT_SUGGESTED:
                return "skyblue";
            case NONE:
                return "lavender";
            case TERMINAL:
                return "#9CA7D4";
            case ONE_SUGGESTED_CHILD:
                return "wheat";
            case ONE_NOT_SUGGESTED_CHILD:
                return "yellow";
            default:
                return "yellow";
        }
    }

    public static String getNontermLeafFillColor() {
        return nontermLeafFillColor;
    }

    public static String getNontermLeafStrokeColor() {
        return nontermLeafStrokeColor;
    }

    /**
     * Changes a shared static value for all drawing that follows.
     */
    public static void setNontermLeafStrokeColor(String aNontermLeafStrokeColor) {
        nontermLeafStrokeColor = aNontermLeafStrokeColor;
    }

    public static Integer getVariantVirtualToReal() {
        return variantVirtualToReal;
    }

    public static String getVarTriangleColor() {
        return varTriangleColor;
    }

    public static String getVarTriangleStrokeColor() {
        return varTriangleStrokeColor;
    }

    public static Integer getTableColumnPillow() {
        return tableColumnPillow;
    }

    public static String getNoCorrectChildrenFillColor() {
        return noCorrectChildrenFillColor;
    }

    public static String getNoCorrectChildrenStrokeColor() {
        return noCorrectChildrenStrokeColor;
    }

    public static String getNontermInteractLeafFillColor() {
        return nontermInteractLeafFillColor;
    }

    /**
     * Like the other setters, this affects every later caller.
     */
    public static void setNontermInteractLeafFillColor(String aNontermInteractLeafFillColor) {
        nontermInteractLeafFillColor = aNontermInteractLeafFillColor;
    }

    public static String getNontermInteractLeafStrokeColor() {
        return nontermInteractLeafStrokeColor;
    }

    /**
     * Package-private and returns int, unboxing the stored Integer.
     */
    static int getSmallFontWidth() {
        return smallFontWidth;
    }

    public static Integer getMiddleFontWidth() {
        return middleFontWidth;
    }
}
