/*
 * Robolectric tests drive the manual model selection pages against the cloud state that the rule
 * holds. Each test seeds models, categories or guides into CloudState and starts an activity,
 * either directly or through the intent client's goToPage. It then polls with waitFor until
 * asynchronous loads have reached the main looper, lays out the RecyclerView so child rows exist,
 * and asserts on views, started intents or DeviceBindDataCache. setUp must run first, because the
 * pages depend on storage, preferences, UpCloud, the ApiServer defaults and the installed bind
 * protocol clients. numberedGuideSteps is public and static so that another test can replay the
 * same flow on its own CloudState.
 */
package com.galdarix.uhome.uplus.bind.presentation.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galdarix.uhome.upbase.AppContext;
import com.galdarix.uhome.upcloud.ApiServer;
import com.galdarix.uhome.upcloud.UpCloud;
import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.asia.BindAppTypeImpl;
import com.galdarix.uhome.uplus.bind.asia.BindBrandModelImpl;
import com.galdarix.uhome.uplus.bind.asia.BindIntentImpl;
import com.galdarix.uhome.uplus.bind.asia.BindProductImpl;
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache;
import com.galdarix.uhome.uplus.bind.data.preference.BindPreference;
import com.galdarix.uhome.uplus.bind.domain.discovery.DiscoveryManager;
import com.galdarix.uhome.uplus.bind.domain.model.BindingInfo;
import com.galdarix.uhome.uplus.bind.presentation.asiahome.AsiaHomeActivity;
import com.galdarix.uhome.uplus.bind.presentation.configsteps.StepsActivity;
import com.galdarix.uhome.uplus.bind.presentation.configsteps.StepsFragment;
import com.galdarix.uhome.uplus.bind.presentation.discoverlist.DiscoverListActivity;
import com.galdarix.uhome.uplus.bind.protocol.BindPageId;
import com.galdarix.uhome.uplus.bind.protocol.BindProtocolKt;
import com.galdarix.uhome.uplus.bind.util.BindConfig;
import com.galdarix.uhome.uplus.foundation.source.seasia.SeAsiaConfig;
import com.galdarix.uhome.uplus.storage.UpStorageInjection;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;

