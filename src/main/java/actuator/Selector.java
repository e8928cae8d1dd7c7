/*
 * Contract that reports an int level and tests whether a ConfigDevInfo device matches; it also
 * declares the shared constant LIMIT.
 */
package actuator;

import device.ConfigDevInfo;

public interface Selector {

    int LIMIT = 10;

    int getLevel();

    boolean matches(ConfigDevInfo device);
}
