/*
 * A Robolectric test opens the model supplement page for a bound appliance by its page URL and
 * checks what choosing a model does. setUp prepares storage, preferences, UpCloud and the
 * ApiServer defaults, registers the app with the cloud state, installs the model and additional
 * protocol clients, and appends ManualModelAdditionalLauncher to VirtualDomain. The test seeds
 * catalogue models and a bound device, listens for the local success broadcast, and opens the page
 * by URL. It waits for the list, clicks a model, and then checks the broadcast, the device's saved
 * product number and that the page finishes.
 */
package com.galdarix.uhome.uplus.bind.presentation.modeladditional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.asia.BindAdditionalImpl;
import com.galdarix.uhome.uplus.bind.asia.BindModelImpl;
import com.galdarix.uhome.uplus.bind.data.preference.BindPreference;
import com.galdarix.uhome.uplus.bind.protocol.BindProtocolKt;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;
import com.galdarix.uhome.vdn.VirtualDomain;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;

/**
 * Model supplement of a bound appliance, opened by its page URL: the page lists the models of the
 * appliance's type from the catalogue server, and choosing one saves it for the appliance and
 * tells the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelSupplementTest {
    /**
     * Sent as ApiServer defaults and registered with the cloud state below, so the two must stay
     * equal.
     */
    private static final String APP_ID = "MB-UZHSH-0001";
    private static final String APP_KEY = "app-key-for-tests";

    @Rule
    public final CloudRule cloud = new CloudRule();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.initApplication(app);
        UpStorageInjection.INSTANCE.initialize(app, "_UPLUS_APP_COMMON_STORAGE_", false);
        // what BindClientKt.initialize sets up first
        BindPreference.initialize(app);
        try {
            // A repeated initialize in the same class loader throws IllegalStateException, which
            // is swallowed so the first instance stays in use.
            UpCloud.getInitializer().setContext(app).initialize(() -> "client-of-test");
        } catch (IllegalStateException alreadyInitialized) {
            // one UpCloud a class loader
        }
        ApiServer.setDefaultConfig("appId", APP_ID);
        ApiServer.setDefaultConfig("appKey", APP_KEY);
        ApiServer.setDefaultConfig("contentType", "application/json;charset=UTF-8");
        ApiServer.setDefaultConfig("appVersion", "5.3.0");
        ApiServer.setDefaultConfig("uuid", "client-of-test");
        ApiServer.setDefaultConfig("serviceModel", "");
        // Registers the same credentials the ApiServer defaults send.
        cloud.state().registerApp(APP_ID, APP_KEY);
        // what BindClientKt.initialize installs for these two clients
        BindProtocolKt.setModelClient(new BindModelImpl());
        BindProtocolKt.setAdditionalClient(new BindAdditionalImpl());
        // The launcher is appended so that the goToPage call with the supplement URL below leads
        // to a started page, which the test then builds as ManualModelAdditionalActivity.
        VirtualDomain.getInstance().getSettings().appendPageLauncher(new ManualModelAdditionalLauncher());
    }

    /**
     * Returns at once if the condition holds. Otherwise each round asserts the 10-second deadline,
     * idles the main looper so posted results run, and sleeps 20 ms; an interrupt fails the test.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void choosingAModelOfTheCatalogueSavesItForTheAppliance() {
        CloudState state = cloud.state();
        state.addModel(new CloudState.Model("P100", "WM-100", "Galdarix", "B1", "T9", "washer", "Washer", ""));
        state.addModel(new CloudState.Model("P200", "WM-200", "Galdarix", "B1", "T9", "washer", "Washer", ""));
        state.addModel(new CloudState.Model("P900", "AC-900", "Galdarix", "B1", "T5", "aircon", "Air conditioner", ""));
        // Binds device D7 of type T9 to a new user; the returned device's attributes are read at
        // the end to see the saved product number.
        CloudState.Device washer = state.bind(state.addUser("user@example.com", "pw"), null, "D7", "Washer", Map.of("typeId", "T9"));
        List<Intent> told = new ArrayList<>();
        // Registered before the page opens, so the success broadcast sent after the click is
        // captured; every matching intent is kept in order.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told.add(intent);
            }
        }, new IntentFilter("com.galdarix.uhome.uplus.bind.ADD_MODEL_SUCCEED"));

        // A plain activity is started first, and the page intent is taken from its shadow; the
        // URL's query gives the page type T9 and device D7.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        VirtualDomain.getInstance().goToPage("https://app.example/uplussea/bind/deviceaddmodeladditional.html?type_id=T9&device_id=D7");
        Intent page = shadowOf(caller).getNextStartedActivity();
        ActivityController<ManualModelAdditionalActivity> controller =
                Robolectric.buildActivity(ManualModelAdditionalActivity.class, page).setup();
        ManualModelAdditionalActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.rcy_manual_manual_model_additional);
        // Only the two T9 washers should be listed; the T5 model must not appear.
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // Measuring and laying out the list creates its child rows; without this getChildAt
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View second = list.getChildAt(1);
        assertEquals("WM-200", ((TextView) second.findViewById(R.id.tv_product_model_item_model)).getText().toString());
        second.findViewById(R.id.adapter_product_model_item).performClick();

        // The broadcast names device D7, the cloud device's prodNo becomes the chosen P200, and
        // the page finishes itself.
        waitFor(() -> !told.isEmpty());
        assertEquals("D7", told.get(0).getStringExtra("device_id"));
        assertEquals("P200", washer.attributes.get("prodNo"));
        assertTrue(activity.isFinishing());
    }
}
