/*
 * Mutable pairing of a name with an int count, both public fields set by the constructor.
 */
package pair;

public class NamedCount {
    public String name;
    public int count;

    public NamedCount(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
