/*
 * Mutable holder of two int values in public fields, both set by the constructor.
 */
package pair;

public class IntPair {
    public int first;
    public int second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }
}
