/*
 * Part of the cloud stand-in (see CloudStandIn): the JUnit rule of tests that reach the cloud.
 * Before each test it starts the stand-in (or takes the running one, which the app's start may have
 * started), points the JVM's proxy at it and clears its state but the registered apps.
 *
 *     @Rule public final CloudRule cloud = new CloudRule();
 */
package standin.cloud;

import org.junit.rules.ExternalResource;

public final class CloudRule extends ExternalResource {

    private CloudStandIn cloud;

    @Override
    protected void before() {
        cloud = CloudStandIn.start();
        cloud.state().clear();
    }

    public CloudStandIn cloud() {
        return cloud;
    }

    public CloudState state() {
        return cloud.state();
    }
}
