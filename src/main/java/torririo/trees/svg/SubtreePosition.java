/*
 * Records a subtree's horizontal extent and its level; middle() returns the midpoint, rounded
 * toward zero by integer division.
 */
package torririo.trees.svg;

public class SubtreePosition {
    private int x1, x2;
    private int level;

    SubtreePosition(int xLeft, int xRight, int actLevel) {
        x1 = xLeft;
        x2 = xRight;
        level = actLevel;
    }

    public int getX1() {
        return x1;
    }

    public int getX2() {
        return x2;
    }

    public int getLevel() {
        return level;
    }

    public int middle() {
        return (x1 + x2) / 2;
    }
}
