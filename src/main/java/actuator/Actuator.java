/*
 * Contract for a startable, stoppable task that reports its running and finished state and yields
 * a result of type R.
 */
package actuator;

public interface Actuator<R> {

    void start();

    void stop();

    boolean isRunning();

    boolean isFinished();

    R getProductInfo();
}
