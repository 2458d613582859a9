/*
 * Holds two values, either of which may be null, and compares pairs by both parts through
 * Objects.equals and Objects.hash, so equal pairs also hash alike.
 */
package torririo.utils;

import java.io.Serializable;
import java.util.Objects;

/**
 * Two values kept together. Equal pairs have equal parts, so pairs can be kept in hash sets.
 */
public class Pair<F1, F2> implements Serializable {
    private F1 f1;
    private F2 f2;

    public Pair(F1 f1, F2 f2) {
        this.f1 = f1;
        this.f2 = f2;
    }

    public F1 getF1() {
        return f1;
    }

    public F2 getF2() {
        return f2;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null; type arguments are erased, so only the two parts decide
        // equality.
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) o;
        return Objects.equals(f1, other.f1) && Objects.equals(f2, other.f2);
    }

    @Override
    public int hashCode() {
        return Objects.hash(f1, f2);
    }
}
