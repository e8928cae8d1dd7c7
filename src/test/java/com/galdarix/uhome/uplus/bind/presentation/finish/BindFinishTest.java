/*
 * Runs the bind finish screen against the server state held by the cloud rule. The test creates a
 * user, a catalogue model and a bound device, logs in, and installs the bind clients and cached
 * product and binding data the screen reads when it opens. It then waits for the catalogue's model
 * name to show, renames the device through the dialog, confirms, and waits until the server's
 * device record carries the new name.
 */
package com.galdarix.uhome.uplus.bind.presentation.finish;

import static com.galdarix.uhome.uplus.flutter.plugin.FlutterPages.waitFor;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.galdarix.uhome.uplus.bind.R;
import com.galdarix.uhome.uplus.bind.asia.BindCurrentFamilyImpl;
import com.galdarix.uhome.uplus.bind.asia.BindDeviceListImpl;
import com.galdarix.uhome.uplus.bind.asia.BindIntentImpl;
import com.galdarix.uhome.uplus.bind.asia.BindSaveProductImpl;
import com.galdarix.uhome.uplus.bind.data.DeviceBindDataCache;
import com.galdarix.uhome.uplus.bind.data.preference.BindPreference;
import com.galdarix.uhome.uplus.bind.domain.model.BindingInfo;
import com.galdarix.uhome.uplus.bind.protocol.BindProtocolKt;
import com.galdarix.uhome.uplus.bind.protocol.model.ProductInfo;
import com.galdarix.uhome.uplus.flutter.plugin.FlutterPages;
import com.galdarix.uhome.uplus.foundation.UpUserDomain;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import standin.cloud.CloudRule;
import standin.cloud.CloudState;

/**
 * The finish screen of a bind saves the bound appliance's model and name in the catalogue server,
 * and the name the user gives it there before using it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindFinishTest {
    /**
     * A JUnit rule field is created anew for each test, so every test starts from its own server
     * state.
     */
    @Rule
    public final CloudRule cloud = new CloudRule();

    private UpUserDomain domain;

    @After
    public void tearDown() {
        // Logs out the domain started in the test; it runs even when the test fails.
        FlutterPages.logOut(domain);
    }

    @Test
    public void theNameGivenOnTheFinishScreenIsSavedForTheBoundAppliance() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FlutterPages.startApp(app);
        domain = FlutterPages.startUserDomain(cloud, app);
        CloudState.User ada = cloud.state().addUser("ada@example.com", "secret");
        // Product number P100 and type id T9 match the product info cached below, so the catalogue
        // lookup finds the model name WM-100.
        cloud.state().addModel(new CloudState.Model("P100", "WM-100", "Galdarix", "B1", "T9", "washer", "Washer", ""));
        // Device D7 bound to the user with type id T9; its name field is what the last wait reads.
        CloudState.Device washer = cloud.state().bind(ada, null, "D7", "D7", Map.of("typeId", "T9"));
        FlutterPages.logIn(domain, "ada@example.com", "secret");
        // what BindClientKt.initialize sets up for the finish screen
        BindPreference.initialize(app);
        BindProtocolKt.setCurrentFamilyClient(new BindCurrentFamilyImpl());
        BindProtocolKt.setDeviceListClient(new BindDeviceListImpl());
        BindProtocolKt.setProductSaveClient(new BindSaveProductImpl());
        BindProtocolKt.setIntentClient(new BindIntentImpl());
        // Product and binding info in the shared cache are what the screen reads as it opens, so
        // they must be set before the activity is built.
        ProductInfo product = new ProductInfo();
        product.setProductNo("P100");
        product.setCurrentTypeId("T9");
        product.setAppTypeNameFl("Washer");
        DeviceBindDataCache.getInstance().setProductInfo(product);
        BindingInfo binding = new BindingInfo();
        binding.setDeviceId("D7");
        DeviceBindDataCache.getInstance().setBindingInfo(binding);

        BindFinishActivity finish = Robolectric.buildActivity(BindFinishActivity.class).setup().get();
        // the screen saves the appliance's product as it opens and shows the model the catalogue names
        TextView model = finish.findViewById(R.id.tv_bind_finish_device_mode);
        // Polls until the model label shows the catalogue's model name, proving the catalogue
        // lookup finished.
        waitFor(() -> "WM-100".equals(model.getText().toString()));
        finish.findViewById(R.id.rlt_bind_finish_device_name_view).performClick();
        // The dialog opened by the click on the name row.
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.edt_change_device_name_alert_input)).setText("Kitchen washer");
        rename.findViewById(R.id.tv_change_device_name_alert_ok).performClick();
        // Confirming the screen must send the chosen name to the server; the wait ends when the
        // device record's name matches it.
        finish.findViewById(R.id.btn_bind_finish_ok).performClick();

        waitFor(() -> "Kitchen washer".equals(washer.name));
    }
}
