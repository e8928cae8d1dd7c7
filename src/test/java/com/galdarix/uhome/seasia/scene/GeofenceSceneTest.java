/*
 * Each test seeds the cloud state with a user whose first family holds location scenes, logs that
 * user in through the user domain and grants the location permissions. It then constructs
 * GeofenceParse and polls GeofencingClient.registered() until the expected fences appear. The
 * first test goes on to hand a hand-built enter transition to GeofenceBroadcastReceiver and waits
 * for the scene trigger among the cloud state's uploads. logIn and the @After logOut share the
 * domain field. waitFor drives the main looper while polling, since the domain and the scene code
 * answer asynchronously.
 */
package com.galdarix.uhome.seasia.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galdarix.uhome.seasia.scene.business.GeofenceParse;
import com.galdarix.uhome.seasia.scene.receiver.GeofenceBroadcastReceiver;
import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;
import com.galdarix.uhome.uplus.foundation.UpUserDomainEnv;
import com.galdarix.uhome.uplus.foundation.UpUserDomainInjection;
import com.galdarix.uhome.uplus.foundation.UpUserDomainListener;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;

/**
 * Location scenes: the "arrive" condition of a scene of the user's family becomes a geofence, and
 * entering that fence triggers the scene on the scene server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeofenceSceneTest {

    /**
     * APP_ID and APP_KEY are set as the client's default request config and also registered with
     * the cloud state in logIn, so the two places must carry the same pair.
     */
    private static final String APP_ID = "MB-UZHSH-0001";
    private static final String APP_KEY = "app-key-for-tests";
    /**
     * Component id put on each scene detail below; the fence assertions rely on GeofenceParse
     * recognising details that carry it.
     */
    private static final String LOCATION_COMPONENT = "b9d0f334e43a41f0b50cb9f5c92ffa46";

    @Rule
    public final CloudRule cloud = new CloudRule();

    private UpUserDomain domain;

    @Test
    public void arriveConditionBecomesFenceAndEnteringTriggersScene() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudState.User user = cloud.state().addUser("scene@example.com", "secret");
        // The location detail holds the fence as a JSON string in object.id, with latitude,
        // longitude and radius all written as strings; the value arrive is the condition the test
        // expects to become an enter fence.
        user.families.get(0).scenes.add(Map.of("id", "s1", "sceneName", "Home", "isOpen", 1, "deviceType", "ac",
                "details", List.of(Map.of("componentId", LOCATION_COMPONENT, "value", Map.of("value", "arrive"),
                        "object", Map.of("id", "{\"latitude\":\"13.75\",\"longitude\":\"100.5\",\"radius\":\"200\"}")))));
        logIn(app, "scene@example.com", "secret");
        // Granted before GeofenceParse is created, which the fence registration awaited below
        // depends on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        new GeofenceParse(app);
        waitFor(() -> !GeofencingClient.registered().isEmpty());
        Geofence fence = GeofencingClient.registered().get(0);
        // The request id joins scene id, condition value and device type with colons: s1, arrive
        // and ac give s1:arrive:ac, and the receiver later gets this id back in the transition
        // intent.
        assertEquals("s1:arrive:ac", fence.getRequestId());
        assertEquals(13.75, fence.getLatitude(), 1e-9);
        // The radius string 200 is expected as the float 200f, and an arrive condition as an
        // enter-only transition type.
        assertEquals(200f, fence.getRadius(), 1e-6);
        assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, fence.getTransitionTypes());

        // The intent carries the extras GeofencingEvent reads, the transition type and the request
        // ids as a string ArrayList, so onReceive sees an enter event for this fence without any
        // location service.
        Intent transition = new Intent(app, GeofenceBroadcastReceiver.class)
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_REQUEST_IDS, new ArrayList<>(List.of(fence.getRequestId())));
        new GeofenceBroadcastReceiver().onReceive(app, transition);
        // The trigger is sent asynchronously; its upload is named after the scene id, and its JSON
        // body must name the GEOFENCE type and the scene's deviceType.
        waitFor(() -> !cloud.state().uploads().isEmpty());
        CloudState.Upload trigger = cloud.state().uploads().get(0);
        assertEquals("s1", trigger.name());
        String body = new String(trigger.data(), StandardCharsets.UTF_8);
        assertTrue(body, body.contains("\"type\":\"GEOFENCE\"") && body.contains("\"deviceType\":\"ac\""));
    }

    @Test
    public void aFenceWithBadJsonDoesNotStopTheOtherFences() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CloudState.User user = cloud.state().addUser("scene@example.com", "secret");
        user.families.get(0).scenes.add(Map.of("id", "bad", "sceneName", "Bad", "isOpen", 1, "deviceType", "ac",
                "details", List.of(Map.of("componentId", LOCATION_COMPONENT, "value", Map.of("value", "arrive"),
                        "object", Map.of("id", "{\"latitude\":")))));
        user.families.get(0).scenes.add(Map.of("id", "s2", "sceneName", "Work", "isOpen", 1, "deviceType", "ac",
                "details", List.of(Map.of("componentId", LOCATION_COMPONENT, "value", Map.of("value", "leave"),
                        "object", Map.of("id", "{\"latitude\":\"13.75\",\"longitude\":\"100.5\",\"radius\":\"200\"}")))));
        logIn(app, "scene@example.com", "secret");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        new GeofenceParse(app);
        // Waiting for s2 first matters: the absence check on the next line only proves something
        // once registration has gone past both scenes.
        waitFor(() -> GeofencingClient.registered().stream().anyMatch(f -> f.getRequestId().equals("s2:leave:ac")));
        assertTrue(GeofencingClient.registered().stream().noneMatch(f -> f.getRequestId().startsWith("bad")));
    }

    private void logIn(Application app, String account, String password) throws Exception {
        try {
            UpCloud.getInitializer().setContext(app).initialize(() -> "client-of-test");
        } catch (IllegalStateException alreadyInitialized) {
            // one UpCloud a class loader
        }
        // Default config for every request the cloud client sends; appId and appKey must match the
        // pair registered with the cloud state below.
        ApiServer.setDefaultConfig("appId", APP_ID);
        ApiServer.setDefaultConfig("appKey", APP_KEY);
        ApiServer.setDefaultConfig("contentType", "application/json;charset=UTF-8");
        ApiServer.setDefaultConfig("appVersion", "5.3.0");
        ApiServer.setDefaultConfig("uuid", "client-of-test");
        ApiServer.setDefaultConfig("serviceModel", "");
        cloud.state().registerApp(APP_ID, APP_KEY);
        // The injection keeps its initialized flag on an instance held by a nested Singleton
        // class; clearing it through reflection means the initialize call below does not see a
        // flag left set by an earlier test in this JVM.
        Field instance = Class.forName(UpUserDomainInjection.class.getName() + "$Singleton").getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        Field initialized = UpUserDomainInjection.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(instance.get(null))).set(false);
        UpUserDomainInjection.initialize(app, UpUserDomainEnv.SE_ASIA, false);
        domain = UpUserDomainInjection.provideUserDomain();
        // The domain registers a listener of its own off the test thread; the test waits for it
        // before adding its listener and logging in.
        waitFor(() -> !domain.cloneUserDomainListeners().isEmpty());
        List<String> actions = new ArrayList<>();
        domain.registerListener((what, d) -> actions.add(what));
        AtomicReference<Object> login = new AtomicReference<>();
        domain.logIn(account, password, login::set);
        // The refresh action alone does not show that a current family is set, and the scenes the
        // fences come from belong to that family.
        waitFor(() -> actions.contains(UpUserDomainListener.ON_REFRESH_COMPLETED) && domain.getUser().getCurrentFamily() != null);
    }

    @After
    public void logOut() {
        if (domain != null) {
            AtomicReference<Object> logout = new AtomicReference<>();
            domain.logOut(logout::set);
            waitFor(() -> logout.get() != null);
        }
    }

    /**
     * Polls every 10 ms for up to 15 seconds, idling the main looper each round so work posted to
     * it runs; a timeout or an interrupt fails the test with an AssertionError.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
