/*
 * Keeps the integer version that attribute shadows share; reset returns it to 0, and a subclass
 * may extend reset to clear its own cache.
 */
package app.alarm;

public abstract class AbstractShadow<T> implements AttributeShadow<T> {

    public int version;

    @Override
    public void setVersion(int version) {
        this.version = version;
    }

    @Override
    public void reset() {
        //reset version
        this.setVersion(0);
    }

    @Override
    public int getVersion() {
        return version;
    }
}