/**
 * Manual model selection: the add-device home lists the catalogue server's categories and opens
 * the model page of one category, which lists that category's models of the catalogue server;
 * choosing one fetches its product detail and, for a product bound by SmartLink, opens the guide
 * steps, each labelled with its number.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelSelectionTest {
    /**
     * The same id and key go into the ApiServer defaults and into the cloud state's app
     * registration, so the two must stay equal.
     */
    private static final String APP_ID = "MB-UZHSH-0001";
    private static final String APP_KEY = "app-key-for-tests";

    /**
     * Tests seed catalogue data into the state this rule exposes through cloud.state() and read
     * their results back from it.
     */
    @Rule
    public final CloudRule cloud = new CloudRule();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.initApplication(app);
        UpStorageInjection.INSTANCE.initialize(app, "_UPLUS_APP_COMMON_STORAGE_", false);
        BindPreference.initialize(app);
        try {
            // A second initialize in the same class loader throws IllegalStateException, which is
            // swallowed so later tests keep the first instance; its client id matches the "uuid"
            // default set below.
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
        // Registers the credentials that the ApiServer defaults above will send, so the cloud
        // state knows this app.
        cloud.state().registerApp(APP_ID, APP_KEY);
        // what BindClientKt.initialize installs for these clients
        BindProtocolKt.setBrandModelClient(new BindBrandModelImpl());
        // The pages reach the catalogue and start pages through these process-wide protocol
        // clients, so they are installed before any activity is built.
        BindProtocolKt.setProductClient(new BindProductImpl());
        BindProtocolKt.setIntentClient(new BindIntentImpl());
        BindProtocolKt.setAppTypeClient(new BindAppTypeImpl());
    }

    /**
     * Checks the condition first, so a condition that already holds returns at once. Each further
     * round asserts that the 10-second deadline has not passed, idles the main looper so posted
     * callbacks run, and sleeps 20 ms so background work can progress. An interrupt is rethrown as
     * AssertionError.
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
    public void theAddDeviceHomeListsTheCataloguesCategoriesAndACategorysModels() {
        // Two models in different types (T9 washer, T5 aircon) and one category per type code give
        // the home exactly two categories to list.
        CloudState state = cloud.state();
        state.addModel(new CloudState.Model("P100", "WM-100", "Galdarix", "B1", "T9", "washer", "Washer", ""));
        state.addModel(new CloudState.Model("P900", "AC-900", "Galdarix", "B1", "T5", "aircon", "Air conditioner", ""));
        state.addCategory("Laundry", "washer");
        state.addCategory("Climate", "aircon");

        // the country the user picked, as the start gives it
        SeAsiaConfig.getInstance().setSeaCountryCode("66");
        AsiaHomeActivity home = Robolectric.buildActivity(AsiaHomeActivity.class).setup().get();
        RecyclerView categories = home.findViewById(R.id.rcy_asia_home_large_middle_device);
        // Both categories must have arrived from the cloud before the rows are laid out.
        waitFor(() -> categories.getAdapter().getItemCount() == 2);
        // Child 1 is the second category added, so this also checks that categories keep the order
        // in which they were seeded.
        View climate = layOut(categories).getChildAt(1);
        assertEquals("Climate", ((TextView) climate.findViewById(R.id.categoryName)).getText().toString());
        // The nested list is laid out as part of the outer layout, so its first child is the only
        // model of the aircon category.
        View aircon = ((RecyclerView) climate.findViewById(R.id.deviceRecyclerView)).getChildAt(0);
        assertEquals("Air conditioner", ((TextView) aircon.findViewById(R.id.asia_brand_name)).getText().toString());
        aircon.findViewById(R.id.adapter_brand_item).performClick();

        // The intent the click started, taken from the home's shadow, is what builds the model
        // page, so the page receives the category the click chose.
        SelectModelActivity page = Robolectric.buildActivity(SelectModelActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = page.findViewById(R.id.rcy_select_model_product_items);
        // Only AC-900 belongs to aircon, so WM-100 must be filtered out and the count settles at
        // 1.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("AC-900", ((TextView) layOut(list).getChildAt(0).findViewById(R.id.tv_product_model_item_model)).getText().toString());
    }

    @Test
    public void theClosedAddDeviceHomeNoLongerListensForNearbyDevices() throws Exception {
        // The listener list is a static field (hence get(null)); its size is recorded before the
        // home exists.
        Field field = DiscoveryManager.class.getDeclaredField("onDiscoverListenerList");
        field.setAccessible(true);
        List<?> listeners = (List<?>) field.get(null);
        int before = listeners.size();

        // Runs the home through its whole lifecycle; any listener added while it was open must be
        // gone after destroy for the sizes to match.
        Robolectric.buildActivity(AsiaHomeActivity.class).setup().pause().stop().destroy();

        assertEquals(before, listeners.size());
    }

    @Test
    public void aCategoryWithoutModelsShowsTheEmptyState() {
        // Only a washer is in the catalogue, so the "fridge" type requested below yields no
        // models.
        cloud.state().addModel(new CloudState.Model("P100", "WM-100", "Galdarix", "B1", "T9", "washer", "Washer", ""));

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Starts the model page from a plain activity with the type code and name as extras, the
        // same way the shared flow below does.
        BindProtocolKt.getIntentClient().goToPage(BindPageId.PAGE_MODEL_MANUALSELECTMODEL, home,
                Map.of("select_appTypeCode", "fridge", "select_appTypeName", "Fridge"), null, 0);
        SelectModelActivity page = Robolectric.buildActivity(SelectModelActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        View list = page.findViewById(R.id.srf_select_model_refresh);
        // The refresh list hides once the empty result has loaded; only then is the empty-state
        // view checked.
        waitFor(() -> list.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, page.findViewById(R.id.view_select_model_search_nil).getVisibility());
    }

    @Test
    public void theMoreBubbleOpensTheNearbyListAsARadarEntrance() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BindProtocolKt.getIntentClient().goToPage(BindPageId.PAGE_MODEL_MANUALSELECTMODEL, home,
                Map.of("select_appTypeCode", "fridge", "select_appTypeName", "Fridge"), null, 0);
        SelectModelActivity page = Robolectric.buildActivity(SelectModelActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // A cached QC_BIND_RADAR entrance must be rewritten to RADAR by the click, which the last
        // assertion checks.
        BindingInfo earlier = new BindingInfo();
        earlier.setEntranceType(BindingInfo.EntranceType.QC_BIND_RADAR);
        DeviceBindDataCache.getInstance().setBindingInfo(earlier);

        page.findViewById(R.id.dbv_select_model_bubbles).findViewById(R.id.llt_discovered_bubbles_device_more).performClick();

        // The started intent is identified by its action, which equals the nearby list activity's
        // class name.
        assertEquals("com.galdarix.uhome.uplus.bind.presentation.discoverlist.DiscoverListActivity",
                shadowOf(page).getNextStartedActivity().getAction());
        assertEquals(BindingInfo.EntranceType.RADAR, DeviceBindDataCache.getInstance().getBindingInfo().getEntranceType());
    }

    @Test
    public void theNearbyListsLoadingOverlayGoesAwayWhenLoadingEnds() {
        DiscoverListActivity list = Robolectric.buildActivity(DiscoverListActivity.class).setup().get();
        list.showLoadingDialog();
        // The shown dialog is captured as an object, so the check after dismissing looks at that
        // same dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        list.dismissLoadingDialog();

        assertFalse(loading.isShowing());
    }

    @Test
    public void aStepFragmentShowsItsOwnImageBesideItsText() {
        // newInstance is called on a fragment instance; the returned fragment's arguments carry
        // the text and image under the BindConfig keys.
        Bundle step = new StepsFragment().newInstance("Press the Wi-Fi key", "https://img.example/step1.png").getArguments();

        assertEquals("Press the Wi-Fi key", step.getString(BindConfig.ARG_STEP_DES));
        assertEquals("https://img.example/step1.png", step.getString(BindConfig.ARG_STEP_IMG));
    }

    @Test
    public void choosingAModelOfTheCategoryOpensItsGuideSteps() {
        // Runs the shared flow on this test's own cloud state.
        numberedGuideSteps(cloud.state());
    }

    /** Also the started app's, whose labels come from the preset language package (SeasiaStartTest). */
    public static void numberedGuideSteps(CloudState state) {
        // Two washers and one aircon model; only P200 gets a SmartLink guide of two steps, so
        // choosing WM-200 has a detail with steps to open.
        state.addModel(new CloudState.Model("P100", "WM-100", "Galdarix", "B1", "T9", "washer", "Washer", ""));
        state.addModel(new CloudState.Model("P200", "WM-200", "Galdarix", "B1", "T9", "washer", "Washer", ""));
        state.addModel(new CloudState.Model("P900", "AC-900", "Galdarix", "B1", "T5", "aircon", "Air conditioner", ""));
        state.describeModel(new CloudState.Guide("P200", "SMARTLINK", "U-WM", List.of("Press the Wi-Fi key", "Wait for the light")));

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        BindProtocolKt.getIntentClient().goToPage(BindPageId.PAGE_MODEL_MANUALSELECTMODEL, home,
                Map.of("select_appTypeCode", "washer", "select_appTypeName", "Washer"), null, 0);
        Intent page = shadowOf(home).getNextStartedActivity();
        SelectModelActivity activity = Robolectric.buildActivity(SelectModelActivity.class, page).setup().get();
        RecyclerView list = activity.findViewById(R.id.rcy_select_model_product_items);
        // Two rows, the T9 washers, must load; AC-900 is of another type.
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // Rows follow the seeding order, so child 1 is WM-200.
        View second = layOut(list).getChildAt(1);
        assertEquals("WM-200", ((TextView) second.findViewById(R.id.tv_product_model_item_model)).getText().toString());
        second.findViewById(R.id.adapter_product_model_item).performClick();

        // A one-element array lets the lambda store the intent. getNextStartedActivity consumes
        // the intent it returns, so the value found while polling must be kept for the checks.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("com.galdarix.uhome.uplus.bind.presentation.configsteps.StepsActivity", next[0].getAction());
        // The steps page is told it came from the manual model page through its page id in
        // "referUrl".
        assertEquals(BindPageId.PAGE_MODEL_MANUALSELECTMODEL.getPageId(), next[0].getStringExtra("referUrl"));
        // The fetched detail is cached: product P200 with its two guide steps.
        assertEquals(2, DeviceBindDataCache.getInstance().getProductInfo().getGuideList().size());
        assertEquals("P200", DeviceBindDataCache.getInstance().getProductInfo().getProductNo());

        // The steps activity is built from the same intent, and its list is laid out so the step
        // rows exist; labels count from 1 in guide order.
        RecyclerView steps = layOut(Robolectric.buildActivity(StepsActivity.class, next[0]).setup().get()
                .findViewById(R.id.rcy_config_step_list));
        assertEquals("Step 1", ((TextView) steps.getChildAt(0).findViewById(R.id.tv_step_index)).getText().toString());
        assertEquals("Step 2", ((TextView) steps.getChildAt(1).findViewById(R.id.tv_step_index)).getText().toString());
    }

    /**
     * RecyclerView creates child views only after measure and layout, so without this getChildAt
     * returns null. It lays the list out at exactly 1080×1920 from the origin and returns the same
     * list for chaining.
     */
    private static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
