/*
 * Fixes an absolute expiry time in milliseconds at construction; isTimeout turns true once the
 * clock passes it.
 */
package device.timeout;

/**
 * Deadline超时
 */

public class Deadline implements Timeoutable {
    public long expireAt;

    public Deadline(long timeout) {
        expireAt = timeout + System.currentTimeMillis();
    }

    @Override
    public boolean isTimeout() {
        return expireAt < System.currentTimeMillis();
    }
}
